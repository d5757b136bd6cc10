/*
 * Drives PanelLaunchGridListActivity under Robolectric in its app, folder and shortcut pick modes,
 * and while packages change under it. setUp registers two launcher apps, and a shortcut test adds
 * a third with a create-shortcut filter. Each test opens the activity through start, finds the
 * list view of the chosen mode and clicks an entry found by package name with indexOf. It then
 * reads the reply with result, which fails unless the activity is finishing with RESULT_OK. The
 * mode is read through the static getMode after start.
 */
package com.almero.homedeco.paneleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListAdapter;

import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.paneldb.PanelDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 9: the picker for a launch cell's app, folder apps or shortcut, with apps made known to
 * Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelLaunchPickerTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    private TestSupport t;

    @Before
    public void setUp() {
        t = new TestSupport();
        // Beta is registered before Alpha, so the Alpha-before-Beta check in the app test shows
        // that the list is sorted.
        t.installApp(BETA, BETA + ".Main", "Beta");
        t.installApp(ALPHA, ALPHA + ".Main", "Alpha");
    }

    /**
     * setClass points the given intent at the picker, and the package-changed extra is added for
     * every test. setup() runs the lifecycle through resume, so views are found by id right after.
     */
    private PanelLaunchGridListActivity start(Intent intent) {
        intent.setClass(t.app, PanelLaunchGridListActivity.class);
        intent.putExtra(PanelConst.PANEL_PACKAGE_CHANGED, true);
        return Robolectric.buildActivity(PanelLaunchGridListActivity.class, intent).setup().get();
    }

    /**
     * Linear scan that casts every item to AppEntry and compares package names; -1 means absent,
     * which the shortcut and package-change tests assert directly.
     */
    private static int indexOf(ListAdapter adapter, String pkg) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pkg.equals(((AppEntry) adapter.getItem(i)).getPackageName()))
                return i;
        }
        return -1;
    }

    /**
     * Any test that reads its reply here fails if the picker cancelled or is still open.
     */
    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void appModeListsLauncherAppsSortedAndReturnsThePickedApp() {
        PanelLaunchGridListActivity activity = start(new Intent().putExtra(PanelConst.PANEL_LAUNCH_APPLICATION, true));
        PanelGridListView grid = (PanelGridListView) activity.findViewById(R.id.apps_grid_screen_view);
        ListAdapter adapter = grid.getAdapter();

        // Mode 0 is the single-app mode chosen by the application extra.
        assertEquals(0, PanelLaunchGridListActivity.getMode());
        List<AppEntry> shown = new ArrayList<AppEntry>();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.add((AppEntry) adapter.getItem(i));
        List<AppEntry> sorted = new ArrayList<AppEntry>(shown);
        // Sorting a copy with the grid's own comparator and comparing it to the shown order proves
        // the adapter already holds that order.
        Collections.sort(sorted, PanelGridListView.ALPHA_COMPARATOR);
        assertEquals(sorted, shown);
        assertTrue(indexOf(adapter, ALPHA) < indexOf(adapter, BETA));

        int pos = indexOf(adapter, BETA);
        // No item view is passed; both the position and the id are the Beta index.
        grid.performItemClick(null, pos, pos);

        Intent data = result(activity);
        // Type 1 marks a single app, and package, class and label come back as separate extras.
        assertEquals(1, data.getIntExtra(PanelConst.PANEL_EXTRA_LAUNCH_TYPE, -1));
        assertEquals(BETA, data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_PACKAGENAME));
        assertEquals(BETA + ".Main", data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_CLASSNAME));
        assertEquals("Beta", data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE));
        // The action extra is a JSON string; parsing it into a fresh AppEntry must give back the
        // picked class.
        AppEntry app = PanelDbUtil.parseJSONAppString(new AppEntry(null), data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_ACTION));
        assertEquals(BETA + ".Main", app.getClassName());
    }

    @Test
    public void folderEditChecksTheFolderAppsAndReturnsTheNewSelection() {
        // Folder contents hold one entry, Alpha's package and class joined by a slash, so only
        // Alpha should start checked.
        Intent intent = new Intent()
                .putExtra(PanelConst.PANEL_LAUNCH_FOLDER, true)
                .putExtra(PanelConst.PANEL_LAUNCH_FOLDER_EDIT, true)
                .putExtra(PanelConst.PANEL_FOLDERNAME, "Games")
                .putExtra(PanelConst.PANEL_LAUNCH_FOLDER_CONTENTS, TestSupport.folder("Games", ALPHA + "/" + ALPHA + ".Main"));
        PanelLaunchGridListActivity activity = start(intent);
        PanelFunctionListView grid = (PanelFunctionListView) activity.findViewById(R.id.apps_function_screen_view);
        PanelGridListView.AppListAdapter adapter = (PanelGridListView.AppListAdapter) grid.getAdapter();

        // The folder extra selects mode 1, shown in the function list view rather than the grid.
        assertEquals(1, PanelLaunchGridListActivity.getMode());
        assertTrue(adapter.getCheckedState(indexOf(adapter, ALPHA)));
        assertFalse(adapter.getCheckedState(indexOf(adapter, BETA)));

        int pos = indexOf(adapter, BETA);
        // Clicking unchecked Beta adds it to the selection, and save returns the whole folder.
        grid.performItemClick(null, pos, pos);
        activity.findViewById(R.id.button_save).performClick();

        Intent data = result(activity);
        // Type 2 marks a folder. Its action encodes the folder name and the app list, which parses
        // back to two apps, Alpha then Beta, in that order.
        assertEquals(2, data.getIntExtra(PanelConst.PANEL_EXTRA_LAUNCH_TYPE, -1));
        assertEquals("Games", data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE));
        String action = data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_ACTION);
        assertEquals("Games", PanelDbUtil.parseJSONFolderNameBase64Data(action));
        List<AppEntry> apps = PanelDbUtil.parseJSONFolderString(t.app.getPackageManager(), action, new ArrayList<String>());
        assertEquals(2, apps.size());
        assertEquals(ALPHA, apps.get(0).getPackageName());
        assertEquals(BETA, apps.get(1).getPackageName());
    }

    @Test
    public void newFolderNeedsACheckedAppAndIsNamedWithTheHint() {
        PanelLaunchGridListActivity activity = start(new Intent().putExtra(PanelConst.PANEL_LAUNCH_FOLDER, true));
        PanelFunctionListView grid = (PanelFunctionListView) activity.findViewById(R.id.apps_function_screen_view);
        Button ok = (Button) activity.findViewById(R.id.button_save);
        // With no folder contents and nothing checked, save starts disabled; one checked app
        // enables it.
        assertFalse(ok.isEnabled());

        int pos = indexOf(grid.getAdapter(), ALPHA);
        grid.performItemClick(null, pos, pos);
        assertTrue(ok.isEnabled());
        ok.performClick();

        Intent data = result(activity);
        // No folder name was given, so the title falls back to the folder hint string.
        assertEquals(activity.getString(R.string.panellaunch_folder_hint), data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE));
    }

    @Test
    public void shortcutModeAsksTheAppForAShortcutAndReturnsIt() {
        // Only an app that answers the create-shortcut action is offered in shortcut mode.
        t.installApp("com.example.notes", "com.example.notes.NoteShortcut", "Notes", new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        PanelLaunchGridListActivity activity = start(new Intent().putExtra(PanelConst.PANEL_LAUNCH_SHORTCUT, true));
        PanelGridListView grid = (PanelGridListView) activity.findViewById(R.id.apps_grid_screen_view);
        // Mode 2 lists shortcut makers; Alpha has only a main launcher entry, so it is absent.
        assertEquals(2, PanelLaunchGridListActivity.getMode());
        assertEquals(-1, indexOf(grid.getAdapter(), ALPHA));

        int pos = indexOf(grid.getAdapter(), "com.example.notes");
        grid.performItemClick(null, pos, pos);
        // A click starts the maker's own shortcut activity for a result, with request code 5,
        // rather than finishing at once.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
        assertEquals("com.example.notes.NoteShortcut", asked.intent.getComponent().getClassName());
        assertEquals(5, asked.requestCode);

        // The notes app answers as a shortcut maker does.
        Intent note = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note/7"))
                .setClassName("com.example.notes", "com.example.notes.NoteView");
        Intent answer = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, note)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping list")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // The reply is fed back as the maker's result, which the picker turns into its own result.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);

        Intent data = result(activity);
        // Type 4 marks a shortcut. Name and bitmap become title and icon, and the action JSON
        // keeps the note intent's class and content URI.
        assertEquals(4, data.getIntExtra(PanelConst.PANEL_EXTRA_LAUNCH_TYPE, -1));
        assertEquals("Shopping list", data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE));
        assertNotNull(data.getParcelableExtra(PanelConst.PANEL_EXTRA_LAUNCH_ICON));
        AppEntry shortcut = PanelDbUtil.parseJSONAppString(new AppEntry(null), data.getStringExtra(PanelConst.PANEL_EXTRA_LAUNCH_ACTION));
        assertEquals("com.example.notes.NoteView", shortcut.getClassName());
        assertEquals(note.getData(), shortcut.getIntent().getData());
    }

    @Test
    public void packageChangesWhileOpenRemoveAndAddApps() {
        PanelLaunchGridListActivity activity = start(new Intent().putExtra(PanelConst.PANEL_LAUNCH_APPLICATION, true));
        PanelGridListView grid = (PanelGridListView) activity.findViewById(R.id.apps_grid_screen_view);
        assertTrue(indexOf(grid.getAdapter(), BETA) >= 0);

        // Beta is removed from the shadow package manager before its removal broadcast, and Gamma
        // is installed before its add broadcast, so each reload sees the new state.
        shadowOf(t.app.getPackageManager()).removePackage(BETA);
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", BETA, null)));
        t.installApp("com.example.gamma", "com.example.gamma.Main", "Gamma");
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.gamma", null)));
        // Idling runs the broadcast receivers and any reload they post before the adapter is
        // checked.
        t.idle();

        // The adapter is fetched from the grid again for each check, so a replaced adapter is
        // still the one examined.
        assertEquals(-1, indexOf(grid.getAdapter(), BETA));
        assertTrue(indexOf(grid.getAdapter(), ALPHA) >= 0);
        assertTrue(indexOf(grid.getAdapter(), "com.example.gamma") >= 0);
    }
}
