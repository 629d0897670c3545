/*
 * Supplies three enrollment pages to a view pager in order: login at position 0, terms of service
 * at 1 and a loading page at 2. Each page is created with its own position.
 */
package com.belledor.common.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belledor.common.android.ui.fragment.EnrollLoadingFragment;
import com.belledor.common.android.ui.fragment.LoginFragment;
import com.belledor.common.android.ui.fragment.TOSFragment;

public class EnrollmentFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Instantiates a new EnrollmentFragmentAdapter object.
     *
     * @param fm the fragment manager
     */
    public EnrollmentFragmentAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Any position beyond 2 would yield null; because getCount returns 3, the pager does not
        // request those positions.
        Fragment fragment = null;

        switch (position) {

            case 0: {
                fragment = LoginFragment.getInstance(position);
                break;
            }
            case 1: {
                fragment = TOSFragment.getInstance(position);
                break;
            }
            case 2: {
                fragment = EnrollLoadingFragment.getInstance(position);
                break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {

        return 3;
    }
}
