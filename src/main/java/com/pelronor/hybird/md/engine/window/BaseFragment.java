package com.pelronor.hybird.md.engine.window;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment of the windows: keeps the hosting MDActivity, set when attached.
 */
public abstract class BaseFragment extends Fragment {
    protected MDActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is an MDActivity; activity stays null until
        // attached.
        this.activity = (MDActivity)context;
    }
}
