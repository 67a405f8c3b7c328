/*
 * Base activity for fragment screens. It registers itself in BBSActivityStack from onCreate to
 * onDestroy. It sends activity results started by a fragment back to that fragment and its child
 * fragments. It switches the visible fragment in a container by hiding and showing fragments.
 */
package com.ZensaRen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ZensaRen.utils.exit_app.BBSActivityStack;

import java.util.List;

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


    /**
     * The fragment whose startActivityForResult ran last; its result is delivered to it below.
     */
    private Fragment mResultFragment;

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        // Only the latest fragment is kept, so a result that arrives after another fragment has
        // started an activity goes to that later fragment.
        mResultFragment = fragment;
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support library puts a request number plus one in the upper 16 bits (nonzero when a
        // fragment started the request) and the fragment's own request code in the lower 16.
        int index = requestCode >> 16;
        // Results with zero in the upper bits are not handled here. For example 0x00010005 gives
        // index 1, and the fragment receives request code 5.
        if (index != 0) {
            Fragment frag = mResultFragment;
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
        // The same full requestCode is passed down the tree, and each fragment masks it here.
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

    private Fragment mShownFragment;//showFragment 当前显示的一页

    /**
     * 在 containerViewId 里显示 fragment: 第一次时加入, 之后只 show, 同时隐藏当前显示的一页。
     * 各页的 onHiddenChanged 依赖这种切换方式。
     */
    protected void showFragment(int containerViewId, Fragment fragment) {
        if (mShownFragment == fragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mShownFragment != null) {
            transaction.hide(mShownFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerViewId, fragment);
        }
        // commit is asynchronous and must run before the activity saves its state. mShownFragment
        // is updated at once, so a second call made before the commit runs already compares
        // against the new page.
        transaction.commit();
        mShownFragment = fragment;
    }
}
