package net.brivabex.fakecalllib.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.brivabex.fakecalllib.contacts.ContactSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fake caller with its photos and videos. Stored by FakeCallDatabase as JSON in the
 * `contact` column of the contact table.
 */
public class Contact implements Serializable, Comparable<Contact>
{
	private static final long serialVersionUID = 1L;

	private String uid = UUID.randomUUID().toString();
	private String id;
	private ContactSource source;
	private String name;
	private String number;
	private int rawAudio;
	private List<ContactPhoto> photos = new ArrayList<>();
	private List<VideoRecord> videos = new ArrayList<>();
	private boolean active;
	private boolean finished;
	private boolean callRequested;
	private long createdTime;
	private long updatedTime;

	public Contact() {
	}

	/**
	 * Reads a contact from a row of the contact table: the JSON of its `contact` column, then
	 * uid, source and active from their own columns.
	 */
	public Contact(Cursor c) throws JSONException {
		readJson(new JSONObject(c.getString(c.getColumnIndex("contact"))));
		uid = c.getString(c.getColumnIndex("uid"));
		source = ContactSource.valueOf(c.getString(c.getColumnIndex("source")));
		active = c.getInt(c.getColumnIndex("active")) == 1;
	}

	private void readJson(JSONObject json) {
		uid = json.optString("uid", uid);
		id = json.optString("id", null);
		String sourceName = json.optString("source", null);
		source = sourceName == null ? null : ContactSource.valueOf(sourceName);
		name = json.optString("name", null);
		number = json.optString("number", null);
		rawAudio = json.optInt("rawAudio");
		photos.clear();
		JSONArray photoArray = json.optJSONArray("photos");
		for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
			photos.add(new ContactPhoto(photoArray.optJSONObject(i)));
		}
		videos.clear();
		JSONArray videoArray = json.optJSONArray("videos");
		for (int i = 0; videoArray != null && i < videoArray.length(); i++) {
			videos.add(new VideoRecord(videoArray.optJSONObject(i)));
		}
		active = json.optBoolean("active");
		finished = json.optBoolean("finished");
		callRequested = json.optBoolean("callRequested");
		createdTime = json.optLong("createdTime");
		updatedTime = json.optLong("updatedTime");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("id", id);
			json.put("source", source == null ? null : source.name());
			json.put("name", name);
			json.put("number", number);
			json.put("rawAudio", rawAudio);
			JSONArray photoArray = new JSONArray();
			for (ContactPhoto photo : photos) photoArray.put(photo.toJson());
			json.put("photos", photoArray);
			JSONArray videoArray = new JSONArray();
			for (VideoRecord video : videos) videoArray.put(video.toJson());
			json.put("videos", videoArray);
			json.put("active", active);
			json.put("finished", finished);
			json.put("callRequested", callRequested);
			json.put("createdTime", createdTime);
			json.put("updatedTime", updatedTime);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * A deep copy: its photos and videos are new objects in new lists.
	 */
	public Contact copy() {
		Contact copy = new Contact();
		copy.readJson(toJson());
		return copy;
	}

	/**
	 * Bundled (asset) contacts first, in their stored order, then the others by createdTime.
	 */
	@Override
	public int compareTo(Contact other) {
		boolean asset = source == ContactSource.asset;
		boolean otherAsset = other.source == ContactSource.asset;
		if (asset != otherAsset) return asset ? -1 : 1;
		if (asset) return 0;
		return Long.compare(createdTime, other.createdTime);
	}

	/** Equal when every field, photos and videos included, is equal. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Contact && toJson().toString().equals(((Contact) o).toJson().toString());
	}

	@Override
	public int hashCode() {
		return toJson().toString().hashCode();
	}

	@Override
	public String toString() {
		return "Contact{uid=" + uid + ", name=" + name + ", number=" + number + ", source=" + source + "}";
	}

	public ContactPhoto getPhoto() {
		return photos.isEmpty() ? null : photos.get(0);
	}

	/** The photos become just this one. */
	public void setPhoto(ContactPhoto photo) {
		photos.clear();
		photos.add(photo);
	}

	/** Replaces the photo with the same id, else appends. */
	public void addPhoto(ContactPhoto photo) {
		for (int i = 0; i < photos.size(); i++) {
			if (photo.getId() != null && photo.getId().equals(photos.get(i).getId())) {
				photos.set(i, photo);
				return;
			}
		}
		photos.add(photo);
	}

	public List<ContactPhoto> getPhotos() {
		return photos;
	}

	/** The thumbnail path of the photo, or null. */
	public String getThumbnail() {
		ContactPhoto photo = getPhoto();
		return photo == null ? null : photo.getThumbnailPath();
	}

	/** The video flagged primary, else the first, else null. */
	public VideoRecord getPrimaryVideo() {
		for (VideoRecord video : videos) {
			if (video.isPrimary()) return video;
		}
		return videos.isEmpty() ? null : videos.get(0);
	}

	/** The videos become just this one, as the primary video. */
	public void setVideo(VideoRecord video) {
		video.setPrimary(true);
		videos.clear();
		videos.add(video);
	}

	/** Replaces the video with the same id, else appends. */
	public void addVideo(VideoRecord video) {
		for (int i = 0; i < videos.size(); i++) {
			if (video.getId() != null && video.getId().equals(videos.get(i).getId())) {
				videos.set(i, video);
				return;
			}
		}
		videos.add(video);
	}

	public List<VideoRecord> getVideos() {
		return videos;
	}

	public void clearVideos() {
		videos.clear();
	}

	/** Removes all photos and videos. */
	public void reset() {
		photos.clear();
		videos.clear();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ContactSource getSource() {
		return source;
	}

	public void setSource(ContactSource source) {
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setRawAudio(int rawAudio) {
		this.rawAudio = rawAudio;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setCallRequested(boolean callRequested) {
		this.callRequested = callRequested;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
}
