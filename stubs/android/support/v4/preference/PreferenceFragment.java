// Stand-in for android.support.v4.preference.PreferenceFragment (a support-v4 Fragment showing platform
// preferences; that library is not served by any registry), a small working replacement: inflates the
// preference XML with the platform PreferenceManager and shows the PreferenceScreen in a ListView.
// PreferenceManager's constructor and inflate method are hidden API, so they are called through
// reflection.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    /** Adds the preferences of the XML resource to this fragment's screen. */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), preferencesResId, mPreferenceScreen);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate the preferences", e);
        }
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    private void bindPreferences() {
        if (mList != null && mPreferenceScreen != null)
            mPreferenceScreen.bind(mList);
    }
}
