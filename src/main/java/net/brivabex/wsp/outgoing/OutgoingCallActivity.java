package net.brivabex.wsp.outgoing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.wsp.R;
import net.brivabex.wsp.oncall.AppOnCallActivity;

/**
 * Outgoing-call screen. It rings for 5 seconds, then the call is answered and the on-call screen
 * takes over with the same extras. Hang up before that just closes the screen.
 */
public class OutgoingCallActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answerCall = new Runnable() {
        @Override
        public void run() {
            Intent onCallIntent = new Intent(OutgoingCallActivity.this, AppOnCallActivity.class);
            // Carries "contact" and "callType" over unchanged.
            onCallIntent.putExtras(getIntent());
            startActivity(onCallIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoingcall);

        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        ContactPhotos.showPhoto(this, (ImageView) findViewById(R.id.imageViewProfile), contact);
        ((TextView) findViewById(R.id.idViewCallerName)).setText(contact.getName());
        ((TextView) findViewById(R.id.idViewCallerNumber)).setText(contact.getNumber());
        // callType holds the CallType name, "voice" or "video".
        ((TextView) findViewById(R.id.textViewCallStatus)).setText("Calling... (" + getIntent().getStringExtra("callType") + " call)");

        findViewById(R.id.idViewHangupCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(answerCall);
                finish();
            }
        });

        handler.postDelayed(answerCall, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(answerCall);
        super.onDestroy();
    }
}
