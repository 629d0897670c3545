/*
 * Shows a list of package names as app rows. The entries "caller" and "camera" take their icon and
 * label from the two ResolveInfos given to the constructor instead of a package lookup. Each row's
 * tag is its position. A tap sends a broadcast with action "kioskReceiver", type "openApp" and the
 * list entry under "packageApp", so "caller" and "camera" are sent as those words rather than as
 * package names. Opening the app is left to whatever receiver handles that broadcast.
 */
package com.belledor.common.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;

import java.util.List;

public class ApplicationKioskAdapter extends RecyclerView.Adapter<ApplicationKioskAdapter.ApplicationViewHolder> implements View.OnClickListener {

    private static String TAG = "ApplicationKioskAdapter";

    private List<String> applicationList;
    private Context context;
    private PackageManager mPackageManager;

    private ResolveInfo resolveInfoCaller;
    private ResolveInfo resolveInfoCamera;

    public ApplicationKioskAdapter(Context context, List<String> applicationList, ResolveInfo resolveInfoCaller, ResolveInfo resolveInfoCamera) {

        this.context = context;
        this.applicationList = applicationList;
        this.mPackageManager = context.getPackageManager();
        this.resolveInfoCaller = resolveInfoCaller;
        this.resolveInfoCamera = resolveInfoCamera;
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_kiosk_item_recycler_view, parent, false);
        ApplicationViewHolder applicationViewHolder = new ApplicationViewHolder(v);
        v.setTag(applicationViewHolder);

        return applicationViewHolder;
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {

        // The position is boxed into an Integer tag; onClick turns it back with toString and
        // parseInt.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        String appPackageName = applicationList.get(position);
        // The special entries are matched exactly and case-sensitively before any package lookup.
        if(appPackageName.equals("caller")) {

            // With a null ResolveInfo, the row's icon and label are not set, but a tap on it still
            // sends the broadcast.
            if (resolveInfoCaller != null) {
                holder.imgApplication.setImageDrawable(resolveInfoCaller.loadIcon(this.mPackageManager));
                holder.txtApplication.setText(resolveInfoCaller.loadLabel(this.mPackageManager));
            }
        } else if(appPackageName.equals("camera")){

            if (resolveInfoCamera != null) {
                holder.imgApplication.setImageDrawable(resolveInfoCamera.loadIcon(this.mPackageManager));
                holder.txtApplication.setText(resolveInfoCamera.loadLabel(this.mPackageManager));
            }
        } else {

            ApplicationInfo applicationInfo = null;
            try {
                // Flag 0 requests no extra metadata, since only the icon and label are read.
                applicationInfo = this.mPackageManager.getApplicationInfo(appPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Package not installed: leave the item unbound
                Log.e(TAG, "Fail to retrieve application info for the entry: " + position, e);
                return;
            }

            holder.imgApplication.setImageDrawable(applicationInfo.loadIcon(this.mPackageManager));
            holder.txtApplication.setText(applicationInfo.loadLabel(this.mPackageManager));
        }
    }

    @Override
    public int getItemCount() {

        return applicationList != null ? applicationList.size() : 0;
    }

    @Override
    public void onClick(View v) {

        // Uses the position stored at bind time, not the holder's current adapter position.
        int position = Integer.parseInt(v.getTag().toString());

        Intent brIntent = new Intent("kioskReceiver");
        brIntent.putExtra("type", "openApp");
        brIntent.putExtra("packageApp", applicationList.get(position));
        context.sendBroadcast(brIntent);
    }

    public static class ApplicationViewHolder extends RecyclerView.ViewHolder {

        TextView txtApplication;
        ImageView imgApplication;

        public ApplicationViewHolder(View itemView) {

            super(itemView);

            this.txtApplication = (TextView) itemView.findViewById(R.id.txt_application);
            this.imgApplication = (ImageView) itemView.findViewById(R.id.img_application);
        }
    }
}
