package com.almero.homedeco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. The "private" ones work on the app's files dir (Context.openFileInput /
 * openFileOutput) and take bare file names; the others take paths. Text is UTF-8.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Characters that a file name may not have.
	 */
	private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|";

	/**
	 * The last path segment: "/a/b/c.dhf" gives "c.dhf"; a bare name is returned as is.
	 */
	public static String getFileFullName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The last path segment without its extension: "/a/b/c.dhf" and "c.dhf" give "c"; a name
	 * without a dot is returned whole.
	 */
	public static String getFileName(String path) {
		String fullName = getFileFullName(path);
		if (fullName == null) {
			return null;
		}
		int dot = fullName.lastIndexOf('.');
		return dot < 0 ? fullName : fullName.substring(0, dot);
	}

	/**
	 * Copies src over dst; false when reading or writing fails.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			copy(in, out);
			return true;
		} catch (IOException e) {
			Debug.LogW(TAG, "copyFile " + src + " -> " + dst + " failed: " + e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Contents of the private file, or null when it cannot be read.
	 */
	public static String readPrivateFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return readString(in);
		} catch (IOException e) {
			Debug.LogW(TAG, "readPrivateFile " + fileName + " failed: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean writeFilePrivate(Context context, String fileName, String contents) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(contents.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Debug.LogW(TAG, "writeFilePrivate " + fileName + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Saves the bitmap as PNG into the private file; a null bitmap writes nothing and gives false.
	 */
	public static boolean saveBitmapPrivateFile(Context context, String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Debug.LogW(TAG, "saveBitmapPrivateFile " + fileName + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Contents of the file at path, or null when it cannot be read.
	 */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return readString(in);
		} catch (IOException e) {
			Debug.LogW(TAG, "readFile " + path + " failed: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes contents to path, making its folders first.
	 */
	public static boolean writeFile(String path, String contents) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(contents.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Debug.LogW(TAG, "writeFile " + path + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Drops the characters a file name may not have (\ / : * ? " < > |) and then shows
	 * file_name_filter_alert.
	 */
	public static class FileNameFilter implements InputFilter {
		private final Context mContext;

		public FileNameFilter(Context context) {
			mContext = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (INVALID_FILE_NAME_CHARS.indexOf(c) >= 0) {
					if (sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					}
				} else if (sb != null) {
					sb.append(c);
				}
			}
			if (sb == null) {
				return null;
			}
			Toast.makeText(mContext, R.string.file_name_filter_alert, Toast.LENGTH_SHORT).show();
			return sb.toString();
		}
	}
}
