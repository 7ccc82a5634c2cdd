/*
 * Stand-in for the live-video SDK's fragment base (no registry serves the SDK): the fragment's
 * view, lookups in it, and a main-thread handler.
 */
package com.easefun.polyv.livecommon.ui.window;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

public class PLVBaseFragment extends Fragment {

    protected View view;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected View findViewById(int id) {
        return view.findViewById(id);
    }
}
