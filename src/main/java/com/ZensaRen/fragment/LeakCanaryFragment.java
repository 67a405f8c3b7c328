/*
 * A plain support Fragment whose onDestroy just defers to its superclass.
 */
package com.ZensaRen.fragment;

import android.support.v4.app.Fragment;

public class LeakCanaryFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
