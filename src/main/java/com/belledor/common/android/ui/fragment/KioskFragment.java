/*
 * Shows a grid of application package names for kiosk mode, built in onCreateView from a list and
 * two ResolveInfo values that the host must pass through the setters beforehand. The column count
 * and spacing are chosen once per view creation from the current orientation. addApplication later
 * appends a package to the same list and tells the adapter about the new row, so it only works
 * once the view exists.
 */
package com.belledor.common.android.ui.fragment;

import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.adapter.ApplicationKioskAdapter;
import com.belledor.common.android.util.SpacesItemDecoration;

import java.util.List;

public class KioskFragment extends Fragment {
    private RecyclerView gridApplications;
    private GridLayoutManager layoutManager;
    private List<String> applicationList;
    private ApplicationKioskAdapter applicationAdapter;

    private ResolveInfo resolveInfoCaller;
    private ResolveInfo resolveInfoCamera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kiosk, container, false);
        gridApplications = (RecyclerView) view.findViewById(R.id.gridApplications);
        SpacesItemDecoration spacesItemDecoration;
        // Landscape gets 6 columns with 10/10 spacing, portrait
        // 4 columns with 5/5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 6);
            spacesItemDecoration = new SpacesItemDecoration(10, 10);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 4);
            spacesItemDecoration = new SpacesItemDecoration(5, 5);
        }
        gridApplications.setLayoutManager(layoutManager);
        // The list and both ResolveInfo values are read here, once; setters called after this
        // point don't reach the adapter of the current view.
        applicationAdapter = new ApplicationKioskAdapter(getActivity(),applicationList,resolveInfoCaller,resolveInfoCamera);
        gridApplications.setAdapter(applicationAdapter);
        gridApplications.addItemDecoration(spacesItemDecoration);
        return view;
    }

    public void setApplicationList(List<String> payloadList) {
        this.applicationList = payloadList;
    }


    /**
     * Needs setApplicationList with a mutable list and a created view first, since both the list
     * and the adapter are used without null checks. A package already in the list is ignored;
     * otherwise it is appended and, for example, a 3-item list growing to 4 is reported as an
     * insertion at index 3.
     */
    public void addApplication(String packageNameApp) {
        if(!applicationList.contains(packageNameApp)){
            applicationList.add(packageNameApp);
            applicationAdapter.notifyItemInserted(applicationList.size()-1);
        }
    }

    public void setResolveInfoCaller(ResolveInfo resolveInfoCaller) {
        this.resolveInfoCaller = resolveInfoCaller;
    }

    public void setResolveInfoCamera(ResolveInfo resolveInfoCamera) {
        this.resolveInfoCamera = resolveInfoCamera;
    }
}
