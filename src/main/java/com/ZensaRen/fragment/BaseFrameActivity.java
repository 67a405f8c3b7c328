package com.ZensaRen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.ZensaRen.utils.exit_app.BBSActivityStack;

import java.util.List;

/**
 * Every activity of this type is kept in BBSActivityStack from onCreate until onDestroy.
 */
public class BaseFrameActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BBSActivityStack.getInstance().addActivity(BaseFrameActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BBSActivityStack.getInstance().removeActivity(BaseFrameActivity.this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        // The support library puts the starting fragment's index plus one in the upper 16 bits and
        // the fragment's own request code in the lower 16. For example, 0x00020005 gives index 1
        // and code 5.
        int index = requestCode >> 16;
        // super is never called, so results are delivered only from here. A zero upper half, where
        // the activity itself made the request, is dropped.
        if (index != 0) {
            index--;
            if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
                Log.w(TAG, "Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }
            // The index counts only the top-level fragments of this activity's manager.
            Fragment frag = fm.getFragments().get(index);
            if (frag == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
            return;
        }
    }

    // 将结果分发给Fragment及其所有子Fragment
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // Every level masks the code again, so the fragment and all its children each see the same
        // lower 16 bits.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }
}
