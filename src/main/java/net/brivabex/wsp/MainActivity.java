/*
 * Runs the app's main screen. On creation it opens the call database, adds the tabbed pager
 * fragment, wires the floating add button, logs an app-open event, runs an update check that is
 * throttled by days, and preloads an interstitial ad. Taps on contact actions, the add button and
 * the purchase button go through the single onClick, which switches on the view id. Choosing a
 * contact ends in finishCall, which puts a timer fragment over the pager on the back stack and
 * hides the button. Going back restores the title and button from the page last recorded by
 * onPageSelected.
 */
package net.brivabex.wsp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.Locale;

import net.brivabex.ads.InterstitialHelper;
import net.brivabex.config.RemoteConfig;
import net.brivabex.fakecalllib.BaseCallActivity;
import net.brivabex.fakecalllib.CallType;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.resource.ServerUrls;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.request.RemoteConfigRequest;
import net.brivabex.app.UpdateInfo;
import net.brivabex.app.UpdateType;
import net.brivabex.util.AppLinks;
import net.brivabex.util.Logger;
import net.brivabex.util.PermissionHelper;
import net.brivabex.wsp.contact.ContactCRUDActivity;
import net.brivabex.wsp.outgoing.OutgoingCallActivity;

import org.json.JSONObject;

public class MainActivity extends BaseCallActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Requested again on every onResume, so a refused permission is asked for each time the user
     * returns.
     */
    private static final String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Add-contact button. It also serves as the handler that posts the delayed call launch in
     * makeCall, and updateFab and finishCall drive its visibility.
     */
    public FloatingActionButton fab;
    private InterstitialHelper interstitialAdManager;
    /**
     * Index of the last pager page selected; onBackPressed passes it to updateFab to restore the
     * button's state.
     */
    private int currentPage;
    /**
     * Shared with interstitialAdManager; onClick checks isLoaded on this object before asking the
     * helper to show an ad.
     */
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);
        // Assigns the repository inherited from BaseCallActivity, which delete and makeCall use;
        // onDestroy closes it.
        callRepository = new FakeCallDatabase(this, R.string.app_db_name, R.string.app_db_version);

        Fragment mainFragment = Fragment.instantiate(this, MainPagerFragment.class.getName());
        // Added with the tag "main" and not put on the back stack, so popping the timer returns to
        // this pager.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mainFragment, "main").commit();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        checkForUpdate();

        Bundle params = new Bundle();
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);

        initAds();
    }

    @Override
    public void finishCall(Contact contact) {
        // A null contact does nothing here: the title, button and fragments stay as they are.
        if (contact != null) {
            getSupportActionBar().setTitle(getString(R.string.title_scheduler));
            super.finishCall(contact);

            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom);
            // The button stays hidden while the timer shows; updateFab brings it back when the
            // current page is 0.
            fab.setVisibility(View.GONE);
            fab.startAnimation(slideOut);

            Fragment fragmentTimer = Fragment.instantiate(this, TimerFragment.class.getName());
            Bundle args = new Bundle();
            // Stored under "contact", the key TimerFragment.setupArguments reads back.
            args.putSerializable("contact", contact);
            fragmentTimer.setArguments(args);
            // replace plus addToBackStack("timer") lets Back pop the timer and bring the pager
            // back. The four animations are, in order, enter, exit, pop-enter and pop-exit.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.fragmentContainer, fragmentTimer, "fragmentTimer").addToBackStack("timer").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String permissionMessage = "To continue, give " + getString(R.string.app_name)
                + " access to camera and phone storage.";
        // Runs on every resume rather than once in onCreate.
        PermissionHelper.requestPermissions(this, permissions, permissionMessage);
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, while the activity is still valid.
        callRepository.close();
        super.onDestroy();
    }

    /**
     * Builds a new handle on each call from the name and version string resources.
     * Integer.parseInt throws NumberFormatException if the version string is not a whole number.
     */
    public FakeCallDatabase getDatabase() {
        String dbPath = getString(R.string.app_db_name);
        int dbVersion = Integer.parseInt(getString(R.string.app_db_version));

        return new FakeCallDatabase(this, dbPath, dbVersion);
    }

    private void checkForUpdate() {
        String url = ServerUrls.getUpdateCheckUrl(this);
        // The interval is in days; the comparison below converts it to milliseconds.
        int numberOfDayCheckForUpdate = getResources().getInteger(R.integer.checkForUpdate$day);

        // Stored only when a response carries an "application" object (see UpdateCheckListener),
        // so failed or empty checks repeat on the next launch.
        long lastTimeCheckForUpdate = FakeCallDatabase.getCheckUpdatePeriod(this);
        Logger.info("WAPP", "Check " + url + "\n last checked " + new Date(lastTimeCheckForUpdate));

        // Example: with an interval of 3 days, 3 * 86400000 = 259200000 ms, and a request goes out
        // only once more time than that has passed. The L suffix keeps the product in long
        // arithmetic.
        if (System.currentTimeMillis() - lastTimeCheckForUpdate > numberOfDayCheckForUpdate * 86400000L) {
            Logger.info("WAPP", "send check for update");
            RemoteConfigRequest updateCheckRequest = new RemoteConfigRequest(this, Request.Method.GET, url
                    , null, new UpdateCheckListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged. No timestamp is saved, so the next onCreate tries
                    // again.
                    Logger.error("WAPP", "Check for update error", error);
                }
            });

            ((MainApplication) getApplication()).addToRequestQueue(updateCheckRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // Title and button are reset before super pops the back stack, or finishes the activity if
        // the stack is empty.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        updateFab(currentPage);
        super.onBackPressed();
    }

    public void purchase() {

    }

    @Override
    public void onClick(View view) {
        // Read once per click; only the edit branch uses it.
        boolean fullAdRemoved = ((MainApplication) getApplication()).isAdsRemoved(this);

        switch (view.getId()) {
            case R.id.idViewDelete:
                // Delete, edit and call views carry their Contact in the view tag.
                final Contact contact = (Contact) view.getTag();

                // The AppCompat alert theme wrapper styles the dialog as an alert.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog_Alert)).create();
                alertDialog.setTitle("Delete " + contact.getName());
                alertDialog.setMessage("This contact will be deleted");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Built-in asset contacts are never removed from the database. The dialog
                        // still closes and navigates back for them.
                        if (contact.getSource() != ContactSource.asset) {
                            long deletedRow = callRepository.deleteContact(contact);
                            Logger.info("WAPP", "delete " + deletedRow + " contact");
                            callRepository.deleteUnusedFiles();
                        }
                        dialog.dismiss();
                        // Goes through onBackPressed so the title and button are reset along with
                        // the back-stack pop.
                        onBackPressed();
                    }
                });
                alertDialog.show();

                break;

            case R.id.idViewEdit:
                Intent contactCrud = new Intent(getApplication(), ContactCRUDActivity.class);
                contactCrud.putExtra("contact", (Contact) view.getTag());

                // When ads are shown and one is loaded, the helper decides between the ad and
                // starting the editor, using the given string and bool resources. Otherwise the
                // editor opens at once and a new ad is requested for the next time.
                if (!fullAdRemoved) {
                    boolean interstitialLoaded = interstitialAd.isLoaded();
                    if (interstitialLoaded) {
                        interstitialAdManager.showAdOrStartIntent(contactCrud, R.string.fullads_contact_edit_enter, R.bool.fullads_contact_edit_defVal);
                    } else {
                        interstitialAdManager.loadNewAd();
                        startActivity(contactCrud);
                    }
                } else {
                    if (fullAdRemoved) {
                        startActivity(contactCrud);
                    }
                }
                break;

            case R.id.idViewMakeVideoCall:
                makeCall((Contact) view.getTag(), CallType.video);
                break;
            case R.id.idViewMakeVoiceCall:
                makeCall((Contact) view.getTag(), CallType.voice);
                break;
            case R.id.idViewTimer:
                getSupportActionBar().setTitle("Schedule fake call");
                openTimer();
                break;
            // Opens the contact editor in add mode. The same request code goes in as an extra and
            // to startActivityForResult, so the result returns to this activity.
            case R.id.fab:

                Intent contactAdd = new Intent(getApplication(), ContactCRUDActivity.class);
                contactAdd.putExtra("requestCode", MainApplication.addContactRequestCode);

                startActivityForResult(contactAdd, MainApplication.addContactRequestCode);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                break;
            case R.id.buttonPurchase:
                purchase();
                break;
        }
    }

    /**
     * Marks the contact as call-requested and saves it under its own source before anything else.
     * goHome runs at once, while the call screen starts 500 ms later through a Runnable posted on
     * the button.
     */
    void makeCall(final Contact contact, final CallType callType) {
        contact.setCallRequested(true);
        callRepository.saveContact(contact, contact.getSource());

        fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent callIntent = new Intent(Intent.CATEGORY_LAUNCHER);
                callIntent.setClassName(getPackageName(), OutgoingCallActivity.class.getName());
                // NEW_TASK with CLEAR_TASK starts the call screen in a fresh task, clearing the
                // existing one.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The call type travels as its toString text, and the contact as a serializable
                // extra.
                callIntent.putExtra("callType", callType.toString());
                callIntent.putExtra("contact", contact);

                startActivity(callIntent);
            }
        }, 500);

        goHome();
    }

    void openTimer() {
    }

    void initAds() {
        // Sets the inherited callActive flag: false here and when an ad loads, true when a load
        // fails.
        callActive = false;

        interstitialAd = new InterstitialAd(getApplication());
        RemoteConfig remoteConfig = ((MainApplication) getApplication()).getRemoteConfig();

        interstitialAdManager = new InterstitialHelper(getApplication(), interstitialAd, remoteConfig) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After an ad is closed, the next one is loaded so a later edit can show it.
                interstitialAdManager.loadNewAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                callActive = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                callActive = false;
            }
        };
        // The unit id and test devices are set before the first loadNewAd.
        interstitialAdManager.setAdUnitId(getString(R.string.adsInterstitialId));
        interstitialAdManager.setTestDeviceIds(getResources().getStringArray(R.array.adsTestDeviceIds));
        interstitialAdManager.loadNewAd();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // a page was selected
    @Override
    public void onPageSelected(int position) {
        // Recorded so onBackPressed can restore the button for this page.
        currentPage = position;
        updateFab(position);
    }

    // scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page 0 shows the button with a slide-up animation, page 1 hides it with a slide-down, and
     * other positions leave it unchanged. The visibility checks keep the animation from replaying
     * when the button is already in that state.
     */
    void updateFab(int position) {
        switch (position) {
            case 0:
                if (fab.getVisibility() == View.GONE || fab.getVisibility() == View.INVISIBLE) {
                    fab.setVisibility(View.VISIBLE);
                    Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
                    fab.startAnimation(slideIn);
                }
                break;
            case 1:
                if (fab.getVisibility() == View.VISIBLE) {
                    fab.setVisibility(View.GONE);
                    Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
                    fab.startAnimation(slideOut);
                }
                break;
        }
    }

    /**
     * A response whose "application" is missing or JSON null is ignored and saves no timestamp.
     * Otherwise the current time is saved and an update dialog is shown. The "next time" button is
     * added only for general updates, so other types offer only the download button.
     */
    class UpdateCheckListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject responseJson) {
            Logger.info("WAPP", "Check for update < " + responseJson);

            try {
                if (responseJson.isNull("application")) {
                    return;
                }

                UpdateInfo updateInfo = new UpdateInfo(responseJson.getJSONObject("application"));
                FakeCallDatabase.setCheckUpdatePeriod(getApplicationContext(), System.currentTimeMillis());

                String language = Locale.getDefault().getLanguage();
                String googlePlayAppDetail = getString(R.string.google_play_app_detail);
                String urlGooglePlayApp = googlePlayAppDetail + getPackageName() + "&hl=" + language;

                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle(R.string.alert_update_title);
                if (updateInfo.releaseNote != null && !updateInfo.releaseNote.isEmpty()) {
                    alertDialog.setMessage(updateInfo.releaseNote);
                }

                if (updateInfo.updateType.equals(UpdateType.general)) {
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.button_nexttime),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        getString(R.string.button_download),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The download button opens the app's page through AppLinks after
                                // dismissing the dialog.
                                AppLinks.openAppPage(getApplication());
                            }
                        });

                alertDialog.show();
            } catch (Exception e) {
                Logger.error("WAPP", "OnResponseCheckForUpdate", e);
            }
        }
    }
}
