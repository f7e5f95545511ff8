package net.brivabex.fakecalllib.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a contact's photo and video share: an id, a file path or, for asset contacts, a resource id.
 */
abstract class MediaFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String path;
	private int resourceId;
	private boolean custom;
	private long time;

	MediaFile() {
	}

	/**
	 * Reads the shared fields back from the toJson() form.
	 */
	MediaFile(JSONObject json) {
		id = json.optString("id", null);
		path = json.optString("path", null);
		resourceId = json.optInt("resourceId");
		custom = json.optBoolean("custom");
		time = json.optLong("time");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("path", path);
			json.put("resourceId", resourceId);
			json.put("custom", custom);
			json.put("time", time);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setRawResource(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
