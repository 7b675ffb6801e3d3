/*
 * Base for support fragments whose subclasses must implement refresh.
 */
package com.mivevik.dearcar.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void refresh();
}
