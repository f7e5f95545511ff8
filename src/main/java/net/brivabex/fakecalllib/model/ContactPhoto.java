package net.brivabex.fakecalllib.model;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact's photo: a file (path and thumbnail) or, for asset contacts, a resource id.
 */
public class ContactPhoto implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String path;
	private String thumbnailPath;
	private int resourceId;
	private boolean custom;
	private long time;

	public ContactPhoto() {
	}

	/**
	 * Reads a photo back from its toJson() form.
	 */
	public ContactPhoto(JSONObject json) {
		id = json.optString("id", null);
		path = json.optString("path", null);
		thumbnailPath = json.optString("thumbnailPath", null);
		resourceId = json.optInt("resourceId");
		custom = json.optBoolean("custom");
		time = json.optLong("time");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("path", path);
			json.put("thumbnailPath", thumbnailPath);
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

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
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

	/**
	 * The file name of path without its extension, or null when there is no path.
	 */
	public String getFileName() {
		if (path == null) return null;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
