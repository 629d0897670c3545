/*
 * Tests SafeHomeActivity's app grid using three launcher entries registered with the shadow
 * PackageManager in setUp. The helpers read the grid by the text of each item's txt_application,
 * and find a child by that label. Popup menu items are clicked by walking the newest window's view
 * tree to its ListView. One test makes a folder from a long-pressed app, renames it and checks the
 * rename is stored. The other checks that an open folder closes on recreation, and that
 * ApplicationAdapter binds an entry missing from its hash by its stored appName.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.common.android.adapter.ApplicationAdapter;
import com.belledor.common.android.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 10: the device owner's home launcher lists the launcher apps; folders are made and renamed. */
@RunWith(RobolectricTestRunner.class)
public class SafeHomeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.freshSingletons(PreferencesManager.class);
        app = RuntimeEnvironment.getApplication();
        // Three apps, Alpha, Beta and Gamma. Each package is com.example. plus the lowercased
        // label, so "Beta" gives com.example.beta with activity com.example.beta.Main.
        for (String label : new String[]{"Alpha", "Beta", "Gamma"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + label.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            // nonLocalizedLabel lets ResolveInfo.loadLabel return the plain label without any
            // resource lookup.
            info.nonLocalizedLabel = label;
            // Registers each entry for the MAIN plus LAUNCHER intent, so a query for launcher
            // activities returns all three.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    private static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        // Reads only the children the RecyclerView has currently laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_application)).getText().toString());
        }
        return labels;
    }

    private static View child(RecyclerView grid, String label) {
        // If the label is absent, indexOf gives -1 and getChildAt returns null, so the caller's
        // click fails there.
        return grid.getChildAt(labels(grid).indexOf(label));
    }

    /** Clicks the item of the shown popup menu that has this title. */
    private static void clickPopupItem(Context context, String title) {
        // Popup menus are added as windows through the WindowManager, and the shadow records their
        // views in order, so the last view is the newest popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick with position and id both i fires the list's item listener,
                // which runs the menu action. The view argument may be null.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no item of the popup has the title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void listsTheLauncherAppsAndMakesAndRenamesAFolder() {
        SafeHomeActivity home = Robolectric.buildActivity(SafeHomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.homeApps);
        assertTrue(labels(grid).containsAll(java.util.Arrays.asList("Alpha", "Beta", "Gamma")));

        child(grid, "Beta").performLongClick();
        // "New folder" on Beta puts it in a folder labelled "Folder", which takes Beta's place in
        // the grid.
        clickPopupItem(home, "New folder");
        // Idles so the grid's update is laid out before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(grid).contains("Folder"));
        assertTrue(!labels(grid).contains("Beta"));

        child(grid, "Folder").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // appsFolder lists the apps of the open folder, here only Beta.
        RecyclerView folderApps = (RecyclerView) home.findViewById(R.id.appsFolder);
        assertEquals(java.util.Collections.singletonList("Beta"), labels(folderApps));
        // imgEdit shows the title editor, and okFolderEditBtn applies the typed name to
        // folderTitleTxt.
        home.findViewById(R.id.imgEdit).performClick();
        ((EditText) home.findViewById(R.id.folderEditTitle)).setText("Work");
        home.findViewById(R.id.okFolderEditBtn).performClick();
        assertEquals("Work", ((TextView) home.findViewById(R.id.folderTitleTxt)).getText().toString());

        // Back closes the folder, and the grid then shows it under its new name.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(grid).contains("Work"));
        // The home list is stored as JSON text, so the rename is checked by its folderName field.
        assertTrue(PreferencesManager.getInstance(app).getKeyHomeListApplication().contains("\"folderName\":\"Work\""));
    }

    @Test
    public void openFolderSurvivesRotationAndARemovedAppShowsItsName() {
        ActivityController<SafeHomeActivity> controller = Robolectric.buildActivity(SafeHomeActivity.class).setup();
        SafeHomeActivity home = controller.get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.homeApps);
        child(grid, "Beta").performLongClick();
        clickPopupItem(home, "New folder");
        shadowOf(Looper.getMainLooper()).idle();
        child(grid, "Folder").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation would. The folder opened before is then
        // hidden, not restored.
        home = controller.recreate().get();
        assertEquals(View.GONE, home.findViewById(R.id.folderContainer).getVisibility());

        // An entry whose app is no longer in the hash (e.g. uninstalled while shown).
        ApplicationAdapter adapter = new ApplicationAdapter(home, Collections.singletonList("{\"appName\":\"Gone\",\"packageName\":\"com.example.gone\"}"),
                new Hashtable<String, ResolveInfo>(), home, ApplicationAdapter.TYPE.APPS_ADAPTER);
        // The hash is empty, so the bind cannot find a ResolveInfo for com.example.gone and has to
        // fall back to the appName in the entry's JSON.
        ApplicationAdapter.ApplicationViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Gone", ((TextView) holder.itemView.findViewById(R.id.txt_application)).getText().toString());
    }
}
