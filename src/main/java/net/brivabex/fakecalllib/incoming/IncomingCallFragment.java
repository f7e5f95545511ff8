package net.brivabex.fakecalllib.incoming;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import net.brivabex.ads.InterstitialHelper;
import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.CallType;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.RingtonePlayer;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.util.Logger;

/**
 * 들어오는 전화 표시 프래그먼트
 */
public class IncomingCallFragment
    extends Fragment
{

    protected InterstitialAd interstitialAd;
    protected Timer timer;
    protected boolean callEnded;
    protected RingtonePlayer ringtone;
    protected InterstitialHelper interstitialHelper;
    protected CallType callType;
    //배경 표현을 위한 뷰 캐시
    protected ImageView backgroundView;
    protected ImageView avatarView;
    protected TextView nameView;
    protected TextView numberView;

    protected Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //전달 인자 조회
        Bundle arg = getArguments();
        this.callType = CallType.valueOf(arg.getString("callType"));
        this.contact = (Contact) arg.getSerializable("contact");
        //볼륨 조절의 정의
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //벨소리 플레이어 생성
        this.ringtone = new RingtonePlayer(getActivity());

        // ui setup
        startRinging();
        startTimeout();
        setupCallUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // 뷰가 생긴 뒤 발신자 정보 표시
        updateCallerInfo();
    }

    @Override
    public void onDestroy()
    {
        // The screen can go without endCall or openActivity: the timeout and the ringtone stop
        // with it.
        timer.cancel();
        ringtone.stopRingtone();
        super.onDestroy();
    }

    // 발신자 정보 표시, 하위 구현
    public void updateCallerInfo()
    {
    }

    // 하위 구현
    protected void setupCallUi()
    {
        throw new IllegalArgumentException("not implement");
    }

    //전화 종료 처리
    public void endCall()
    {
        try
        {
            timer.cancel();
            ringtone.stopRingtone();
        }
        catch (Exception e)
        {
            Logger.error("FTLIBINCLFG", e.getMessage(), e);
        }
        FakeCallApplication application = (FakeCallApplication) getActivity().getApplication();

        if (application.isAdsRemoved(application))
        {
            //유료 사용자는 단순히 액티비티 종료
            getActivity().finish();
        }
        else 
        {
            if (this.callEnded)
            {
                getActivity().finish();
            }
            else
            {
                //그 외에는 광고 표시 후 종료
                showAdThenFinish();
            }
        }
    }

    //벨소리 재생
    protected void startRinging()
    {
        this.ringtone.startRingtone();
    }

    //다른 액티비티로 전환 후 현재 액티비티 종료
    public void openActivity(Class activityClass)
    {
        try
        {
            timer.cancel();
            this.ringtone.stopRingtone();
        }
        catch (Exception e)
        {
            Logger.error("FTLIBINCLFG", e.getMessage(), e);
        }
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra("contact", contact);
        intent.putExtra("callType", callType.toString());
        startActivity(intent);

        getActivity().finish();
    }

    //일정 시간 후 자동 종료 타이머
    protected void startTimeout()
    {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // its is back_ground thread
                backgroundView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        endCall();
                    }
                });
            }
        }, 3 * 60 * 1000);//3분의 정의
    }

    //광고의 표시와 종료
    public void showAdThenFinish()
    {
        if (!this.interstitialAd.isLoaded())
        {
            getActivity().finish();
        }
        else if (!interstitialHelper.shouldShowAd(R.string.fullads_hangup, R.bool.fullads_hangup_defVal))
        {
            getActivity().finish();
        }
    }

}
