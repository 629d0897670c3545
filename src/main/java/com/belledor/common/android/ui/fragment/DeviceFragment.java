/*
 * Shows device, app and policy details in a sliding panel screen, titled from a list entry whose
 * index comes in the arguments. Static details are filled once in onActivityCreated; install date,
 * last report and policy name are refilled in onResume and on each UpdateHomeScreenEvent. The
 * fragment listens on the event bus only between onResume and onPause. Panel state changes switch
 * the header style, and the summaries are reloaded each time the panel opens.
 */
package com.belledor.common.android.ui.fragment;

import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PolicySummaryManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.manager.RuleSetSummaryManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateHomeScreenEvent;
import com.belledor.common.android.ui.activity.MainActivity;
import com.belledor.common.android.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

/**
 * All view lookups go through getView(), so the methods that touch views must run after
 * onCreateView has returned a layout.
 */
public class DeviceFragment extends Fragment {

    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device, container, false);
        // The index stored by getInstance picks the entry in array_titles; a missing argument
        // bundle would fail here.
        int i = getArguments().getInt(MainActivity.ARG_ITEM_NUMBER);
        String title = getResources().getStringArray(R.array.array_titles)[i];
        getActivity().setTitle(title);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null || isAdded()) {
            ((TextView) getView().findViewById(R.id.AppInfo)).setText(ApplicationInfo());
            ((TextView) getView().findViewById(R.id.AppServer)).setText(ApplicationServer());
            ((TextView) getView().findViewById(R.id.deviceId)).setText(DeviceId());

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            // Example: at density 3, 350dp is 1050px; on a 1920px-high display with a 168px action
            // bar, 1752px is left, so the panel keeps its layout height.
            float masterSlidingUpPanelHeightSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
            // The theme's actionBarSize is read in pixels, with 0 as the default when it is
            // absent; the TypedArray must be recycled once read.
            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            float actionBarHeightSizePx = mActionBarSize;
            // Example: a 480px-high display at density 1.5 gives 525px for 350dp; with an 84px
            // action bar only 396px is left, so the panel height is cut to 396px to fit below the
            // bar.
            if (height - actionBarHeightSizePx < masterSlidingUpPanelHeightSizePx) {
                View masterSlidingUpPanel = getView().findViewById(R.id.master_sliding_up_panel);
                masterSlidingUpPanel.getLayoutParams().height = (int) (height - actionBarHeightSizePx);
            }
            // get Reference to SlidingUpPanelLayout
            mSlidingUpPanelLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);

            // An anchor point of 0 keeps the panel from resting part-way between collapsed and
            // expanded.
            mSlidingUpPanelLayout.setAnchorPoint(0f);

            // Set panel slide listener for changing views visibility
            mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // ANCHORED counts as open; any other state, such as dragging, leaves the
                    // header style as it was.
                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) onPanelExpanded(view);
                    else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) onPanelCollapsed(view);
                    else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) onPanelAnchored(view);
                }

                public void onPanelExpanded(View view) {
                    changeStyleInPanelUp(true);
                }

                public void onPanelCollapsed(View view) {
                    changeStyleInPanelUp(false);
                }

                public void onPanelAnchored(View view) {
                    changeStyleInPanelUp(true);
                }
            });
            // Opens the panel at start; set after the listener, which is told of the change at once.
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            // Fills the summaries at once, so they are shown even if no state change reaches the
            // listener.
            displayResume();
        }
    }

    public void onResume(){
        ((TextView) getView().findViewById(R.id.installedDate)).setText(installedDate());
        ((TextView) getView().findViewById(R.id.lastReport)).setText(lastReport());
        ((TextView) getView().findViewById(R.id.policyName)).setText(policyName());
        // Registering here and unregistering in onPause means events are only delivered while the
        // fragment is resumed and its views exist.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Stores the item number for onCreateView, where it selects the title shown in the activity.
     */
    public static DeviceFragment getInstance(int i) {
        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_ITEM_NUMBER, i);
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private String DeviceId(){
        return Util.getImeiDevice(getActivity());
    }

    private String ApplicationInfo(){
        return Util.getApplicationName(getActivity()) + " " + Util.getVersionApp(getActivity());
    }

    private String ApplicationServer(){
        // String concatenation turns whatever the preferences return into text, so a null value
        // shows as the word null.
        return ""+ PreferencesManager.getInstance(getActivity()).getUrlServer();
    }

    private String installedDate(){
        return PreferencesManager.getInstance(getActivity()).getInstallationDate();
    }

    private String lastReport(){
        return PreferencesManager.getInstance(getActivity()).getLastReportDate();
    }

    private String policyName(){
        return PolicySummaryManager.getInstance(getActivity()).policyName();
    }

    /**
     * One switch drives the open and closed looks: header colour and text, which separator shows,
     * and the slide-down image. The scroll view is reset to the top in both cases.
     */
    private void changeStyleInPanelUp(boolean panelOpen){
        ((TextView) getView().findViewById(R.id.name)).setTextColor(panelOpen ? getResources().getColor(R.color.background_drawer) : getResources().getColor(R.color.general_text));
        ((TextView) getView().findViewById(R.id.name)).setText(panelOpen ? getString(R.string.title_policy) : getString(R.string.view_policy));
        getView().findViewById(R.id.separator1).setVisibility(panelOpen ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.separator2).setVisibility(panelOpen ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.imageSlideDownPanel).setVisibility(panelOpen ? View.VISIBLE : View.GONE);
        // Summaries are reloaded only when opening, so an opened panel reflects the current policy
        // and rule set.
        if (panelOpen) {
            displayResume();
        }
        ((ScrollView) getView().findViewById(R.id.policy_detail_scrollview)).scrollTo(0, 0);
    }

    private void displayResume(){
        PolicySummaryManager.Summary summary = PolicySummaryManager.getInstance(getActivity()).obtainResumePolicy();

        ((TextView) getView().findViewById(R.id.PolicyPaneText)).setText(summary.getTitle());
        ((TextView) getView().findViewById(R.id.PolicyResume)).setText(summary.getSummary());

        // A null rule-set summary means there is nothing to show, so the whole rule-set block is
        // hidden rather than left with stale text.
        RuleSetSummaryManager.Summary rulesSummary = RuleSetSummaryManager.getInstance(getActivity()).getRuleSetSummary();
        getView().findViewById(R.id.RuleSetLinearLayoutPanel).setVisibility(rulesSummary == null ? View.GONE : View.VISIBLE);
        if (rulesSummary != null) {
            ((TextView) getView().findViewById(R.id.RuleSetPaneText)).setText(rulesSummary.getTitle());
            ((TextView) getView().findViewById(R.id.RuleSetResume)).setText(rulesSummary.getSummary(getActivity()));
        }
    }

    @Subscribe
    public void onUpdateHomeScreenEvent(UpdateHomeScreenEvent event) {
        // Otto calls subscribers on the posting thread, so the view updates are handed to the UI
        // thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // By the time the runnable runs the view may already be destroyed, so the refresh
                // is skipped when getView() is null.
                if(getView()!=null) {
                    ((TextView) getView().findViewById(R.id.installedDate)).setText(installedDate());
                    ((TextView) getView().findViewById(R.id.lastReport)).setText(lastReport());
                    ((TextView) getView().findViewById(R.id.policyName)).setText(policyName());
                    displayResume();
                }
            }
        };
        getActivity().runOnUiThread(r);
    }
}
