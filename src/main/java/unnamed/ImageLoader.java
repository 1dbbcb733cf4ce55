/*
 * Decodes a local picture into a Bitmap that is scaled down by a power of two and turned upright.
 * It also keeps one shared byte array for passing image bytes from one screen to the next.
 * decode() opens the source up to three times through open(): once to read only the bounds, once
 * to decode, and once to read the EXIF orientation. loadImage() is the ImageView shortcut, and it
 * leaves the view unchanged when decoding fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Hands a shot's bytes between screens, and decodes local pictures (file path, file:// or content Uri). */
public class ImageLoader {
	/**
	 * A single static slot: each setImageData call replaces the bytes set before it.
	 */
	private static byte[] imageData;

	public static void setImageData(byte[] data) {
		imageData = data;
	}

	public static byte[] getImageData() {
		return imageData;
	}

	public static void loadImage(ImageView view, String uri, int width, int height) {
		Bitmap bitmap = decode(view.getContext(), uri, null, width, height);
		if (bitmap != null) view.setImageBitmap(bitmap);
	}

	/** Decodes data, or else uri, sampled down to about width x height (when > 0) and turned upright by its EXIF. */
	public static Bitmap decode(Context context, String uri, byte[] data, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// When width and height are both 0 or less, inSampleSize keeps its default and the
			// picture is decoded at full size.
			if (width > 0 || height > 0) {
				opts.inJustDecodeBounds = true;
				opts.inSampleSize = 1;
				try (InputStream in = open(context, uri, data)) {
					BitmapFactory.decodeStream(in, null, opts);
				}
				// Doubles the sample size while the next halving would still stay at or above the
				// wanted size. For a 4000x3000 picture with width 1000 and height 0:
				// 4000/2=2000>=1000 gives 2, 4000/4=1000>=1000 gives 4, and 4000/8=500 stops, so
				// the picture is decoded at 1000x750.
				while ((width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width) || (height > 0 && opts.outHeight / (opts.inSampleSize * 2) >= height))
					opts.inSampleSize *= 2;
				opts.inJustDecodeBounds = false;
			}
			Bitmap bitmap;
			// A fresh stream is opened because the bounds pass has consumed the previous one; for
			// byte data it is a new ByteArrayInputStream over the same array.
			try (InputStream in = open(context, uri, data)) {
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			}
			int degrees = 0;
			// Any failure to read EXIF leaves degrees at 0, so the picture comes back unrotated
			// rather than failing.
			try (InputStream in = open(context, uri, data)) {
				int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				// Only plain rotations are handled; mirrored orientations and any other value give
				// 0.
				degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			} catch (Exception ignored) {
			}
			if (bitmap == null || degrees == 0) return bitmap;
			Matrix m = new Matrix();
			m.postRotate(degrees);
			// Draws a rotated copy; for 90 or 270 degrees the copy's width and height are swapped.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (Exception e) {
			Logger.error("ImageLoader", "decode " + uri + " failed: " + e);
			return null;
		}
	}

	private static InputStream open(Context context, String uri, byte[] data) throws IOException {
		if (data != null) return new ByteArrayInputStream(data);
		if (uri.startsWith("content:")) return context.getContentResolver().openInputStream(Uri.parse(uri));
		return new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
	}
}
