/*
 * Presents the fragment's contact list as list rows plus one trailing row and, when the fragment's
 * isDisplayAllowed returns true, one more row that holds no contact. getContact maps a row
 * position to a contact or to null, and getItemViewType builds on it: type 0 for contacts, 4 for
 * the last row and 3 for any other empty row. getCount caches its result and notifies observers
 * when it changes, and getView returns null here.
 */
package net.brivabex.fakecalllib.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.brivabex.fakecalllib.model.Contact;

public class ContactAdapter extends BaseAdapter {
    protected ContactsFragment fragment;

    protected ContactAdapter(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The count starts at 1 for the trailing row that never holds a contact.
        int count = 1;
        if (this.fragment.contacts != null) {
            count += this.fragment.contacts.size();
            if (fragment.isDisplayAllowed()) count++;
        }
        // A cached value of -1 means no count was returned yet, so the first call only records it;
        // a later change notifies observers.
        if (cachedCount != -1 && cachedCount != count) {
            cachedCount = count;
            notifyDataSetChanged();
        }
        cachedCount = count;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        Contact c = null;
        if (position < this.fragment.contacts.size() & !this.fragment.isDisplayAllowed()) {
            c = this.fragment.contacts.get(position);
        } else {
            if (position < this.fragment.contacts.size() & position < 4) {
                c = this.fragment.contacts.get(position);
            } else {
                // with the extra row shown, position 4 holds no contact and later ones shift by one
                if (position > 4 & this.fragment.isDisplayAllowed()) {
                    // For example, with 6 contacts, positions 5 and 6 give contacts 4 and 5, while
                    // position 7 fails this test and gives null.
                    if (this.fragment.contacts.size() - 1 >= position -1) {
                        c = this.fragment.contacts.get(position - 1);
                    }
                }
            }
        }
        return c;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }
    @Override
    public int getItemViewType(int position) {
        Contact c = getContact(position);
        // With 6 contacts and the extra row shown, the count is 8: position 4 is type 3, position
        // 7 is type 4 and the rest are type 0.
        return  c != null ? 0 : position == getCount() - 1 ? 4 : 3;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids move when rows shift.
        return position;
    }

    private int cachedCount = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
