package com.almero.homedeco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.almero.homedeco.widget.DecoPreference;
import com.almero.homedeco.widget.DecoWidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNativeTypeface;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;

/**
 * Starts the program the way a phone does (README, "Start"): the application from the manifest,
 * a widget placed on the widget host and bound to preset 1 by the launcher's broadcast, the editor
 * opened on it through its intent action, the design list opened from the editor's action bar.
 * Prints what each shows and writes a PNG of each into the build folder. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {Start.DeviceFonts.class, Start.RealTabHost.class, Start.RealTabSpec.class})
public class Start {

	final Application app = RuntimeEnvironment.getApplication();
	final File out = new File(System.getProperty("build.dir", "target"));

	@Test
	public void start() throws Exception {
		System.out.println("== application: " + app.getClass().getName());

		// the launcher places the widget and binds it to preset 1 (its default workspace)
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = host.createWidget(DecoWidgetProvider.class, R.layout.widgetframe);
		Intent configure = new Intent(DecoWidgetProvider.ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE);
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		configure.putExtra(DecoWidgetProvider.GROUP_INDEX, "1");
		app.sendBroadcast(configure);
		idle();
		int group = DecoPreference.get(app, widgetId);
		View widget = host.getViewFor(widgetId);
		widget.measure(exactly(R.dimen.widget_frame_width), exactly(R.dimen.widget_frame_height));
		widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
		show("widget " + widgetId + " (group " + group + ")", widget, "start-widget.png");

		// the editor, started as the widget service starts it
		Intent edit = new Intent("com.almero.homedeco.myhomeeditor");
		edit.putExtra("appWidgetId", widgetId);
		edit.putExtra("group_index", group);
		edit.putExtra("enforce_update", true);
		edit.putExtra("update_design_file", false);
		Activity editor = open(edit);
		show("editor", editor.getWindow().getDecorView(), "start-editor.png");

		// the design list, from the icon in the editor's action bar
		editor.getActionBar().getCustomView().findViewById(R.id.actionbar_icon).performClick();
		ShadowActivity.IntentForResult list = shadowOf(editor).getNextStartedActivityForResult();
		Activity designList = open(list.intent);
		show("design list", designList.getWindow().getDecorView(), "start-designlist.png");
	}

	/** Starts the activity the intent resolves to in the manifest. */
	Activity open(Intent intent) throws Exception {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	void show(String title, View view, String png) throws Exception {
		System.out.println("== " + title + ":");
		print(view, "  ");
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		view.draw(new Canvas(bitmap));
		out.mkdirs();
		File file = new File(out, png);
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("   -> " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** The visible views, one a line: class, id, text. */
	void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f)
			line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	int exactly(int dimen) {
		return View.MeasureSpec.makeMeasureSpec(app.getResources().getDimensionPixelSize(dimen), View.MeasureSpec.EXACTLY);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/**
	 * The device's part: a phone keeps its fonts in /system/fonts; here they are in stubs/fonts
	 * and, for those not there, in Robolectric's own font folder.
	 */
	@Implements(value = Typeface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
	public static class DeviceFonts extends ShadowNativeTypeface {
		@Implementation
		protected static Typeface createFromFile(String path) {
			if (path != null && path.startsWith("/system/fonts/")) {
				File stub = new File("stubs/fonts", path.substring("/system/fonts/".length()));
				path = stub.exists() ? stub.getAbsolutePath() : System.getProperty("robolectric.nativeruntime.fontdir") + stub.getName();
			}
			return Reflector.reflector(TypefaceReflector.class).createFromFile(path);
		}
	}

	/** The real TabHost and TabSpec: Robolectric's own shadow adds the tab indicators to the TabHost, not to its TabWidget. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@ForType(Typeface.class)
	interface TypefaceReflector {
		@Static
		@Direct
		Typeface createFromFile(String path);
	}
}
