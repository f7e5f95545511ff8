/*
 * Reads video width, height and rotation through MediaMetadataRetriever, from either a content Uri
 * or a raw resource.
 */
package net.brivabex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class VideoMetadata {
	
	MediaMetadataRetriever retriever;
	public VideoMetadata(Context context, Uri uri) {
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, uri);
	}
	/**
	 * The raw resource is read through its file descriptor with offset and length. The descriptor
	 * is closed right after setDataSource, and a failure to close is ignored.
	 */
	public VideoMetadata(Context context, int resId) {
		retriever = new MediaMetadataRetriever();
		final Resources res = context.getResources();
		AssetFileDescriptor afd = res.openRawResourceFd(resId);
		retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		try {
			afd.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the raw metadata string, which may be null when the source has none.
	 */
	public String getRotation() {
		return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
	}

	/**
	 * Returns 0 when the width is missing or not a number, since any parse exception is swallowed.
	 */
	public int getWidth() {
		int width = 0;
		try {
			width =Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		} catch (Exception e) {
			;
		}
		return width;
	}

	/**
	 * Same fallback as getWidth: 0 when the height is missing or unparsable.
	 */
	public int getHeight() {
		int height = 0;
		try {
			height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (Exception e) {
			;
		}
		return height;
	}
	
}
