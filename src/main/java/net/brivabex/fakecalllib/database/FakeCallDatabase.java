/*
 * Stores fake-call contacts as JSON rows in SQLite, alongside call-log and video tables, and keeps
 * a few settings in the default shared preferences. Both constructors reject any Context that is
 * neither a BaseCallActivity nor a FakeCallApplication. saveContact does the inserts and updates
 * for the asset import methods, and clears the active flag on every other row when the saved
 * contact is active. queryContacts is the read path that getActiveContact, getContactsOrderedBy
 * and deleteUnusedFiles build on. The video directory path is computed once and cached in a static
 * field shared by every instance.
 */
package net.brivabex.fakecalllib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.brivabex.fakecalllib.BaseCallActivity;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakeCallDatabase extends BaseDatabaseHelper
{
	/**
	 * Reads the name and the version from string resources. A version string that is not an
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	public FakeCallDatabase(Context context, int nameResId, int versionResId) {
		super(context, context.getString(nameResId), Integer.parseInt(context.getString(versionResId)));
		assertCalledFromMain(context);
	}
	
	public FakeCallDatabase(Context context, String name, int version) {
		super(context, name, version);
		assertCalledFromMain(context);
	}
	
	/**
	 * Throws IllegalAccessError unless the context is a BaseCallActivity or a FakeCallApplication.
	 * The constructors call it only after super has run, so a rejected helper is built but never
	 * returned.
	 */
	void assertCalledFromMain(Context context){
		if(!(context instanceof BaseCallActivity) & !(context instanceof FakeCallApplication)){
			Logger.error("DatabaseHelper", "Not call from Main " + context.toString());
			throw new IllegalAccessError("");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The contact column holds the JSON from Contact.toJson, and both date columns receive
		// epoch milliseconds from saveContact.
		String qContact = "create table if not exists " + Table.contact.toString() + "" +
				"(" +
				"uid TEXT PRIMARY KEY NOT NULL, " +
				"contact TEXT, " +
				"source TEXT, " +
				"active INTEGER, " +
				"created_date DATETIME, " +
				"updated_date DATETIME" +
				")";

		String qLog = "create table if not exists " + Table.calllog.toString() + "" +
				"(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"cid INTEGER, " +
				"cname TEXT, " +
				"cnumber TEXT, " +
				"type TEXT, " +
				"created_date DATETIME" +
				")";

		String qYt = "create table if not exists " + Table.youtube.toString() + "" +
				"(" +
				"vid TEXT PRIMARY KEY NOT NULL, " +
				"title TEXT, " +
				"seek_time INTEGER, " +
				"created_date DATETIME" +
				")";

		// A failure here is logged and swallowed, so the helper carries on with whatever tables
		// did get created.
		try {
			db.execSQL(qContact);
			db.execSQL(qLog);
			db.execSQL(qYt);
			Logger.info("DatabaseHelper", "create table success");
		} catch(Exception e){
			Logger.error("DatabaseHelper", "create db using " + qContact + "\n and " + qLog, e);
		}
	}

	/**
	 * Returns the number of rows deleted, which is 0 when no row has that uid.
	 */
	public int deleteContact(Contact contact){
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(Table.contact.toString(), "uid=?", new String[]{contact.getUid()});
	}
	/**
	 * Save Contact to DB
	 * @param contact contact
	 * @param source source of the contact
	 * @return row id of the inserted row, or number of updated rows
	 */
	public synchronized long saveContact(Contact contact, ContactSource source){
		// The existence check decides between insert and update. Only an insert sets created_date,
		// so the original creation time survives later saves.
		SQLiteDatabase db = getWritableDatabase();
		// check exist
		Cursor existing = db.rawQuery("select *  from " + Table.contact.toString() + " where uid=?", new String[]{contact.getUid()});
		boolean exist = existing.moveToNext();
		existing.close();
		ContentValues cv = new ContentValues();
		cv.put("uid", contact.getUid());
		cv.put("contact", contact.toJson().toString());
		cv.put("source", source.toString());
		cv.put("active", contact.isActive() ? 1 : 0);
		long affected;
		long currentMilis = System.currentTimeMillis();
		if(!exist) {
			cv.put("created_date", currentMilis);
			cv.put("updated_date", currentMilis);
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
			// becomes the return value.
			affected = db.insert(Table.contact.toString(), null, cv);
			Logger.debug("fcalllib:DB", "insert " + affected);
		}
		else{
			cv.put("updated_date", currentMilis);
			affected = db.update(Table.contact.toString(), cv, "uid=?", new String[]{contact.getUid()});
			Logger.debug("fcalllib:DB", "update " + affected);
		}
		Logger.debug("fcalllib:DB", contact.toJson().toString());
		// The same ContentValues is reused for the second update, so it must be cleared first.
		// Otherwise uid and the other columns would be written onto every other row.
		cv.clear();
		cv.put("active", 0);
		// only one contact may be active
		if(contact.isActive()){
			Logger.debug("fcalllib:DB", db.update(Table.contact.toString(), cv, "uid!=?", new String[]{contact.getUid()}) + " row updated to inactive");
		}
		return affected;
	}

	public Contact getActiveContact(){
		SQLiteDatabase db = getReadableDatabase();
		Contact contact = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + Table.contact.toString() + " where active=?", new String[]{"1"});
			// If several rows are flagged active, the last one the cursor yields wins.
			while (c.moveToNext()) {
				contact = new Contact(c);
			}
		}catch(Exception e){
			Logger.error("fcalllib:DB", "get active contact", e);
		}finally{
			if(c != null) c.close();
		}
		if(contact == null){
			// With no contacts at all there is no active one either: null is returned.
			List<Contact> contacts = getContactsOrderedBy(null);
			if(!contacts.isEmpty()) contact = contacts.get(0);
		}
		return contact;
	}

	public List<Contact> getContactsOrderedBy(String order){
		return queryContacts(null, null, order);
	}

	/**
	 * Queries contacts; the first one is marked active when none is.
	 * @param where     Columns compared with '=?', joined with AND
	 * @param replacers Replacers of '?'s in where clause
	 * @param order     Order by clause
	 */
	public List<Contact> queryContacts(String[] where, String[] replacers, String order){
		// Example: where {"uid","source"} builds "uid=? AND source=?", so replacers must supply
		// two values in the same order. A null where returns every row.
		List<Contact> contacts = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = null;
		if(where != null){
			whereClause = "";
			for(int x=0; x<where.length; x++){
				whereClause += where[x] + "=?";
				if(x < (where.length - 1))
					whereClause += " AND ";
			}
		}
		Cursor c = null;
		try {
			c = db.query(Table.contact.toString(), null, whereClause, replacers, null, null, order);
			while (c.moveToNext()) {
				contacts.add(new Contact(c));
			}
		}catch(Exception e){
			Logger.error("fcalllib:DB", "get all contact: cursor=" + c + " order=" + order, e);
		}finally {
			if (c != null) c.close();
		}
		// Marking the first contact active changes only the returned objects, not the stored rows.
		// A query error leaves the list empty, and nothing is marked.
		boolean haveActive = false;
		for(Contact contact: contacts){
			if(contact.isActive()) {
				haveActive = true;
				break;
			}
		}
		if(!haveActive && contacts.size() > 0)
			contacts.get(0).setActive(true);
		return contacts;
	}

	public void deleteUnusedFiles(){
		// Paths are collected on the calling thread. The worker thread only reads the set after
		// start, so the set is not changed while the worker uses it.
		final HashSet<String> keptPaths = new HashSet<>();
		for(Contact contact: getContactsOrderedBy(null)){
			List<ContactPhoto> photos = contact.getPhotos();
			for (ContactPhoto photo: photos){
				String photoPath = photo.getPath();
				if(photoPath != null) keptPaths.add(photoPath);
				photoPath = photo.getThumbnailPath();
				if(photoPath != null) keptPaths.add(photoPath);
			}
			List<VideoRecord> vids = contact.getVideos();
			for (VideoRecord vid: vids){
				String vidPath = vid.getPath();
				if(vidPath != null) keptPaths.add(vidPath);
				ContactPhoto thumb = vid.getThumbnail();
				if(thumb != null){
					vidPath = thumb.getPath();
					if(vidPath != null) keptPaths.add(vidPath);
					vidPath = thumb.getThumbnailPath();
					if(vidPath != null) keptPaths.add(vidPath);
				}
			}
		}
		new Thread() {
			@Override
			public void run() {
				// delete unused files
				File videos = new File(getVideoDirectory(context));
				if(videos.exists()){
					File[] files = videos.listFiles();
					if(files != null){
						for(File f: files){
							// Matching uses absolute paths, so a stored path kept in any other
							// form does not protect its file. Subdirectories are skipped because
							// of the isFile check.
							if(!keptPaths.contains(f.getAbsolutePath())){
								if(f.isFile()){
									f.delete();
									Logger.info("fcalllib:DB", "deleted " + f.getAbsolutePath());
								}
							}
						}
					}
				}
			}
		}.start();

	}

	final int defaultLimit = 30;

	public static int getRecordTime(Context context){
		// Defaults to 5 when the preference was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_time", 5);
	}

	public static void setRecordTime(Context context, int value){
		// Clamps the value to 0..1800000 before storing it: -3 is stored as 0, and 2000000 as
		// 1800000. commit writes synchronously.
		value = value < 0 ? 0 : value;
		value = value > 1800000 ? 1800000 : value;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_time", value).commit();
	}

	public static boolean isRecordVideo(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_rec_vid", false);
	}

	public static void setRecordVideo(Context context, boolean record){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_rec_vid", record).commit();
	}

	public static void setCheckUpdatePeriod(Context context, long period){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pref_checkupdate_period", period).commit();
	}

	public static long getCheckUpdatePeriod(Context context){
		// Defaults to 0 when no period was ever saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_checkupdate_period", 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the tables discards all stored contacts, call logs and video rows. onCreate
		// then rebuilds them with the current schema.
		if(newVersion > oldVersion) {
			db.execSQL("drop table if exists " + Table.contact.toString());
			db.execSQL("drop table if exists " + Table.calllog.toString());
			db.execSQL("drop table if exists " + Table.youtube.toString());
		}
		onCreate(db);
	}
	public boolean hasAllAssetContacts(){
		boolean have = true;
		int total = 0;
		String query = "";
		Cursor c = null;
		try{
			// Grouping by source with a single-source filter yields at most one row, so the loop
			// assigns total at most once.
			query = "select count(uid) as count " + " from " + Table.contact.toString() + " where source=? " + " group by source";
			c = getReadableDatabase().rawQuery(query , new String[]{ContactSource.asset.toString()});
			while (c.moveToNext()){
				total = c.getInt(c.getColumnIndex("count"));
			}
		}catch(Exception e){
			Logger.error("fcalllib:DB", "count asset error using " + query, e);
		}finally {
			if(c != null) c.close();
		}
		// The result is true only when exactly 6 asset rows exist. For example, 5 or 7 gives
		// false, as does an empty table or a query error, because total then stays 0.
		if(total != 6)
			have = false;
		return have;
	}

	public void importAssetContacts(Context context, JSONArray assets) throws JSONException {
		assertCalledFromMain(context);
		// Each JSON object must hold uid, name, number, rawAudio, rawPhoto and rawVideo. A missing
		// key throws JSONException, and contacts saved before that point remain in the database.
		for (int y=0;y<assets.length();y++){
			JSONObject asset = assets.getJSONObject(y);
			Contact assetContact = new Contact();
			assetContact.setUid(asset.getString("uid"));
			assetContact.setSource(ContactSource.asset);
			assetContact.setName(asset.getString("name"));
			assetContact.setNumber(asset.getString("number"));
			assetContact.setRawAudio(asset.getInt("rawAudio"));
			ContactPhoto assetPhoto = new ContactPhoto();
			// The photo id is "p" plus the uid and the video id is "v" plus the uid, so the same
			// asset always produces the same ids.
			assetPhoto.setId("p" + asset.getString("uid"));
			assetPhoto.setRawResource(asset.getInt("rawPhoto"));
			assetContact.addPhoto(assetPhoto);
			VideoRecord assetVid = new VideoRecord();
			assetVid.setId("v" + asset.getString("uid"));
			assetVid.setRawResource(asset.getInt("rawVideo"));
			assetContact.addVideo(assetVid);
			saveContact(assetContact, ContactSource.asset);
		}
		// This count covers every contact, not just asset ones, and is used only for the log line.
		List<Contact> allContacts = queryContacts(null, null, null);
		Logger.info("fcalllib:DB", "inserted asset contact= " + allContacts.size());
	}

	public void updateAssetContacts(Context context, JSONArray assets) throws JSONException {
		assertCalledFromMain(context);
		String[] where = {"uid", "source"};
		for (int y=0;y<assets.length();y++){
			JSONObject asset = assets.getJSONObject(y);
			// Looks up the stored asset row by uid and source. If no such row exists, get(0)
			// throws IndexOutOfBoundsException.
			Contact assetContact = queryContacts(where, new String[]{asset.getString("uid"), ContactSource.asset.toString()}, null).get(0);
			// update raws
			assetContact.setRawAudio(asset.getInt("rawAudio"));
			assetContact.getThumbnail();
			assetContact.getPrimaryVideo();
			ContactPhoto assetPhoto = new ContactPhoto();
			assetPhoto.setId("p" + asset.getString("uid"));
			assetPhoto.setRawResource(asset.getInt("rawPhoto"));
			assetContact.addPhoto(assetPhoto);
			VideoRecord assetVid = new VideoRecord();
			assetVid.setId("v" + asset.getString("uid"));
			assetVid.setRawResource(asset.getInt("rawVideo"));
			assetContact.addVideo(assetVid);
			saveContact(assetContact, ContactSource.asset);
		}
	}

	/**
	 * Cached after the first successful computation. The package name of the first Context passed
	 * in therefore fixes the path for the rest of the process.
	 */
	static String videoDirectory;
	public static final String getVideoDirectory(Context context){
		if(videoDirectory == null){
			try {
				String androidVersion = "" + Build.VERSION.RELEASE;
				// Example: on a release string containing "4.4" with package a.b, the path ends in
				// Android/data/a.b/.videocall; on other releases it ends in a.b.videocall.
				if(androidVersion.toLowerCase().contains("4.4")){
					videoDirectory = Environment.getExternalStorageDirectory() + File.separator + "/Android/data/" + context.getPackageName() + File.separator + ".videocall";
				}
				else {
					videoDirectory = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + ".videocall";
				}
				// videoDirectory is already assigned here, so a failure in mkdirs still leaves the
				// path cached. The boolean that mkdirs returns is ignored.
				File videoDir = new File(videoDirectory);
				if(!videoDir.exists())
					videoDir.mkdirs();

			}catch(Exception e){
				Logger.error("fcalllib", "write dirs failed", e);
			}
		}
		Logger.debug("fcalllib:DB", "dir to write content " + videoDirectory);
		return videoDirectory;
	}

	/**
	 * The constant names double as the SQL table names through toString.
	 */
	enum Table {
		contact,
		calllog,
		youtube
	}
}
