package com.almero.homedeco.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the widget, the editor, the design files and the providers.
 */
public class Utilities {

	private static final String TAG = "Utilities";

	/**
	 * Packages of the vendor's own apps. A stored component of such an app may be gone only
	 * because an update moved its launch activity, so it is kept and looked up again.
	 */
	private static final String VEGA_PACKAGE_PREFIX = "com.almero.";

	/**
	 * Ascending by cellId.
	 */
	public static final Comparator<DecoItemInfo> CELLID_COMPARATOR = new Comparator<DecoItemInfo>() {
		@Override
		public int compare(DecoItemInfo a, DecoItemInfo b) {
			return Integer.compare(a.cellId, b.cellId);
		}
	};

	/**
	 * Ascending by subInfo.
	 */
	public static final Comparator<DecoItemInfo> SUBINFO_COMPARATOR = new Comparator<DecoItemInfo>() {
		@Override
		public int compare(DecoItemInfo a, DecoItemInfo b) {
			return Integer.compare(a.subInfo, b.subInfo);
		}
	};

	/**
	 * Ascending by sequence.
	 */
	public static final Comparator<DecoItemInfo> SECQUENCE_COMPARATOR = new Comparator<DecoItemInfo>() {
		@Override
		public int compare(DecoItemInfo a, DecoItemInfo b) {
			return Integer.compare(a.sequence, b.sequence);
		}
	};

	/**
	 * Puts the bitmap as PNG bytes under key; a null bitmap puts null, clearing the column.
	 */
	public static void writeBitmap(ContentValues values, String key, Bitmap bitmap) {
		values.put(key, getByteArrayFromBitmap(bitmap));
	}

	/**
	 * Decodes the PNG blob of the column; null for a null or empty blob.
	 */
	public static Bitmap getBitmapFromCursor(Cursor c, int index) {
		return getBitmapFromByteArray(c.getBlob(index));
	}

	/**
	 * The blob of the column as Base64 (DEFAULT flags), the form design files keep; null for a
	 * null or empty blob.
	 */
	public static String getBitmapStringFromCursor(Cursor c, int index) {
		byte[] data = c.getBlob(index);
		if (data == null || data.length == 0) {
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * PNG bytes of the bitmap; null for a null bitmap.
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The drawable drawn into a new bitmap of its size, each pixel multiplied by color (the way
	 * PanelLayoutObject tints), so white pixels take the color and transparency is kept.
	 */
	public static Bitmap getColornizedImage(Context context, int drawableId, int color) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable = drawable.mutate();
		drawable.setBounds(0, 0, width, height);
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		drawable.draw(canvas);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Draws top at (x, y) on a copy of background and returns the copy. The background is often
	 * a bitmap that the deco db keeps, so it is never drawn into. A null background gives null.
	 */
	public static Bitmap mergeBitmapandBitmap(Bitmap top, Bitmap background, int x, int y) {
		if (background == null) {
			return null;
		}
		Bitmap merged = background.copy(Bitmap.Config.ARGB_8888, true);
		if (top != null) {
			Canvas canvas = new Canvas(merged);
			canvas.drawBitmap(top, x, y, null);
			canvas.setBitmap(null);
		}
		return merged;
	}

	/**
	 * The width x height part of bitmap that starts at (x, y), as a new bitmap. Parts outside
	 * the source stay transparent. Null for a null bitmap or an empty size.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		canvas.drawBitmap(bitmap, -x, -y, null);
		canvas.setBitmap(null);
		return cropped;
	}

	/**
	 * The icon fitted into a square bitmap, centred and keeping its aspect ratio. type 1 is the
	 * app icon size of lists; type 2 the icon size of the widget's launch cells.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context, int type) {
		Resources res = context.getResources();
		int size = res.getDimensionPixelSize(type == 2 ? R.dimen.app_wg_icon_size : R.dimen.app_icon_size);

		int width = size;
		int height = size;
		int sourceWidth = icon.getIntrinsicWidth();
		int sourceHeight = icon.getIntrinsicHeight();
		if (sourceWidth > 0 && sourceHeight > 0) {
			if (sourceWidth > sourceHeight) {
				height = (int) (size * (float) sourceHeight / sourceWidth);
			} else if (sourceHeight > sourceWidth) {
				width = (int) (size * (float) sourceWidth / sourceHeight);
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int left = (size - width) / 2;
		int top = (size - height) / 2;

		// Drawables are shared through their constant state, so their bounds are put back.
		Rect oldBounds = new Rect(icon.getBounds());
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Design files write a missing string as "" and older ones as "null"; both read as null.
	 */
	public static String getJSONString(String str) {
		if (str == null || str.length() == 0 || str.equals("null")) {
			return null;
		}
		return str;
	}

	/**
	 * Two nulls are the same.
	 */
	public static boolean isSameString(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	/**
	 * "?,?,?" for 3, for a selection "IN (...)" whose values go in the selectionArgs.
	 */
	public static String makePlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	public static int ConvertDipToPixel(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Package of the default home screen (launcher); null when none resolves.
	 */
	public static String getHomeScreePackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			return null;
		}
		return resolveInfo.activityInfo.packageName;
	}

	/**
	 * Whether the activity packageName/className is installed.
	 */
	public static boolean isAvailablePackageInfo(PackageManager pm, String packageName, String className) {
		if (pm == null || packageName == null || className == null) {
			return false;
		}
		try {
			pm.getActivityInfo(new ComponentName(packageName, className), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.LogD(TAG, "not available " + packageName + "/" + className);
			return false;
		}
	}

	/**
	 * Whether the package is installed and enabled; flags go to getPackageInfo.
	 */
	public static boolean isAvailablePackageInfo(PackageManager pm, String packageName, int flags) {
		if (pm == null || packageName == null) {
			return false;
		}
		try {
			PackageInfo info = pm.getPackageInfo(packageName, flags);
			return info.applicationInfo != null && info.applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.LogD(TAG, "not available " + packageName);
			return false;
		}
	}

	/**
	 * Whether the component belongs to one of the vendor's own apps, whose launch activity may
	 * have moved with an update (see returnVegaUpdatePackageInfo).
	 */
	public static boolean isVegaUpdatePackageInfo(String packageName, String className) {
		return packageName != null && packageName.startsWith(VEGA_PACKAGE_PREFIX);
	}

	/**
	 * { package, class } of the updated app's current launch activity, or null when the package
	 * is not installed or has none.
	 */
	public static String[] returnVegaUpdatePackageInfo(PackageManager pm, String packageName, String className) {
		if (pm == null || packageName == null) {
			return null;
		}
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return null;
		}
		ComponentName component = launchIntent.getComponent();
		return new String[] { component.getPackageName(), component.getClassName() };
	}

	/**
	 * True when the package is installed but disabled; a one-button dialog then says so, its
	 * button calling dialogListener and a cancel calling cancelListener. False (and no dialog)
	 * when it is enabled or not installed.
	 */
	public static boolean isPackageDisabled(Context context, String packageName,
			DialogInterface.OnClickListener dialogListener, DialogInterface.OnCancelListener cancelListener) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
			appInfo = info.applicationInfo;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (appInfo == null || appInfo.enabled) {
			return false;
		}

		String title = appInfo.loadLabel(pm).toString();
		String message = context.getResources().getString(R.string.paneleditor_dialog_disabled, title);
		CommonAlertDialog.showOneLineYesConfirm(context, dialogListener, cancelListener, title, message, R.string.ok);
		return true;
	}

	/**
	 * Emoji code points are supplementary-plane pictographs, the symbol and dingbat blocks, and
	 * the joiner and variation selector that combine them.
	 */
	static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0x200D || codePoint == 0xFE0F;
	}

