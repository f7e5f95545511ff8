/*
 * Shows the incoming-call screen for a voice or video fake call, fills in the caller's name,
 * number and photo, and animates the accept button in an endless rise, shake and fall loop.
 * Accepting opens the on-call activity, and hanging up ends the call. The call type, caller views,
 * contact, ringtone and ad fields are inherited, and updateCallerInfo, startRinging and
 * setupCallUi override hooks of the base fragment. setupCallUi loads an interstitial ad that
 * finishes the activity once it is closed.
 */
package net.brivabex.wsp.incoming;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.InterstitialAd;

import net.brivabex.ads.InterstitialHelper;
import net.brivabex.config.RemoteConfig;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.util.Logger;
import net.brivabex.wsp.R;
import net.brivabex.wsp.oncall.AppOnCallActivity;

public class IncomingCallFragment extends net.brivabex.fakecalllib.incoming.IncomingCallFragment implements View.OnClickListener {
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // The layout is chosen by call type, and both layouts must contain the ids looked up
        // below.
        switch (callType) {
            case voice:
                v = inflater.inflate(R.layout.fragment_incomingcall_voice, container, false);
                break;
            case video:
                v = inflater.inflate(R.layout.fragment_incomingcall_video, container, false);
                break;
        }

        backgroundView = v.findViewById(R.id.imageViewProfile);
        avatarView = v.findViewById(R.id.imageViewProfileLarge);
        nameView = v.findViewById(R.id.idViewCallerName);
        numberView = v.findViewById(R.id.idViewCallerNumber);

        v.findViewById(R.id.idViewHangupCall).setOnClickListener(this);
        final View acceptButton = v.findViewById(R.id.idViewAcceptCall);
        acceptButton.setOnClickListener(this);

        // Moves the button 100 px up over 500 ms after a 1000 ms pause; fillAfter keeps it raised
        // until slideDown starts.
        slideUpAnimation = new TranslateAnimation(0, 0, 0, -100);
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setStartOffset(1000);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the top the button shakes sideways: the keyframes swing ±20 px and then
                // shrink through ±10 and ±6 to 0 within 500 ms.
                if (animation == slideUpAnimation) {
                    ObjectAnimator
                            .ofFloat(acceptButton, "translationX", 0, 20, -20, 20, -20, 10, -10, 6, -6, 0)
                            .setDuration(500)
                            .start();

                    // The 600 ms delay lets the 500 ms shake finish before the button slides back
                    // down.
                    acceptButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            acceptButton.startAnimation(slideDownAnimation);
                        }
                    }, 600);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Returns the button from -100 to 0 with no start offset; when it ends it restarts
        // slideUp, so each cycle lasts 1000 + 500 + 600 + 500 = 2600 ms and then repeats.
        slideDownAnimation = new TranslateAnimation(0, 0, -100, 0);
        slideDownAnimation.setDuration(500);
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                acceptButton.startAnimation(slideUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        acceptButton.startAnimation(slideUpAnimation);

        return v;
    }

    @Override
    public void updateCallerInfo() {
        // The base fragment updates first, then the contact's name and number are shown, and the
        // same photo is set on both the background view and the avatar view.
        super.updateCallerInfo();

        nameView.setText(contact.getName());
        numberView.setText(contact.getNumber());

        ContactPhotos.showPhoto(getActivity(), backgroundView, contact);
        ContactPhotos.showPhoto(getActivity(), avatarView, contact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Accepting moves on to AppOnCallActivity through the inherited openActivity.
            case R.id.idViewAcceptCall:
                openActivity(AppOnCallActivity.class);
                break;

            case R.id.idViewHangupCall:
                endCall();
                break;
        }
    }

    @Override
    protected void startRinging() {
        // Starts only the ringtone.
        ringtone.startRingtone();
    }

    @Override
    protected void setupCallUi() {
        final RemoteConfig remoteConfig = ((FakeCallApplication) getActivity().getApplication()).getRemoteConfig();
        interstitialAd = new InterstitialAd(getActivity());
        // The anonymous helper subclass ties the interstitial's close and failure events to this
        // call screen.
        interstitialHelper = new InterstitialHelper(getActivity().getApplication(), interstitialAd, remoteConfig) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // getActivity returns null once the fragment is detached; the exception is logged
                // instead of crashing the app.
                try {
                    IncomingCallFragment.this.getActivity().finish();
                } catch (Exception e) {
                    Logger.error("WAPP:INCFG", "fail to finish incoming call activity");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load marks the call as ended in the inherited state.
                IncomingCallFragment.this.callEnded = true;
            }
        };
        // Forces the ad to show, and sets the ad unit id before loading starts.
        interstitialHelper.setForceShow(true);
        interstitialHelper.setAdUnitId(getString(R.string.adsInterstitialId));
        interstitialHelper.loadNewAd();
    }
}
