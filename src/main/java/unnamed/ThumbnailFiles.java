package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the SDK keeps in the app's private storage: rendered product thumbnails (in the
 * "thumbnails" folder) and small named files (last order, saved sessions).
 */
public class ThumbnailFiles {

	/**
	 * Writes the bitmap as PNG, so transparent areas stay transparent, and returns the absolute
	 * path. The name starts with the id (a product id or a size) and ends with the current time, so
	 * each call writes a new file.
	 */
	public static String saveThumbnail(Context context, Bitmap bitmap, int id) throws IOException {
		File dir = new File(context.getFilesDir(), "thumbnails");
		// exists() is checked first because mkdirs() also returns false for a folder that is
		// already there.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// nanoTime keeps two saves with the same id from sharing a name, for example
		// "12_83920411234.png".
		File file = new File(dir, id + "_" + System.nanoTime() + ".png");
		OutputStream out = new FileOutputStream(file);
		try {
			// compress reports failure by returning false, not by throwing. Turning that into an
			// IOException keeps the caller from receiving the path. PNG is lossless, so the
			// quality 100 has no effect.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			// Closed in finally, so the file is released also when compress fails or throws.
			out.close();
		}
		return file.getAbsolutePath();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Reads a named file of the app's files folder as UTF-8; null when it does not exist or cannot
	 * be read.
	 */
	public static String readString(Context context, String name) {
		byte[] bytes = readBytes(context, name);
		if (bytes == null) {
			return null;
		}
		try {
			// UTF-8 is always supported, so this catch only satisfies the checked
			// UnsupportedEncodingException.
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the named file's content; false when it cannot be written.
	 */
	public static boolean writeString(Context context, String name, String content) {
		try {
			// A null content throws NullPointerException. Only encoding and write errors give
			// false.
			return writeBytes(context, name, content.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The returned parcel is positioned at its start; the caller recycles it. Null when the file
	 * does not exist.
	 */
	public static Parcel readParcel(Context context, String name) {
		byte[] bytes = readBytes(context, name);
		if (bytes == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		// unmarshall leaves the position at the end of the data. Resetting it to 0 lets the caller
		// read from the start.
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	public static boolean writeParcel(Context context, String name, Parcel parcel) {
		return writeBytes(context, name, parcel.marshall());
	}

	public static boolean deleteFile(Context context, String name) {
		// context.deleteFile works on the same files folder as readBytes and writeBytes, so the
		// same name reaches the same file.
		return context.deleteFile(name);
	}

	private static byte[] readBytes(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		// A missing file gives null without an exception, and callers read that as nothing saved.
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				// read returns -1 at the end of the stream. The whole file is held in memory, so
				// this suits only small files.
				while ((n = in.read(chunk)) > 0) {
					buff.write(chunk, 0, n);
				}
				return buff.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean writeBytes(Context context, String name, byte[] bytes) {
		try {
			// FileOutputStream truncates an existing file, so the new bytes replace the old
			// content.
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