	/**
	 * Each emoji code point of text from start on is replaced by replacement. keepSpans gives a
	 * SpannableStringBuilder that keeps the text's spans, otherwise a String.
	 */
	public static CharSequence modifyEmojiIconText(Context context, CharSequence text, String replacement,
			boolean keepSpans, int start) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int i = Math.max(0, start);
		while (i < builder.length()) {
			int codePoint = Character.codePointAt(builder, i);
			int count = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				builder.replace(i, i + count, replacement);
				i += replacement.length();
			} else {
				i += count;
			}
		}
		return keepSpans ? builder : builder.toString();
	}

	public static String getDateByFormat(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	/**
	 * At least two digits: 1 gives "01", 123 gives "123".
	 */
	public static String numberToString(int number) {
		return String.format(Locale.US, "%02d", number);
	}

	/**
	 * Seconds since 1970, an int that grows with time, for ordering new groups.
	 */
	public static int getTimeSequence() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Sets r to descendant's bounds in self's coordinates (both measured in the window, so
	 * descendant may also sit beside self).
	 */
	public static void getDescendantRectRelativeToSelf(View self, View descendant, Rect r) {
		int[] selfLocation = new int[2];
		int[] location = new int[2];
		self.getLocationInWindow(selfLocation);
		descendant.getLocationInWindow(location);
		int left = location[0] - selfLocation[0];
		int top = location[1] - selfLocation[1];
		r.set(left, top, left + descendant.getWidth(), top + descendant.getHeight());
	}

	/**
	 * LengthFilter that shows the message whenever input is cut to fit max.
	 */
	public static class LengthFilterMessage extends InputFilter.LengthFilter {
		private final Context mContext;
		private final int mMessageId;

		public LengthFilterMessage(int max, Context context, int messageId) {
			super(max);
			mContext = context;
			mMessageId = messageId;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			CharSequence result = super.filter(source, start, end, dest, dstart, dend);
			if (result != null) {
				Toast.makeText(mContext, mMessageId, Toast.LENGTH_SHORT).show();
			}
			return result;
		}
	}

	/**
	 * Replaces emoji of the input by replacement. When nothing of the input is left, alertId is
	 * shown, otherwise replaceAlertId.
	 */
	public static class EmojiFilter implements InputFilter {
		private final Context mContext;
		private final String mReplacement;
		private final int mReplaceAlertId;
		private final int mAlertId;

		public EmojiFilter(Context context, String replacement, int replaceAlertId, int alertId) {
			mContext = context;
			mReplacement = replacement;
			mReplaceAlertId = replaceAlertId;
			mAlertId = alertId;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			boolean found = false;
			for (int i = start; i < end; ) {
				int codePoint = Character.codePointAt(source, i);
				if (isEmoji(codePoint)) {
					found = true;
					break;
				}
				i += Character.charCount(codePoint);
			}
			if (!found) {
				return null;
			}

			CharSequence result = modifyEmojiIconText(mContext, source.subSequence(start, end), mReplacement,
					source instanceof Spanned, 0);
			Toast.makeText(mContext, result.length() == 0 ? mAlertId : mReplaceAlertId, Toast.LENGTH_SHORT).show();
			return result;
		}
	}
}
