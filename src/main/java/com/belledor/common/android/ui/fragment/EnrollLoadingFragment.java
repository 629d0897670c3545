/*
 * Shows the splash layout as a loading screen during enrollment, with its text view made visible,
 * and releases the image bitmap when the view is torn down.
 */
package com.belledor.common.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.ui.activity.MainActivity;

public class EnrollLoadingFragment extends Fragment {
    private View mRootView;

    /**
     * The item number is stored in the arguments in the same way other drawer fragments receive
     * it.
     */
    public static EnrollLoadingFragment getInstance(int i) {
        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_ITEM_NUMBER, i);
        EnrollLoadingFragment fragment = new EnrollLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.activity_splash, container,	false);
        // The splash layout's text view is turned visible here so the loading screen shows its
        // text.
        mRootView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        ((ImageView) mRootView.findViewById(R.id.imageView)).setImageBitmap(null);
        // The image is cleared first, so the bitmap is dropped before the view is torn down.
        super.onDestroyView();
        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // itself lives on.
        mRootView=null;

    }

}
