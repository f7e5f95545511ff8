/*
 * Sets up the application at start: an ad frequency cap, the release environment, logging,
 * analytics tracking, and seeding of the call database with bundled contacts. getPlacements turns
 * parallel arrays into a JSON array of contact objects. onCreate imports that array while not
 * every asset contact is present, and updates the existing rows otherwise.
 */
package net.brivabex.wsp;

import net.brivabex.GoogleAnalytics;
import net.brivabex.ads.AdPrefs;
import net.brivabex.device.AppEnvironment;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends FakeCallApplication {

    /**
     * Fixed to release, so the second argument to Logger.init below is false.
     */
    private final AppEnvironment.Mode buildType = AppEnvironment.Mode.release;

    @Override
    public void onCreate() {
        super.onCreate();

        AdPrefs.setCappingAdsFullTime(this, 3L);
        AppEnvironment.current = buildType;

        Logger.init(this, !AppEnvironment.Mode.release.equals(buildType));
        GoogleAnalytics.initialize(this, R.xml.app_tracker);

        // Any failure while seeding is logged and startup continues.
        try {
            FakeCallDatabase repository = new FakeCallDatabase(getApplicationContext(), R.string.app_db_name, R.string.app_db_version);
            JSONArray assets = getPlacements();
            // Imports while any asset contact is missing; once all are present, the same data
            // updates the existing rows instead.
            if (!repository.hasAllAssetContacts()) {
                repository.importAssetContacts(getApplicationContext(), assets);
            } else {
                repository.updateAssetContacts(getApplicationContext(), assets);
            }
            repository.close();
        } catch (Exception e) {
            Logger.error("WAPP", e.getMessage(), e);
        }
    }

    @Override
    protected JSONArray getPlacements() throws JSONException {
        // The loop is bounded by uid.length, 6 entries, so every array is read at indices 0 to 5
        // only.
        String[] uid = new String[]{"uid-emma", "uid-ginna", "uid-helen", "uid-liling", "uid-grace", "uid-violet"};
        String[] names = new String[]{"Ava", "Ginna", "Helen", "Liling", "Grace", "Violet"};
        String[] numbers = new String[]{"+0-000-0000-01", "+1-000-7777-01", "+1-999-9999-00", "", "+1-333-44444-01", "+6-96969-6969", "+1-313-6969-69"};
        int[] photos = new int[]{R.drawable.contact_emma, R.drawable.contact_ginna, R.drawable.contact_helen
                , R.drawable.contact_liling, R.drawable.contact_grace, R.drawable.contact_violet};
        int[] videos = new int[]{R.raw.emma720p, R.raw.ginna720p4, R.raw.helen720p, R.raw.liling720p, R.raw.grace540p, R.raw.violet720p};
        int[] audios = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

        JSONArray placements = new JSONArray();

        for (int i = 0; i < uid.length; i++) {
            JSONObject contactJson = new JSONObject();
            contactJson.put("uid", uid[i]);
            contactJson.put("name", names[i]);
            contactJson.put("number", numbers[i]);
            // Photo, video and audio are stored as raw resource ids, plain ints.
            contactJson.put("rawPhoto", photos[i]);
            contactJson.put("rawVideo", videos[i]);
            contactJson.put("rawAudio", audios[i]);

            placements.put(contactJson);
        }

        return placements;
    }
}
