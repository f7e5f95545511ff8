package net.brivabex.fakecalllib;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;

public abstract class BaseCallActivity extends AppCompatActivity {
	protected FakeCallDatabase callRepository;
	protected boolean callActive;
	
	/**
	 * go home
	 */
	public void goHome() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK starts the home screen in its own task; this activity is not finished here.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}
	
	/**
	 * check active
	 * @return
	 */
	public boolean isCallActive() {
		return callActive;
	}
	
	/**
	 * mark the contact as finished and save it
	 * @param contact
	 */
	public void finishCall(Contact contact) {
		// The finished flag is set before saving, so the stored record always includes it. It is
		// saved under the contact's own source.
		contact.setFinished(true);
		callRepository.saveContact(contact, contact.getSource());
	}
	
	/**
	 * load call info
	 * @return
	 */
	public List<Contact> loadCalls() {
		return callRepository.getContactsOrderedBy(null);
	}
}
