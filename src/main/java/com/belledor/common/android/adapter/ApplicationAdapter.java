/*
 * Each list entry is a JSON string, either an app or a folder. An app has "appName" and
 * "packageName", and the key "appName:packageName" finds its ResolveInfo in applicationHash. A
 * folder has "folder", "folderName" and an "appsFolder" array of app objects. Binding puts the
 * folder's JSON string or the app's ResolveInfo into the row's tag, and the click, long-press and
 * menu handlers read that tag to decide what to do. Moving apps into folders and drag reordering
 * rewrite applicationList in place and save it as a JSON array text made by List.toString().
 * Depending on TYPE, that text goes to preferences or to the delegate.
 */
package com.belledor.common.android.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.callback.ArandaItemTouchHelperCallback;
import com.belledor.common.android.manager.PreferencesManager;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows launchable apps (and the home list's folders) from JSON strings, opens them on tap, offers
 * favorite and folder actions on long press and persists drag reordering.
 */
public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationViewHolder> implements View.OnClickListener, ArandaItemTouchHelperCallback.ItemTouchDelegate, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener {
    private static String TAG = "ApplicationAdapter";
    private List<String> applicationList;
    /**
     * Shared with the host; its keys are appName + ":" + packageName, the same key built in
     * onBindViewHolder and indexOf.
     */
    public Hashtable<String, ResolveInfo> applicationHash;
    private Context context;
    private PackageManager mPackageManager;
    private ApplicationAction delegate;
    /**
     * Chooses the popup menu shown on long press and where itemMove saves the reordered list.
     */
    private TYPE type;

    public ApplicationAdapter(Context context, List<String> applicationList, Hashtable<String, ResolveInfo> applicationHash, ApplicationAction delegate, TYPE type) {
        this.context = context;
        this.delegate = delegate;
        this.applicationList = applicationList;
        this.mPackageManager = context.getPackageManager();
        this.applicationHash = applicationHash;
        this.type = type;
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_item_recycler_view, parent, false);
        ApplicationViewHolder applicationViewHolder = new ApplicationViewHolder(v);
        v.setTag(applicationViewHolder);

        return applicationViewHolder;
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {

        try {
            ResolveInfo resolverInfo;

            String res = applicationList.get(position);
            JSONObject jsonObject = new JSONObject(res);

            // A folder entry of the home list shows its name and carries its own JSON as the tag,
            // so a tap opens it.
            if (jsonObject.has("folder")) {
                // Folders get no long-click listener, so the popup, which casts the tag to
                // ResolveInfo, is only opened from app rows.
                holder.itemView.setTag(res);
                holder.itemView.setOnClickListener(this);
                holder.itemView.setOnLongClickListener(null);
                holder.imgApplication.setImageResource(R.drawable.ic_home_folder);
                holder.txtApplication.setText(jsonObject.getString("folderName"));
                return;
            }
            // A key missing from the hash (an app no longer installed) yields null: the entry then
            // shows its stored name and does nothing on tap.
            resolverInfo = applicationHash.get(jsonObject.getString("appName") + ":" + jsonObject.getString("packageName"));
            if (resolverInfo == null) {
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                holder.imgApplication.setImageDrawable(null);
                holder.txtApplication.setText(jsonObject.getString("appName"));
                return;
            }

            holder.itemView.setTag(resolverInfo);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);

            holder.imgApplication.setImageDrawable(resolverInfo.loadIcon(this.mPackageManager));
            holder.txtApplication.setText(resolverInfo.loadLabel(this.mPackageManager));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return applicationList != null ? applicationList.size() : 0;
    }

    @Override
    public void onClick(View v) {

        // Folder rows carry their JSON string as the tag and app rows their ResolveInfo, so the
        // tag's type decides which delegate method is called.
        if (v.getTag() instanceof String) {
            delegate.openFolder((String) v.getTag());
            return;
        }
        ResolveInfo res = (ResolveInfo) v.getTag();
        delegate.openApplication(res);
    }

    @Override
    public boolean onLongClick(View v) {

        final ResolveInfo resolveInfo = (ResolveInfo) v.getTag();
        PopupMenu popup = new PopupMenu(context, v);

        // Only the full app list offers folder actions, built from the folder entries of that same
        // list.
        if (type == TYPE.APPS_ADAPTER) {
            popup.inflate(R.menu.menu_application);
            addFolderItems(popup.getMenu());
        } else if (type == TYPE.FAVORITE_APPS_ADAPTER) {
            popup.inflate(R.menu.menu_favorite_application);
        } else if (type == TYPE.APPS_FOLDER_ADAPTER) {
            popup.inflate(R.menu.menu_folder_application);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.add_to_start) {
                    delegate.addAppFavorite(resolveInfo);
                } else if (item.getItemId() == R.id.remove_shortcut) {
                    delegate.removeAppFavorite(resolveInfo);
                } else if (item.getItemId() == R.id.new_folder) {
                    // -1 asks moveToFolder for a new folder; the items of the move_to_folder group
                    // carry the target folder's list position as their id.
                    moveToFolder(resolveInfo, -1);
                } else if (item.getGroupId() == R.id.move_to_folder) {
                    moveToFolder(resolveInfo, item.getItemId());
                } else if (item.getItemId() == R.id.remove_from_folder) {
                    removeFromFolder(resolveInfo);
                } else if (item.getItemId() == R.id.uninstall_app) {
                    delegate.uninstallApp(resolveInfo.activityInfo.packageName);
                }
                return false;
            }
        });

        popup.show();

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }

    /**
     * One item "New folder", then one item per folder of the list, whose id is the folder's
     * position.
     */
    private void addFolderItems(Menu menu) {
        // Example: for the list [app, folder at 1, app, folder at 3], the menu gets "New folder"
        // and then two items in group move_to_folder, with ids 1 and 3.
        menu.add(Menu.NONE, R.id.new_folder, Menu.NONE, R.string.menu_new_folder);
        for (int i = 0; i < applicationList.size(); i++) {
            try {
                JSONObject entry = new JSONObject(applicationList.get(i));
                if (entry.has("folder")) {
                    menu.add(R.id.move_to_folder, i, Menu.NONE, context.getString(R.string.menu_move_to_folder, entry.getString("folderName")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position of the app entry shown with this ResolveInfo, or -1.
     */
    private int indexOf(ResolveInfo resolveInfo) {
        // Matches by reference (==) against the hash value, which works because the tag being
        // looked up came from the same hash; folder entries are skipped.
        for (int i = 0; i < applicationList.size(); i++) {
            try {
                JSONObject entry = new JSONObject(applicationList.get(i));
                if (!entry.has("folder") && applicationHash.get(entry.getString("appName") + ":" + entry.getString("packageName")) == resolveInfo) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Moves the app into the folder at folderIndex, or, with -1, into a new folder that takes the
     * app's place; then saves the home list.
     */
    private void moveToFolder(ResolveInfo resolveInfo, int folderIndex) {
        try {
            int appIndex = indexOf(resolveInfo);
            JSONObject app = new JSONObject(applicationList.get(appIndex));
            // A new folder replaces the app at the app's own position, so the list length does not
            // change.
            if (folderIndex < 0) {
                JSONObject folder = new JSONObject();
                // The current time in milliseconds serves as the folder's identifier.
                folder.put("folder", String.valueOf(System.currentTimeMillis()));
                folder.put("folderName", context.getString(R.string.folder_default_name));
                folder.put("appsFolder", new JSONArray().put(app));
                applicationList.set(appIndex, folder.toString());
            } else {
                JSONObject folder = new JSONObject(applicationList.get(folderIndex));
                folder.getJSONArray("appsFolder").put(app);
                // The folder is rewritten before the app is removed so that folderIndex still
                // points at it. Example: with the app at 1 and the folder at 3, set(3) updates the
                // folder and then remove(1) shifts it to 2. Removing first would make set(3)
                // overwrite the entry after the folder.
                applicationList.set(folderIndex, folder.toString());
                applicationList.remove(appIndex);
            }
            // The whole list is stored as the home list, and then every row is rebound.
            PreferencesManager.getInstance(context).setKeyHomeListApplication(applicationList.toString());
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the app out of this folder and gives the host the app and what is left of the folder.
     */
    private void removeFromFolder(ResolveInfo resolveInfo) {
        // Here applicationList holds one folder's apps.
        int position = indexOf(resolveInfo);
        String app = applicationList.remove(position);
        notifyItemRemoved(position);
        // Emptying the folder calls a separate delegate method with only the removed app;
        // otherwise the delegate also receives the remaining apps as a JSON array text.
        if (applicationList.isEmpty()) {
            delegate.addAppRemovedLastItemFromFolder(app);
        } else {
            delegate.addAppRemovedFromFolder(applicationList.toString(), app);
        }
    }

    public interface ApplicationAction {
        void openApplication(ResolveInfo resolveInfo);

        void addAppFavorite(ResolveInfo resolveInfo);

        void removeAppFavorite(ResolveInfo resolveInfo);

        void openFolder(String folder);

        void uninstallApp(String packageName);

        void addAppRemovedFromFolder(String folder, String app);

        void addAppRemovedLastItemFromFolder(String app);

        void moveAppFromFolder(String folder);
    }

    /**
     * onItemSelected sets a light grey background, and onItemClear resets it to 0, which is fully
     * transparent.
     */
    public static class ApplicationViewHolder extends RecyclerView.ViewHolder implements ArandaItemTouchHelperCallback.ItemTouchViewHolderDelegate {

        TextView txtApplication;
        ImageView imgApplication;

        public ApplicationViewHolder(View itemView) {

            super(itemView);

            this.txtApplication = (TextView) itemView.findViewById(R.id.txt_application);
            this.imgApplication = (ImageView) itemView.findViewById(R.id.img_application);
        }

        @Override
        public void onItemSelected() {

            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {

            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public boolean itemMove(int startPosition, int endPosition) {

        Log.d("prueba", "itemMove");
        // Moves the item by adjacent swaps so the items in between shift by one. Example: start 4
        // and end 1 swaps (4,3), (3,2) and (2,1), so the item lands at 1 and the old items 1 to 3
        // move to 2 to 4.
        if (startPosition > endPosition){
            for (int i = startPosition; i > endPosition; i--) {
                Collections.swap(applicationList, i, i - 1);
            }
        }else{
            for (int i = startPosition; i < endPosition; i++) {
                Collections.swap(applicationList, i, i + 1);
            }
        }

        // Each type saves to its own place: the home list, the favorites list, or the delegate for
        // a folder's contents.
        if (type == TYPE.APPS_ADAPTER) {
            PreferencesManager.getInstance(context).setKeyHomeListApplication(applicationList.toString());
        } else if (type == TYPE.FAVORITE_APPS_ADAPTER) {

            PreferencesManager.getInstance(context).setKeyFavoriteHomeListApplication(applicationList.toString());
        } else if (type == TYPE.APPS_FOLDER_ADAPTER) {
            delegate.moveAppFromFolder(applicationList.toString());
        }

        // Reports the same single move the swaps produced, so the RecyclerView animates the row
        // from start to end.
        notifyItemMoved(startPosition, endPosition);

        return true;
    }

    public enum TYPE {
        FAVORITE_APPS_ADAPTER,
        APPS_ADAPTER,
        APPS_FOLDER_ADAPTER
    }
}
