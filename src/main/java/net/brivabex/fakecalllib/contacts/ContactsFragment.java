/*
 * Lists the hosting BaseCallActivity's calls and hands a tapped row's contact back to it. On every
 * resume the contacts list is cleared, refilled from loadCalls, sorted and the adapter notified;
 * ContactAdapter reads this list and isDisplayAllowed to lay out its rows. getAdapter returns the
 * field as it stands, which is still null when onCreateView calls it, so the adapter has to come
 * from an override.
 */
package net.brivabex.fakecalllib.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.BaseCallActivity;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.model.Contact;

public class ContactsFragment  extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with ContactAdapter, which reads it directly.
     */
    public final List<Contact> contacts = new ArrayList<>();
    protected ContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_contacts, container, false);
        ListView lv = rootView.findViewById(R.id.listView);
        adapter = getAdapter();
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        return rootView;
    }

    public ContactAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is locked while it is cleared and refilled; notifying the adapter happens after
        // the lock is released.
        synchronized (contacts) {
            contacts.clear();
            contacts.addAll(((BaseCallActivity)getActivity()).loadCalls());
            Collections.sort(contacts);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For the trailing row or the extra row getContact yields null, and that null is passed on
        // to finishCall.
        Contact contact = adapter.getContact(position);
        ((BaseCallActivity)getActivity()).finishCall(contact);
    }

    /**
     * True only when ads are not removed and no call is active; it needs the activity to be a
     * BaseCallActivity and its application a FakeCallApplication.
     */
    boolean isDisplayAllowed() {
        Activity activity = getActivity();
        boolean active = ((BaseCallActivity)activity).isCallActive();
        return !((FakeCallApplication)(activity.getApplication())).isAdsRemoved(activity) && !active;
    }
}
