/*
 * Builds the launcher's home screen from two in-memory lists of JSON entry strings:
 * applicationList feeds the four-column grid and favoriteList feeds the horizontal row, and both
 * adapters draw from the shared applicationHash of resolvers. On every resume, the open folder is
 * closed and loadApplications rebuilds both lists. It keeps the stored entries whose apps are
 * still installed, in stored order, appends newly found apps, and writes the lists back to
 * preferences. Adapter callbacks launch, favourite or uninstall apps, or open a folder. Folder
 * callbacks name a grid index whose entry is rewritten in applicationList and saved. Entries are
 * matched only by whole-string equality, so an app must always be written the same way.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belledor.amdm.samsungnew.R;
import com.belledor.common.android.adapter.ApplicationAdapter;
import com.belledor.common.android.admin.ArandaDeviceAdministrator;
import com.belledor.common.android.callback.ArandaItemTouchHelperCallback;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.fragment.FolderHomeFragment;
import com.belledor.common.android.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home launcher for device owners: the grid of the installed apps and folders, the favourites
 * row, and the open folder on top. Both lists are kept in the preferences as JSON entries
 * ({appName, packageName} or {folder, folderName, appsFolder}) and matched with the installed
 * launcher apps on every resume. An "action.home.activity" broadcast of type "exit" closes it.
 */
