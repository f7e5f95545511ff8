package net.brivabex.file;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.brivabex.util.Logger;

public class FileUtil {
	/**
	 * Returns the uri path when a file exists there; otherwise it reads the DATA column of the
	 * first row from MediaStore. Returns null when the query gives no cursor, no row or no DATA
	 * column.
	 */
	public static String getFilePath(final Context context, final Uri fileUri) {
		String result = null;
		String path = fileUri.getPath();

		final File file = new File(path);

		if (file.exists()) {
			result = path;
		} else {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(fileUri,
					filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
					result = path;
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * save bitmap to file
	 *
	 * @param bitmap
	 * @param file
	 * @return
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		boolean saved = false;
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			// Written as JPEG at quality 90, so any transparency is lost.
			// True only when the bitmap was written and no exception was thrown.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
		} catch (Exception e) {
			Logger.error("FileUtil", "save bitmap to file failed " + file.getAbsolutePath(), e);
			new IOException(e);
		} finally {
			// Errors on close are ignored and do not change the returned value.
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
			}
		}
		return saved;
	}
}
