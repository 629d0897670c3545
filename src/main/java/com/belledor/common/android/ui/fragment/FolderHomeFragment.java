/*
 * Shows one folder's apps, parsed from a JSON string with the keys folder, folderName and
 * appsFolder, in a four-column grid that has an ItemTouchHelper attached. setFolder,
 * setApplicationHash and setIndex must be called before the view is created, because onCreateView
 * parses the folder and hands the map to the adapter. Only folder and index are written to saved
 * state. The adapter reports user actions through ApplicationAction; this fragment forwards them
 * to the host activity, which must implement OnFolderHomeFragmentInteractionListener. After a
 * rename or a change to the app list, the fragment rewrites its folder JSON and sends the result
 * to the host together with index.
 */
package com.belledor.common.android.ui.fragment;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.adapter.ApplicationAdapter;
import com.belledor.common.android.callback.ArandaItemTouchHelperCallback;
import com.belledor.common.android.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderHomeFragment extends Fragment implements ApplicationAdapter.ApplicationAction, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. Every forwarding callback below goes through it.
     */
    private OnFolderHomeFragmentInteractionListener mListener;

    /**
     * One entry per element of the appsFolder array, each kept as that app object's JSON text.
     */
    private List<String> applicationList;
    private ApplicationAdapter applicationAdapter;
    private TextView folderTitleTxt;
    private ImageView imgEdit;
    private EditText folderEditTitle;
    private Button okFolderEditBtn;
    private RecyclerView appsFolder;
    private GridLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The folder's full JSON object as text. A rename replaces folderName, and an app change
     * replaces appsFolder. The host always receives this whole string.
     */
    private String folder;
    public Hashtable<String, ResolveInfo> applicationHash;
    private String folderId;
    private String folderName;
    /**
     * Defaults to 0 unless setIndex is called or it is restored in onCreate. It is sent back with
     * every change so the host can tell which folder changed.
     */
    private int index;

    // Required empty public constructor
    public FolderHomeFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FolderHomeFragment.
     */
    public static FolderHomeFragment newInstance() {
        // No arguments bundle is attached; the caller supplies data through the setters instead.
        FolderHomeFragment fragment = new FolderHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates with the empty constructor gets its folder back here.
        if (savedInstanceState != null) {
            folder = savedInstanceState.getString("folder");
            index = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("folder", folder);
        outState.putInt("index", index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_folder_home, container, false);

        // Runs first because hideEditTittle and setData use the views it looks up.
        linkView(v);
        // The fragment starts in display mode: the title and edit icon are shown, and the edit
        // field and OK button are hidden.
        hideEditTittle();
        // setFolder must be called before the view is created (or the folder restored in
        // onCreate), because this parses the folder JSON.
        proccessData();
        setData();

        return v;
    }

    /**
     * Method for link view components
     */
    private void linkView(View v)
    {
        folderTitleTxt  = (TextView) v.findViewById(R.id.folderTitleTxt);
        imgEdit =  (ImageView) v.findViewById(R.id.imgEdit);
        folderEditTitle  = (EditText) v.findViewById(R.id.folderEditTitle);
        okFolderEditBtn = (Button) v.findViewById(R.id.okFolderEditBtn);
        appsFolder  =  (RecyclerView) v.findViewById(R.id.appsFolder);
        imgEdit.setOnClickListener(this);
        okFolderEditBtn.setOnClickListener(this);
    }

    private void hideEditTittle() {
        folderEditTitle.setVisibility(View.GONE);
        okFolderEditBtn.setVisibility(View.GONE);
    }

    private void proccessData() {
        try {
            Log.i("folder",folder);
            // The list is rebuilt on every parse, so re-creating the view does not duplicate apps.
            applicationList = new ArrayList<>();
            JSONObject jsonFolder = new JSONObject(folder);

            // getString and getJSONArray throw when a key is missing. The catch then leaves the
            // later fields unset; for example, without appsFolder the name is set but the list
            // stays empty.
            folderId = jsonFolder.getString("folder");
            folderName = jsonFolder.getString("folderName");

            JSONArray apps = jsonFolder.getJSONArray("appsFolder");
            for(int i=0; i< apps.length(); i++){
                applicationList.add(apps.getJSONObject(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setData() {
        folderTitleTxt.setText(folderName);
        // Four columns per row.
        layoutManager = new GridLayoutManager(getContext(), 4);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(5, 5);
        appsFolder.setLayoutManager(layoutManager);
        applicationAdapter = new ApplicationAdapter(getContext(), applicationList, applicationHash, this, ApplicationAdapter.TYPE.APPS_FOLDER_ADAPTER);
        appsFolder.setAdapter(applicationAdapter);
        appsFolder.addItemDecoration(spacesItemDecoration);

        // The callback is built around the same adapter that backs the grid, so touch gestures act
        // on that adapter.
        ItemTouchHelper.Callback callback = new ArandaItemTouchHelperCallback(applicationAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(appsFolder);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails immediately, not at the first
        // callback.
        if (context instanceof FolderHomeFragment.OnFolderHomeFragmentInteractionListener) {
            mListener = (FolderHomeFragment.OnFolderHomeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // The edit icon swaps display mode for edit mode and prefills the field with the current
        // name.
        if(view.getId() == R.id.imgEdit){
            folderTitleTxt.setVisibility(View.GONE);
            imgEdit.setVisibility(View.GONE);
            folderEditTitle.setVisibility(View.VISIBLE);
            okFolderEditBtn.setVisibility(View.VISIBLE);
            folderEditTitle.setText(folderName);
        } else if (view.getId() == R.id.okFolderEditBtn) {
            String newFolderName = folderEditTitle.getText().toString();
            hideKeyBoard(folderEditTitle);

            // Only a different name is stored and reported. Confirming "Work" unchanged skips the
            // JSON rewrite and the callback, and only returns to display mode.
            if (!folderName.equals(newFolderName)) {
                try{
                    folderName = newFolderName;
                    folderTitleTxt.setText(folderName);
                    // The current JSON is reparsed and only folderName is replaced, so the folder
                    // id and app list carry over into what the host receives.
                    JSONObject jsonObject = new JSONObject(folder);
                    jsonObject.put("folderName", folderName);
                    folder = jsonObject.toString();
                    mListener.folderNameChanged(folder, index);
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
            // Display mode is restored whether or not the name changed.
            folderEditTitle.setVisibility(View.GONE);
            okFolderEditBtn.setVisibility(View.GONE);
            folderTitleTxt.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be set before onCreateView, which parses it. It is kept across re-creation through
     * onSaveInstanceState.
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setApplicationHash(Hashtable<String, ResolveInfo> applicationHash) {
        this.applicationHash = applicationHash;
    }

    @Override
    public void openApplication(ResolveInfo r) {
        mListener.openAppFromFolder(r);
    }

    @Override
    public void addAppFavorite(ResolveInfo r) {
        mListener.addAppFavoriteFromFolder(r);
    }

    /**
     * Inside a folder, removing a favorite and opening a folder do nothing.
     */
    @Override
    public void removeAppFavorite(ResolveInfo r) {
    }

    @Override
    public void openFolder(String folder) {
    }

    @Override
    public void uninstallApp(String packageName) {
        mListener.uninstallAppFromFolder(packageName);
    }

    /**
     * Here the folder parameter is the JSON array text of the folder's remaining apps, not a whole
     * folder object. It replaces appsFolder in the stored field, which is reached through
     * this.folder because the parameter shadows it.
     */
    @Override
    public void addAppRemovedFromFolder(String folder, String app) {
        try {
            JSONObject jsonObject = new JSONObject(this.folder);
            JSONArray jsonArray = new JSONArray(folder);
            jsonObject.put("appsFolder", jsonArray);
            this.folder = jsonObject.toString();
            // The host receives the removed app, the updated folder JSON and this folder's index.
            mListener.addAppRemovedFromFolder(app, this.folder, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addAppRemovedLastItemFromFolder(String app) {
        mListener.addAppRemovedLastItemFromFolder(app, index);
    }

    @Override
    public void moveAppFromFolder(String folder) {
        // Applies the same appsFolder replacement as a removal, but reports only the updated
        // folder and index, with no app.
        try {
            JSONObject jsonObject = new JSONObject(this.folder);
            JSONArray jsonArray = new JSONArray(folder);
            jsonObject.put("appsFolder", jsonArray);
            this.folder = jsonObject.toString();
            mListener.appMovedFromFolder(this.folder, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnFolderHomeFragmentInteractionListener {
        void openAppFromFolder(ResolveInfo r);
        void addAppFavoriteFromFolder(ResolveInfo r);
        void uninstallAppFromFolder(String packageName);
        void addAppRemovedLastItemFromFolder(String app, int index);
        void appMovedFromFolder(String folder, int index);
        void folderNameChanged(String folder, int index);
        void addAppRemovedFromFolder(String app, String folder, int index);
    }

    private void hideKeyBoard(EditText editText) {
        // Uses getActivity, so it works only while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
