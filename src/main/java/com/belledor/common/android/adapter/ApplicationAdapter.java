package com.belledor.common.android.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows launchable apps from JSON strings, opens them on tap, offers favorite actions on long
 * press and persists drag reordering.
 */
public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationViewHolder> implements View.OnClickListener, ArandaItemTouchHelperCallback.ItemTouchDelegate, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener {
    private static String TAG = "ApplicationAdapter";
    private List<String> applicationList;
    /**
     * Keys have the form "appName:packageName", matching the fields of each JSON entry in
     * applicationList.
     */
    public Hashtable<String, ResolveInfo> applicationHash;
    private Context context;
    private PackageManager mPackageManager;
    private ApplicationAction delegate;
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
            // A key missing from the hash yields null, and the icon call below then throws because
            // only JSONException is caught.
            ResolveInfo resHash = applicationHash.get(jsonObject.getString("appName") + ":" + jsonObject.getString("packageName"));

            resolverInfo = resHash;

            // The ResolveInfo stored as the tag is what onClick and onLongClick read back.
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

        ResolveInfo res = (ResolveInfo) v.getTag();
        delegate.openApplication(res);
    }

    @Override
    public boolean onLongClick(View v) {

        final ResolveInfo resHash = (ResolveInfo) v.getTag();
        PopupMenu popup = new PopupMenu(context, v);

        // The menu depends on which list this adapter backs; a null type leaves the popup empty.
        if (type == TYPE.APPS_ADAPTER) {
            popup.inflate(R.menu.menu_application);
        } else if (type == TYPE.FAVORITE_APPS_ADAPTER) {
            popup.inflate(R.menu.menu_favorite_application);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.add_to_start) {
                    delegate.addAppFavorite(resHash);
                } else if (item.getItemId() == R.id.remove_shortcut) {
                    delegate.removeAppFavorite(resHash);
                }
                // Returning false leaves the event unconsumed after the delegate has run.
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

    public interface ApplicationAction {
        void openApplication(ResolveInfo resolveInfo);

        void addAppFavorite(ResolveInfo resolveInfo);

        void removeAppFavorite(ResolveInfo resolveInfo);
    }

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

    /**
     * Moves the dragged item by adjacent swaps so every item in between shifts one place, e.g.
     * moving 4 to 1 swaps (4,3), (3,2), (2,1).
     */
    @Override
    public boolean itemMove(int startPosition, int endPosition) {

        Log.d("prueba", "itemMove");
        if (startPosition > endPosition){
            for (int i = startPosition; i > endPosition; i--) {
                Collections.swap(applicationList, i, i - 1);
            }
        }else{
            for (int i = startPosition; i < endPosition; i++) {
                Collections.swap(applicationList, i, i + 1);
            }
        }

        // Saves the new order as List.toString(), meaning the JSON entries joined by ", " inside
        // square brackets.
        if (type == TYPE.APPS_ADAPTER) {
            PreferencesManager.getInstance(context).setKeyHomeListApplication(applicationList.toString());
        } else if (type == TYPE.FAVORITE_APPS_ADAPTER) {

            PreferencesManager.getInstance(context).setKeyFavoriteHomeListApplication(applicationList.toString());
        }

        // Notified after the list and preferences are updated so the view matches the stored
        // order.
        notifyItemMoved(startPosition, endPosition);

        return true;
    }

    public enum TYPE {
        FAVORITE_APPS_ADAPTER,
        APPS_ADAPTER
    }
}
