/*
 * Decodes image files into bitmaps of a requested size. It reads only the header bounds, picks a
 * power-of-two sample size to cut decode memory, and decodes from a plain file or through the
 * content resolver. It then scales to the exact requested size and rotates by the EXIF orientation
 * tag. The Uri is turned into a file path through FileUtil for the bounds and EXIF reads, while
 * the pixels come from a stream. Decodes use RGB_565, so the result has no alpha channel.
 */
package net.brivabex.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brivabex.file.FileUtil;
import net.brivabex.util.Logger;

import org.json.JSONObject;

/**
 * bitmap utility
 */
public class BitmapUtil {
	/**
	 * With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the options with
	 * size and MIME type, which are copied into JSON under width, height and mime.
	 */
	public static JSONObject readBounds(final String imagePath) {
		JSONObject result = new JSONObject();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		int width = options.outWidth;
		int height = options.outHeight;
		String mimeType = options.outMimeType;

		try {
			result.put("width", width);
			result.put("height", height);
			result.put("mime", mimeType);
		} catch (Exception e) {
			Logger.error("BitmapUtil", e.getMessage(), e);
		}
		return result;
	}

	/**
	 * load bitmap with size
	 * 
	 * @param context
	 * @param imageFileUri
	 * @param width
	 * @param height
	 * @return
	 * @throws IOException
	 */
	public static Bitmap loadBitmap(Context context, Uri imageFileUri, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;

		String imageFilePath = FileUtil.getFilePath(context, imageFileUri);
		int sampleSize = calculateSampleSize(context, imageFilePath, width, height);
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Logger.debug("BitmapUtil",
				"requested bitmap width " + width + " height " + height);

		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			// The Uri path is opened directly when a file exists there; otherwise, as for a
			// content Uri, the content resolver opens the stream.
			final File imageFile = new File(imageFileUri.getPath());

			if (imageFile.exists()) {
				stream = new FileInputStream(imageFile);
			} else {
				stream = context.getApplicationContext().getContentResolver().openInputStream(imageFileUri);
			}

			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (Exception e) {
			Logger.error("BitmapUtil", "decode stream bitmap error", e);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// a stream that cannot be opened or decoded leaves no bitmap
		if (bitmap == null) {
			throw new IOException("cannot decode bitmap " + imageFileUri);
		}

		// resize it to specified width, height
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			Logger.warn("BitmapUtil", "decoded bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
			// Sampling only reduces by powers of two, so the decoded size rarely matches the
			// request. For example, 4000x3000 with sample size 2 decodes near 2000x1500 and is
			// then scaled, without filtering, to the requested 1000x750.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		}

		Matrix matrix = null;

		/*
      * rotate according to the exif orientation.
      */
		ExifInterface exif = new ExifInterface(FileUtil.getFilePath(context, imageFileUri));
		String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

		// images without an orientation tag need no rotation
		int orientationValue = orientation != null ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_UNDEFINED;
		// Only the three rotation tags build a matrix; normal, undefined and mirrored or
		// transposed orientations leave the bitmap as decoded.
		switch (orientationValue) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix = new Matrix();
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix = new Matrix();
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix = new Matrix();
				matrix.postRotate(270);
				break;
		}

		if (matrix != null) {
			// Rotation runs after the resize, so a 90 or 270 degree tag returns a bitmap of height
			// by width rather than the requested width by height.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		}

		System.gc();
		return bitmap;
	}

	/**
	 * calculate optimal bitmap sample size from required image size to reduce memory usage
	 *
	 * @param width  required width
	 * @param height required height
	 * @return sample size
	 */
	public static int calculateSampleSize(Context context, String imageFilePath, int width, int height) {
		JSONObject json = BitmapUtil.readBounds(imageFilePath);
		int bitmapWidth = 0, bitmapHeight = 0;

		try {
			bitmapWidth = json.getInt("width");
			bitmapHeight = json.getInt("height");
		} catch (Exception e) {
			Logger.error("BitmapUtil", "get width and height " + e.getMessage());
		}

		int inSampleSize = 1;
		// Example: a 4000x3000 image requested at 1000x750 halves to 2000x1500. Since 2000 > 1000
		// and 1500 > 750, the sample becomes 2; then 1000 is not above 1000, so the result is 2.
		// Images no larger than the request get 1.
		if (bitmapHeight > height || bitmapWidth > width) {
			final int halfHeight = bitmapHeight / 2;
			final int halfWidth = bitmapWidth / 2;

			while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap loadScaledBitmap(Context context, Uri sourceUri, int scaledWidth) throws IOException {
		BitmapSize originalSize = getBitmapSize(context, sourceUri);

		Logger.debug("BitmapUtil", "request scale to width " + scaledWidth + " from source " + originalSize.toString());

		// The height keeps the source aspect ratio: a 4000x3000 source scaled to width 640 gives
		// 640 * 3000 / 4000 = 480.
		return loadBitmap(context, sourceUri, scaledWidth, ((int) ((scaledWidth * ((float) originalSize.getHeight()) / originalSize.getWidth()))));
	}

	public static BitmapSize getBitmapSize(Context context, Uri sourceUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(FileUtil.getFilePath(context, sourceUri), options);
		return new BitmapSize(options.outWidth, options.outHeight);
	}
}
