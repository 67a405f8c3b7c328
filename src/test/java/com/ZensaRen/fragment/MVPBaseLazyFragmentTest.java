package com.ZensaRen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MVPBaseLazyFragmentTest {

    /** The smallest page in the pattern of WeeklyChallengeFragment (which needs its layouts). */
    public static class LazyPage extends MVPBaseLazyFragment<ViewInterface, LazyPage.PagePresenter> implements ViewInterface {
        boolean isPrepared;
        boolean mHasLoadedOnce;
        int loads;

        static class PagePresenter extends BasePresenter<ViewInterface> {
            PagePresenter(ViewInterface view) {
                super(view);
            }

            void loadThemeList() {
                fetchDataFinished("page 1", 200);
            }
        }

        @Override
        protected PagePresenter createPresenter() {
            return new PagePresenter(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            isPrepared = true;
            lazyLoad();
            return new View(getActivity());
        }

        @Override
        protected void lazyLoad() {
            if (!isPrepared || !isVisible || mHasLoadedOnce) {
                return;
            }
            mPresenter.loadThemeList();
        }

        @Override
        public void fetchDataFinished(Object result, int what) {
            loads++;
            mHasLoadedOnce = true;
        }

        @Override
        public void fetchDataFailure(int what) {
        }
    }

    @Test
    public void pageLoadsOnceWhenItBecomesVisibleAndNotBefore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment[] pages = {new Fragment(), new Fragment(), new LazyPage()};
        LazyPage page = (LazyPage) pages[2];
        // As HomePageFragment holds it: the third page of a ViewPager that keeps all three alive.
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });
        shadowOf(getMainLooper()).idle();
        assertTrue(page.isPrepared);
        assertEquals(0, page.loads);

        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, page.loads);

        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, page.loads);
    }
}
