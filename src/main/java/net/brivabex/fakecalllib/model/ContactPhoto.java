package net.brivabex.fakecalllib.model;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact's photo: a file (path and thumbnail) or, for asset contacts, a resource id.
 */
public class ContactPhoto extends MediaFile
{
	private static final long serialVersionUID = 1L;

	private String thumbnailPath;

	public ContactPhoto() {
	}

	/**
	 * Reads a photo back from its toJson() form.
	 */
	public ContactPhoto(JSONObject json) {
		super(json);
		thumbnailPath = json.optString("thumbnailPath", null);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("thumbnailPath", thumbnailPath);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * The file name of path without its extension, or null when there is no path.
	 */
	public String getFileName() {
		if (getPath() == null) return null;
		String name = new File(getPath()).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
