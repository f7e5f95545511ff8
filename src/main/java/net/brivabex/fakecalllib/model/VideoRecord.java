/*
 * Holds one video of a contact and round-trips it through JSON. toJson adds this class's fields to
 * the shared ones from MediaFile, and the JSON constructor reads them back under the same keys.
 * The thumbnail is nested as its own ContactPhoto object, and the type is stored by its enum name.
 * Contact relies on this round trip for storage, copy and equality, so any new field must be
 * written in toJson and read in the constructor.
 */
package net.brivabex.fakecalllib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact's video: a file, a YouTube video (id is the YouTube video id) or, for asset
 * contacts, a raw resource id.
 */
public class VideoRecord extends MediaFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Saved by name() in JSON, so renaming a constant makes valueOf throw for records stored under
	 * the old name.
	 */
	public enum AttachmentType {
		file,
		youtube
	}

	private String extension;
	private ContactPhoto thumbnail;
	private AttachmentType type;
	private boolean primary;
	/** Where playback starts, in ms. */
	private long skipTime;
	private long duration;
	private String title;
	private long createdTime;

	public VideoRecord() {
	}

	/**
	 * Reads a video back from its toJson() form.
	 */
	public VideoRecord(JSONObject json) {
		super(json);
		// Missing keys read as null, false or 0 instead of throwing.
		extension = json.optString("extension", null);
		JSONObject thumb = json.optJSONObject("thumbnail");
		thumbnail = thumb == null ? null : new ContactPhoto(thumb);
		String typeName = json.optString("type", null);
		// valueOf throws IllegalArgumentException on a name that matches no constant.
		type = typeName == null ? null : AttachmentType.valueOf(typeName);
		primary = json.optBoolean("primary");
		skipTime = json.optLong("skipTime");
		duration = json.optLong("duration");
		title = json.optString("title", null);
		createdTime = json.optLong("createdTime");
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("extension", extension);
			// With org.json, putting null removes the key, and optJSONObject in the constructor
			// then reads it back as null.
			json.put("thumbnail", thumbnail == null ? null : thumbnail.toJson());
			json.put("type", type == null ? null : type.name());
			json.put("primary", primary);
			json.put("skipTime", skipTime);
			json.put("duration", duration);
			json.put("title", title);
			json.put("createdTime", createdTime);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * The file to play: the path when set, else null.
	 */
	public String getUri() {
		return getPath();
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public ContactPhoto getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(ContactPhoto thumbnail) {
		this.thumbnail = thumbnail;
	}

	public AttachmentType getType() {
		return type;
	}

	public void setType(AttachmentType type) {
		this.type = type;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public long getSkipTime() {
		return skipTime;
	}

	public void setSkipTime(long skipTime) {
		this.skipTime = skipTime;
	}

	public long getDuration() {
		return duration;
	}

	public String getTitle() {
		return title;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
