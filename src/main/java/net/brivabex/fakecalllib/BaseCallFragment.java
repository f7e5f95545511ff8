package net.brivabex.fakecalllib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;

/**
 * Timer screen for one contact: the call buttons schedule the call intent after the delay chosen
 * in the spinner, then go home. Subclasses set the fields and build the intent.
 */
public abstract class BaseCallFragment extends Fragment {
	protected FakeCallDatabase database;
	protected Contact contact;
	protected int layoutResId;

	/**
	 * Sets database, contact and layoutResId. Called from onCreate.
	 */
	protected abstract void setupArguments();

	protected abstract Intent createCallIntent(CallType callType);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(layoutResId, container, false);

		ContactPhotos.showPhoto(getActivity(), (ImageView) rootView.findViewById(R.id.imageViewProfile), contact);
		((TextView) rootView.findViewById(R.id.idViewCallerName)).setText(contact.getName());
		((TextView) rootView.findViewById(R.id.idViewCallerNumber)).setText(contact.getNumber());

		// The layout fills the spinner from timer_delay_titles; timer_delay_seconds holds the
		// delay of each entry at the same position.
		final Spinner delaySpinner = rootView.findViewById(R.id.spinnerDelay);
		View.OnClickListener scheduleListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int seconds = getResources().getIntArray(R.array.timer_delay_seconds)[delaySpinner.getSelectedItemPosition()];
				scheduleCall(view.getId() == R.id.idViewScheduleVideoCall ? CallType.video : CallType.voice, seconds);
			}
		};
		rootView.findViewById(R.id.idViewScheduleVoiceCall).setOnClickListener(scheduleListener);
		rootView.findViewById(R.id.idViewScheduleVideoCall).setOnClickListener(scheduleListener);

		// The activity handles edit and delete, reading the contact from the view tag.
		for (int id : new int[]{R.id.idViewEdit, R.id.idViewDelete}) {
			View actionView = rootView.findViewById(id);
			actionView.setTag(contact);
			actionView.setOnClickListener((View.OnClickListener) getActivity());
		}

		return rootView;
	}

	void scheduleCall(CallType callType, int seconds) {
		long callTime = System.currentTimeMillis() + seconds * 1000L;
		PendingIntent callIntent = PendingIntent.getActivity(getActivity(), 0, createCallIntent(callType),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, callTime, callIntent);

		Toast.makeText(getActivity(), "Call scheduled at " + DateFormat.getTimeFormat(getActivity()).format(new Date(callTime)),
				Toast.LENGTH_LONG).show();
		((BaseCallActivity) getActivity()).goHome();
	}

	@Override
	public void onDestroy() {
		database.close();
		super.onDestroy();
	}
}
