/*
 * Common superclass that gives each page fragment a log tag and its host Activity as a Context.
 */
package com.weather.spt.common;

import android.app.Fragment;
import android.content.Context;

/**
 * Base of the weather page fragments (framework fragments, as the pager adapter needs).
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Returns getActivity(), which is null while the fragment is not attached.
     */
    public Context getFragmentContext() {
        return getActivity();
    }
}
