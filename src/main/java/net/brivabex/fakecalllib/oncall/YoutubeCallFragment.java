package net.brivabex.fakecalllib.oncall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;

import net.brivabex.fakecalllib.CallTimerTask;
import net.brivabex.fakecalllib.DemoVideoCameraFragment;
import net.brivabex.fakecalllib.OnDoneListener;
import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.youtube.YoutubePlayerFragment;

/**
 * YouTube call: the player with the call overlay of the "layout" argument laid over it (none when
 * 0). The overlay shows the optional "contact" argument's name, the call time and the self view;
 * its hang-up button tells the activity, an OnDoneListener, that the call is done.
 */
public class YoutubeCallFragment extends YoutubePlayerFragment {

    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (layoutType == 0) {
            return rootView;
        }

        inflater.inflate(layoutType, (ViewGroup) rootView.findViewById(R.id.youtubeRoot));

        Contact contact = (Contact) getArguments().getSerializable("contact");
        if (contact != null) {
            ((TextView) rootView.findViewById(R.id.idViewCallerName)).setText(contact.getName());
        }

        timer = new Timer();
        timer.schedule(new CallTimerTask((TextView) rootView.findViewById(R.id.textViewCallTime)), 1000, 1000);

        // replace, not add: after a restart it drops the self view the manager restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentSelfView, new DemoVideoCameraFragment())
                .commit();

        rootView.findViewById(R.id.idViewHangupCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                ((OnDoneListener) getActivity()).onDone();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }
}
