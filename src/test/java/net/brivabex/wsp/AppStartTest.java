/*
 * Checks the bundled contacts the application seeds into its database on start. The first test
 * calls onCreate, then reads every contact back to check the order, the source and the sixth
 * contact's data. The second test saves an edit to a bundled contact and calls onCreate again to
 * show that the edit survives.
 */
package net.brivabex.wsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    FakeCallDatabase db = new FakeCallDatabase(app, R.string.app_db_name, R.string.app_db_version);

    @Test
    public void seedsTheSixBundledContactsOnce() {
        // Robolectric has already started the application, so this second onCreate must not add
        // duplicate contacts.
        app.onCreate();
        // A null order returns the contacts in the order they were seeded.
        List<Contact> contacts = db.getContactsOrderedBy(null);
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getName());
            assertEquals(ContactSource.asset, contact.getSource());
        }
        assertEquals(Arrays.asList("Ava", "Ginna", "Helen", "Liling", "Grace", "Violet"), names);
        Contact violet = contacts.get(5);
        assertEquals("+6-96969-6969", violet.getNumber());
        assertEquals(R.drawable.contact_violet, violet.getPhoto().getResourceId());
        assertEquals(R.raw.violet720p, violet.getPrimaryVideo().getResourceId());
        // Before any seeding there is no active contact.
        assertNull(new FakeCallDatabase(app, "empty.db", 1).getActiveContact());
    }

    @Test
    public void nextStartKeepsTheUsersEditOfABundledContact() {
        Contact helen = db.getContactsOrderedBy(null).get(2);
        helen.setName("Helena");
        // The contact is saved with its current source, so it stays an asset contact.
        db.saveContact(helen, helen.getSource());
        app.onCreate();
        List<Contact> contacts = db.getContactsOrderedBy(null);
        // After another start there are still six contacts, and the third keeps both the edited
        // name and its bundled photo resource.
        assertEquals(6, contacts.size());
        assertEquals("Helena", contacts.get(2).getName());
        assertEquals(R.drawable.contact_helen, contacts.get(2).getPhoto().getResourceId());
    }
}