public class SafeHomeActivity extends AppCompatActivity implements ApplicationAdapter.ApplicationAction,
        FolderHomeFragment.OnFolderHomeFragmentInteractionListener {

    /**
     * Each element is an app or a folder, in display order; a position here is the index that the
     * folder fragment reports back.
     */
    private final List<String> applicationList = new ArrayList<>();
    private final List<String> favoriteList = new ArrayList<>();
    /**
     * The key is label and package joined by ":", and the value is the resolver the adapters draw
     * and launch from; the map is refilled on each load, so removed apps drop out.
     */
    private final Hashtable<String, ResolveInfo> applicationHash = new Hashtable<>();
    private ApplicationAdapter applicationAdapter;
    private ApplicationAdapter favoriteAdapter;
    /**
     * The visibility of this container is how onBackPressed and closeFolder tell whether a folder
     * is open.
     */
    private View folderContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        folderContainer = findViewById(R.id.folderContainer);

        RecyclerView homeApps = (RecyclerView) findViewById(R.id.homeApps);
        homeApps.setLayoutManager(new GridLayoutManager(this, 4));
        homeApps.addItemDecoration(new SpacesItemDecoration(5, 5));
        applicationAdapter = new ApplicationAdapter(this, applicationList, applicationHash, this, ApplicationAdapter.TYPE.APPS_ADAPTER);
        homeApps.setAdapter(applicationAdapter);
        // The drag callback works on the adapter, which holds the same applicationList instance,
        // so a reorder changes the list this activity saves.
        new ItemTouchHelper(new ArandaItemTouchHelperCallback(applicationAdapter)).attachToRecyclerView(homeApps);

        RecyclerView favoriteApps = (RecyclerView) findViewById(R.id.favoriteApps);
        favoriteApps.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        favoriteAdapter = new ApplicationAdapter(this, favoriteList, applicationHash, this, ApplicationAdapter.TYPE.FAVORITE_APPS_ADAPTER);
        favoriteApps.setAdapter(favoriteAdapter);
        new ItemTouchHelper(new ArandaItemTouchHelperCallback(favoriteAdapter)).attachToRecyclerView(favoriteApps);

        // This is registered here and unregistered only in onDestroy, so an "exit" broadcast
        // closes the home screen even while it is paused.
        registerReceiver(homeReceiver, new IntentFilter("action.home.activity"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The folder is closed before the reload, because the grid index the folder fragment holds
        // may point elsewhere once the list is rebuilt.
        closeFolder();
        // Reloading on every resume picks up apps installed or removed while another app was in
        // front.
        loadApplications();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered; the exception is
        // swallowed so destruction still completes.
        try {
            unregisterReceiver(homeReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Back closes an open folder; the home screen itself stays.
     */
    @Override
    public void onBackPressed() {
        // With no folder open nothing happens, so back never leaves the launcher.
        if (folderContainer.getVisibility() == View.VISIBLE) {
            closeFolder();
        }
    }

    /**
     * Keeps the stored entries whose apps are still installed, in their order, and adds the
     * installed apps found nowhere at the end of the grid.
     */
    private void loadApplications() {
        PackageManager packageManager = getPackageManager();
        List<String> installed = new ArrayList<>();
        // The map is cleared first so that resolvers of uninstalled apps don't linger.
        applicationHash.clear();
        for (ResolveInfo resolveInfo : ArandaDeviceAdministrator.getAllLauncherIntentResolversSorted(this)) {
            applicationHash.put(resolveInfo.loadLabel(packageManager) + ":" + resolveInfo.activityInfo.packageName, resolveInfo);
            // installed follows the sorted resolver order, which is also the order in which new
            // apps are appended to the grid.
            installed.add(toEntry(resolveInfo));
        }

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        // This set collects every app kept from the stored grid, including those inside folders,
        // so an app in a folder is not shown again loose on the grid.
        Set<String> placed = new HashSet<>();
        applicationList.clear();
        // For example, stored [A, folder{B, C}] with A, C and D installed keeps A and folder{C},
        // marks {A, C} as placed, then appends D, giving [A, folder{C}, D].
        applicationList.addAll(keepInstalled(preferencesManager.getKeyHomeListApplication(), installed, placed));
        for (String app : installed) {
            if (!placed.contains(app)) {
                applicationList.add(app);
            }
        }
        favoriteList.clear();
        // Favourites get a throwaway set, so being a favourite never hides an app from the grid,
        // and new apps are never added to the favourites.
        favoriteList.addAll(keepInstalled(preferencesManager.getKeyFavoriteHomeListApplication(), installed, new HashSet<String>()));

        // Writing back after filtering also removes uninstalled apps and emptied folders from the
        // stored lists.
        saveHomeList();
        // ArrayList.toString joins the JSON object strings with ", " inside brackets, which
        // JSONArray parses back on the next load.
        preferencesManager.setKeyFavoriteHomeListApplication(favoriteList.toString());
        // A full refresh is used because any number of positions may have changed.
        applicationAdapter.notifyDataSetChanged();
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * Entries of the stored list whose apps are installed; folders keep their installed apps and
     * are dropped when none is left. The apps kept are added to placed.
     */
    private List<String> keepInstalled(String storedList, List<String> installed, Set<String> placed) {
        List<String> entries = new ArrayList<>();
        try {
            // On a JSONException, the entries read so far are returned; for an unreadable list
            // that is none, and loadApplications then lists every installed app as new.
            JSONArray stored = new JSONArray(storedList);
            for (int i = 0; i < stored.length(); i++) {
                JSONObject entry = stored.getJSONObject(i);
                // A folder is recognised by the "folder" key alone, and its apps are compared as
                // object strings just like loose entries.
                if (entry.has("folder")) {
                    JSONArray apps = entry.getJSONArray("appsFolder");
                    JSONArray kept = new JSONArray();
                    for (int j = 0; j < apps.length(); j++) {
                        String app = apps.getJSONObject(j).toString();
                        if (installed.contains(app)) {
                            kept.put(apps.getJSONObject(j));
                            placed.add(app);
                        }
                    }
                    // A folder left with no installed apps is dropped; otherwise its stored app
                    // list shrinks to the kept ones.
                    if (kept.length() > 0) {
                        entry.put("appsFolder", kept);
                        entries.add(entry.toString());
                    }
                } else if (installed.contains(entry.toString())) {
                    entries.add(entry.toString());
                    placed.add(entry.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    private String toEntry(ResolveInfo resolveInfo) {
        JSONObject entry = new JSONObject();
        try {
            // The keys are put as appName then packageName; this exact string is what the lists
            // hold and what every lookup compares against.
            entry.put("appName", resolveInfo.loadLabel(getPackageManager()).toString());
            entry.put("packageName", resolveInfo.activityInfo.packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry.toString();
    }

    /**
     * This is called after every change to applicationList, so the preferences hold the grid as
     * last shown.
     */
    private void saveHomeList() {
        PreferencesManager.getInstance(this).setKeyHomeListApplication(applicationList.toString());
    }

    private void closeFolder() {
        Fragment folderFragment = getSupportFragmentManager().findFragmentById(R.id.folderContainer);
        if (folderFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(folderFragment).commit();
        }
        // The container is hidden even when no fragment was found.
        folderContainer.setVisibility(View.GONE);
    }

    @Override
    public void openApplication(ResolveInfo resolveInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        // The app starts in its own task rather than on top of the home screen's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void addAppFavorite(ResolveInfo resolveInfo) {
        String app = toEntry(resolveInfo);
        // The string comparison keeps an app from appearing twice in the row.
        if (!favoriteList.contains(app)) {
            favoriteList.add(app);
            PreferencesManager.getInstance(this).setKeyFavoriteHomeListApplication(favoriteList.toString());
            favoriteAdapter.notifyItemInserted(favoriteList.size() - 1);
        }
    }

    @Override
    public void removeAppFavorite(ResolveInfo resolveInfo) {
        // indexOf returns -1 for an app that is not a favourite, and then nothing changes.
        int position = favoriteList.indexOf(toEntry(resolveInfo));
        if (position >= 0) {
            favoriteList.remove(position);
            PreferencesManager.getInstance(this).setKeyFavoriteHomeListApplication(favoriteList.toString());
            favoriteAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void openFolder(String folder) {
        FolderHomeFragment folderHomeFragment = FolderHomeFragment.newInstance();
        folderHomeFragment.setFolder(folder);
        // This is the folder's slot in the grid, which the folder callbacks hand back; it is -1
        // when the string is not in the grid.
        folderHomeFragment.setIndex(applicationList.indexOf(folder));
        // The folder shares the same map, so it resolves its apps exactly as the grid does.
        folderHomeFragment.setApplicationHash(applicationHash);
        folderContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.folderContainer, folderHomeFragment).commit();
    }

    @Override
    public void uninstallApp(String packageName) {
        // ACTION_DELETE with a "package:" URI opens the system uninstall prompt; the grid drops
        // the app at the next resume, through loadApplications.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    // The three below come from a folder's own adapter, which reports to FolderHomeFragment.

    @Override
    public void addAppRemovedFromFolder(String folder, String app) {
    }

    @Override
    public void addAppRemovedLastItemFromFolder(String app) {
    }

    @Override
    public void moveAppFromFolder(String folder) {
    }

    @Override
    public void openAppFromFolder(ResolveInfo r) {
        // Folder actions reuse the grid's own handlers, so an app in a folder launches, becomes a
        // favourite and uninstalls the same way as a loose one.
        openApplication(r);
    }

    @Override
    public void addAppFavoriteFromFolder(ResolveInfo r) {
        addAppFavorite(r);
    }

    @Override
    public void uninstallAppFromFolder(String packageName) {
        uninstallApp(packageName);
    }

    /**
     * The folder's last app takes the folder's place in the grid.
     */
    @Override
    public void addAppRemovedLastItemFromFolder(String app, int index) {
        // For example, with grid [A, folder{B}] and B left last at index 1, the grid becomes [A,
        // B]; set throws if the index is outside the list.
        applicationList.set(index, app);
        saveHomeList();
        applicationAdapter.notifyItemChanged(index);
        // The folder no longer exists, so its view is closed.
        closeFolder();
    }

    @Override
    public void appMovedFromFolder(String folder, int index) {
        // The folder's updated JSON replaces its old string at the same slot and is saved.
        applicationList.set(index, folder);
        saveHomeList();
    }

    @Override
    public void folderNameChanged(String folder, int index) {
        // The renamed folder's string replaces the old one, and only that cell is redrawn.
        applicationList.set(index, folder);
        saveHomeList();
        applicationAdapter.notifyItemChanged(index);
    }

    /**
     * The app taken out of the folder goes to the end of the grid.
     */
    @Override
    public void addAppRemovedFromFolder(String app, String folder, int index) {
        // For example, [A, folder{B, C}] with C taken out at index 1 becomes [A, folder{B}, C];
        // the length changes, so the whole grid is refreshed.
        applicationList.set(index, folder);
        applicationList.add(app);
        saveHomeList();
        applicationAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other type, or a missing extra, is ignored.
            if ("exit".equals(intent.getStringExtra("type"))) {
                finish();
            }
        }
    };
}
