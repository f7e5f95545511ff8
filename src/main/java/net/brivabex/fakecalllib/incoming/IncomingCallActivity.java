/*
 * Shows the incoming-call screen. It reads the call type, the contact and a fragment class name
 * from the launching intent. It builds that fragment with the contact and call type as arguments
 * and adds it into frameIncomingCall. Window flags put the screen over the lock screen and switch
 * the display on, and back presses are ignored.
 */
package net.brivabex.fakecalllib.incoming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.util.Logger;

/**
 * 수신 전화
 */
public class IncomingCallActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //레이아웃 정의
        setContentView(R.layout.activity_incomingcall);

        Logger.debug("FTLIB", "Calling type " + getIntent().getStringExtra("callType"));
        Contact contact = (Contact)getIntent().getSerializableExtra("contact");

        // The fragment extra must be the full class name of a Fragment subclass with a public
        // no-argument constructor, because Fragment.instantiate creates it by reflection.
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));

        Bundle arg = new Bundle();
        arg.putSerializable("contact", contact);
        arg.putString("callType", getIntent().getStringExtra("callType"));
        fragment.setArguments(arg);

        getSupportFragmentManager().beginTransaction().add(R.id.frameIncomingCall, fragment).commit();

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
