package net.brivabex.fakecalllib.incoming;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.n;
import android.view.WindowManager;

import net.brivabex.fakecalllib.AppResources;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.util.Logger;

/**
 * 수신 전화
 */
public class IncomingCallActivity extends n {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //레이아웃 정의
        setContentView(AppResources.layout.activity_incomingcall);

        Logger.debug("FTLIB", "Calling type " + getIntent().getStringExtra("callType"));
        Contact contact = (Contact)getIntent().getSerializableExtra("contact");

        m fragment = m.a(this, getIntent().getStringExtra("fragment"));

        Bundle arg = new Bundle();
        arg.putSerializable("contact", contact);
        arg.putString("callType", getIntent().getStringExtra("callType"));
        fragment.g(arg);

        e().a().a(AppResources.id.frameIncomingCall, fragment).b();

        //잠금 화면 위에 표시하고 화면 켜기
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    @Override
    public void onBackPressed()
    {
        //뒤로 가기 무시
    }
}
