/*
 * Hosts three pages, HotTipsFragment, SendTipFragment and WeeklyChallengeFragment, in a ViewPager
 * with three tab labels and an underline one third of the screen wide. Swipes move the underline
 * by changing its left margin in onPageScrolled, onPageSelected recolors the labels, and tab
 * clicks jump the pager; all three share currentIndex. When the fragment is shown again it posts a
 * sticky FirstEventBus carrying the stored login flag. Permission results are passed on to the
 * child fragments.
 */
package com.ZensaRen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZensaRen.EventBus.FirstEventBus;
import com.ZensaRen.R;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomePageFragment extends LeakCanaryFragment implements View.OnClickListener {

    private ViewPager mViewPager;
    private TextView tvLeftTop;
    private TextView tvCenterTop;
    private TextView tvRightTop;
    private ImageView ivUnderline;
    /**
     * Integer third of the screen width in pixels: 1080 gives 360, and 1081 also gives 360. It is
     * both the underline width and the step between tab positions.
     */
    private int mScreen1_3;//屏幕宽度的1/3
    private FragmentPagerAdapter mAdapter;
    /**
     * Taken from the underline before its width is set, so it is the same params object the
     * underline holds. onPageScrolled changes its leftMargin and reapplies it.
     */
    private LinearLayout.LayoutParams layoutParams;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page index of the selected tab. onPageSelected and onClick write it, and onPageScrolled uses
     * it to choose a margin formula.
     */
    private int currentIndex = 0;//当前页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homePage = inflater.inflate(R.layout.fragment_home_page, container, false);
        initTopView(homePage);//初始化最上边的tab部分
        // Needs ivUnderline from initTopView. The cast holds only if the underline's parent is a
        // LinearLayout.
        layoutParams = (LinearLayout.LayoutParams) ivUnderline.getLayoutParams();
        initUnderlineWidth(homePage);//初始化tab下面的小条
        initViewPager(homePage);//初始化ViewPager

        tvLeftTop.setTextColor(getResources().getColor(R.color.blue3));//默认为选中：“热门帖子”
        return homePage;
    }

    /**
     * 初始化最上边的三个tab
     *
     * @param view
     */
    private void initTopView(View view) {
        tvLeftTop = (TextView) view.findViewById(R.id.tv_left_top_home_page);
        tvLeftTop.setOnClickListener(this);
        tvCenterTop = (TextView) view.findViewById(R.id.tv_center_top_home_page);
        tvCenterTop.setOnClickListener(this);
        tvRightTop = (TextView) view.findViewById(R.id.tv_right_top_home_page);
        tvRightTop.setOnClickListener(this);

        ivUnderline = (ImageView) view.findViewById(R.id.iv_underline_home_page);
    }

    /**
     * 初始化tab下面的小条
     *
     * @param view
     */
    private void initUnderlineWidth(View view) {
        //获取屏幕宽度
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mScreen1_3 = outMetrics.widthPixels / 3;
        //设置滑动小条的宽度
        ViewGroup.LayoutParams lp = ivUnderline.getLayoutParams();
        lp.width = mScreen1_3;
        ivUnderline.setLayoutParams(lp);
    }

    /**
     * 初始化viewpager的事件：
     * 1.设置页面对应的fragment
     * 2.设置viewpager对应的适配器
     * 3.在切换页面时实现tab和小滑条的切换
     *
     * @param view
     */
    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_home_page);

        HotTipsFragment mHotTipsFragment = new HotTipsFragment();
        SendTipFragment mSendTipFragment = new SendTipFragment();
        WeeklyChallengeFragment mWeeklyChallengeFragment = new WeeklyChallengeFragment();

        fragments.add(mHotTipsFragment);
        fragments.add(mSendTipFragment);
        fragments.add(mWeeklyChallengeFragment);

        // A limit of 2 pages on each side of the current one covers all three pages, so none of
        // them is detached while switching.
        mViewPager.setOffscreenPageLimit(2);

        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {//嵌套的fragment使用getChildFragmentManager
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentIndex);
        mAdapter.notifyDataSetChanged();
        //mViewPager页面切换监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // lp is read from the view, which holds the same object as layoutParams, so the
                // margin set through lp is applied by the setLayoutParams call below.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivUnderline.getLayoutParams();
                // With a 1080-pixel screen (third 360): from page 0 a half swipe (position 0,
                // offset 0.5) gives 180. From page 1, dragging back to 0 at offset 0.75 gives 360
                // − 90 = 270, and swiping toward page 2 at offset 0.5 gives 540. On page 2,
                // dragging back holds 720. Any other index/position pair keeps the last margin.
                if (currentIndex == 0 && position == 0) {
                    layoutParams.leftMargin = (int) (positionOffset * mScreen1_3 + currentIndex * mScreen1_3);
                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (currentIndex * mScreen1_3 + (positionOffset - 1) * mScreen1_3);
                } else if (currentIndex == 1 && position == 1) {
                    layoutParams.leftMargin = (int) (currentIndex * mScreen1_3 + positionOffset * mScreen1_3);
                } else if (currentIndex == 2 && position == 1) {
                    layoutParams.leftMargin = currentIndex * mScreen1_3;
                }
                ivUnderline.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {//点击“热门帖子”
                    tvLeftTop.setTextColor(getResources().getColor(R.color.blue3));
                    tvCenterTop.setTextColor(getResources().getColor(R.color.gray6));
                    tvRightTop.setTextColor(getResources().getColor(R.color.gray6));
                } else if (position == 1) {//点击“发贴子”
                    tvLeftTop.setTextColor(getResources().getColor(R.color.gray6));
                    tvCenterTop.setTextColor(getResources().getColor(R.color.blue3));
                    tvRightTop.setTextColor(getResources().getColor(R.color.gray6));
                } else if (position == 2) {
                    tvLeftTop.setTextColor(getResources().getColor(R.color.gray6));
                    tvCenterTop.setTextColor(getResources().getColor(R.color.gray6));
                    tvRightTop.setTextColor(getResources().getColor(R.color.blue3));
                }
                // Set after the labels are recolored; onPageScrolled reads it to decide which way
                // the underline moves.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    @Override
    public void onClick(View view) {
        // Labels map to pages 0, 1 and 2 in the order the fragments were added. currentIndex is
        // also set here to the page chosen.
        if (view.getId() == R.id.tv_left_top_home_page) {
            mViewPager.setCurrentItem(0);
            mAdapter.notifyDataSetChanged();
            currentIndex = 0;//当前页面定义为0
        } else if (view.getId() == R.id.tv_center_top_home_page) {
            mViewPager.setCurrentItem(1);
            mAdapter.notifyDataSetChanged();
            currentIndex = 1;
        } else if (view.getId() == R.id.tv_right_top_home_page) {
            mViewPager.setCurrentItem(2);
            mAdapter.notifyDataSetChanged();
            currentIndex = 2;
        }
    }

    /**
     * 重新显示时，发送一个带登录状态的粘性事件FirstEventBus
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only when the host shows or hides this fragment through a
        // transaction. Posting sticky lets subscribers that register later still receive the
        // latest login state.
        if (!hidden) {
            EventBus.getDefault().postSticky(new FirstEventBus(PreferenceEngine.getInstance().
                    getBoolean("text", "denglu", false)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //连带的把viewpager里面的fragment的申请权限的结果也返回
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This local list hides the fragments field. The result is forwarded to every fragment the
        // child manager holds, so each child must ignore request codes it did not ask for. The
        // null check covers a manager that returns null for its fragment list.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
