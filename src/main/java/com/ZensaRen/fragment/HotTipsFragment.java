/*
 * Hosts a horizontal tab strip above the fl_hot_tips container and switches child pages in that
 * container as tabs are clicked. The tab labels come from the stored login flag: loginSuccuss or
 * loginFail fills tapList, which the strip's adapter displays. Clicks are matched by label text,
 * and showFragment swaps pages by hiding the page in contant and showing or adding the target.
 * onCreateView must run before onActivityCreated, because the adapter, the views and contant are
 * set there. Login changes arrive as sticky EventBus events, and onResume acts on the static
 * myConcernIndex.
 */
package com.ZensaRen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ZensaRen.EventBus.FirstEventBus;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.SearchActivity;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.adapter.GridViewAdapter;
import com.ZensaRen.adapter.HorizontalAdapter;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.HorizontalListView;
import com.ZensaRen.widgets.MyListview;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotTipsFragment extends BaseFragment {
    private View view;

    /**
     * Set to 1, 2, 3, 4, 6 or 7 just before a category tab's page is shown. It is public and
     * static, so it outlives this instance and other code can read it.
     */
    public static int tagid;
    /**
     * Read in onResume: 1 selects "全部", 2 selects "我的关注", and any other value does nothing.
     */
    public static int myConcernIndex;

    private LinearLayout llSearch;

    private int currentIndex = -1;            // 当前页卡编号

    private Fragment allTipsFragment;
    private Fragment discussionFragment;
    private Fragment shareFragment;
    private Fragment originalFragment;
    private Fragment recommendFragment;
    private Fragment resourceDownloadFragment;
    private Fragment seekHelpFragment;
    /**
     * The page currently shown in fl_hot_tips, which showFragment hides. It must be non-null
     * before showFragment runs, and onCreateView sets it.
     */
    private Fragment contant;
    private Fragment concernThemeFragment;
    private Fragment attentionTipsFragment;
    private Fragment myTipsFragment;
    private Fragment myConcernFragment;

    /**
     * Set at the end of onActivityCreated, and lazyLoad returns early until then.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce = false;

    private int dianji;

    private MyListview mMyListView;


    private List<Integer> data;
    private List<Integer> gridViewData;

    private GridViewAdapter gridViewAdapter;

    /**
     * Filled in place by loginSuccuss or loginFail. The adapter is given this list in onCreateView
     * and is notified after each refill.
     */
    private ArrayList<String> tapList = new ArrayList<String>();

    private HorizontalListView hlv;
    private HorizontalAdapter hlvAdapter;

    private int biaoji;

    /**
     * On message 1 it passes biaoji to the strip adapter and redraws the strip. Pending messages
     * are dropped in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hlvAdapter.setHongdianShow( biaoji);
                hlvAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_hot_tips, container, false);

        allTipsFragment = new AllTipsFragment();
        discussionFragment = new DiscussionFragment();
        shareFragment = new ShareFragment();
        originalFragment = new OriginalFragment();
        recommendFragment = new RecommendFragment();
        resourceDownloadFragment = new ResourceDownloadFragment();
        seekHelpFragment = new SeekHelpFragment();
        concernThemeFragment = new ConcernThemeFragment();
        attentionTipsFragment = new AttentionTipsFragment();
        myTipsFragment = new MyTipsFragment();

        llSearch = (LinearLayout) view.findViewById(R.id.ll_search_hot_tips);

        myConcernFragment = new MyConcernFragment();
        hlv = (HorizontalListView) view.findViewById(R.id.hlv_hot_tips);

        hlvAdapter = new HorizontalAdapter(getActivity().getApplicationContext(),tapList);
        hlv.setAdapter(hlvAdapter);
        // Position 0 is "全部" in both label sets, which matches allTipsFragment being added below.
        hlvAdapter.setSelectedPosition(0);

        // allTipsFragment is added here, and contant is set to it, so the first showFragment
        // call has a fragment to hide. Pages left in fl_hot_tips by an earlier view (restored after
        // a rotation) are removed in the same transaction, so only the new pages are shown.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment page : getActivity().getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.fl_hot_tips) {
                transaction.remove(page);
            }
        }
        transaction.add(R.id.fl_hot_tips, allTipsFragment).show(allTipsFragment)
                .commit();
        contant = allTipsFragment;


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The event method is sticky, so registering can deliver the last event at once. The
        // preference-based refill below then runs after it and decides the labels.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The tab set depends on the stored login flag: twelve tabs when it is true, nine when
        // false.
        tapList.clear();
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
            loginSuccuss();
        } else {
            loginFail();
        }

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_theme", 2);
                getActivity().startActivity(intent);

            }
        });


        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {


                // Tabs are matched by text, not position, because positions differ between the two
                // sets: "讨论" is at 6 when logged in and at 3 when logged out.
                if (tapList.get(position).equals("全部")) {
                    showFragment(allTipsFragment);
                } else if (tapList.get(position).equals("我参与的帖子")) {
                    showFragment(attentionTipsFragment);
                } else if (tapList.get(position).equals("讨论")) {
                    tagid = 1;
                    showFragment(discussionFragment);
                } else if (tapList.get(position).equals("分享")) {
                    tagid = 2;
                    showFragment(shareFragment);
                } else if (tapList.get(position).equals("原创")) {
                    tagid = 3;
                    showFragment(originalFragment);
                } else if (tapList.get(position).equals("推荐")) {
                    tagid = 4;
                    showFragment(recommendFragment);
                } else if (tapList.get(position).equals("资料下载")) {
                    tagid = 6;
                    showFragment(resourceDownloadFragment);
                } else if (tapList.get(position).equals("求助")) {
                    tagid = 7;
                    showFragment(seekHelpFragment);
                } else if (tapList.get(position).equals("我的关注")) {
                    // The login flag is read again on each click. When it is false, LoginActivity
                    // opens instead, but the tab highlight below still moves to this position.
                    if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                        showFragment(myConcernFragment);
                        dianji = 1;
                        hlvAdapter.setSelecteddianji(dianji);
                    } else {
                        LoginActivity.entry(getActivity(), StaticVariable.guanzhu_to_login);
                    }
                } else if (tapList.get(position).equals("我关注的主题")) {
                    showFragment(concernThemeFragment);
                } else if (tapList.get(position).equals("我发布的帖子")) {
                    showFragment(myTipsFragment);
                } else if (tapList.get(position).equals("原创精帖")) {
                    // This label opens a separate activity and leaves the container page
                    // unchanged.
                    Intent intent = new Intent(getActivity(), ClassicalOriginalActivity.class);
                    intent.putExtra("zhuti_id", 1985);
                    getActivity().startActivity(intent);
                }


                // The highlight stays on the tab whose page is still visible when the
                // activity-launching label is clicked.
                if (!tapList.get(position).equals("原创精帖")) {
                    hlvAdapter.setSelectedPosition(position);
                    hlvAdapter.notifyDataSetChanged();
                }

            }
        });

        isPrepared = true;

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFirstEventBus(FirstEventBus firstEventBus) {
        // The sets have 12 and 9 labels, so a size change means positions now point to other
        // labels. For example, a selected position 6 ("讨论" when logged in) would become "推荐".
        // Equal sizes keep the current selection.
        int count = tapList.size();
        tapList.clear();
        if (!firstEventBus.isFlag()) {
            loginFail();
        } else {
            loginSuccuss();
        }
        // 登录状态变了, 标签的位置也变了: 回到"全部"
        if (tapList.size() != count) {
            hlvAdapter.setSelectedPosition(0);
            showFragment(allTipsFragment);
        }
        hlvAdapter.notifyDataSetChanged();
    }

    /**
     * The first three labels match in both sets, so positions 0 to 2 are stable; onResume relies
     * on positions 0 and 1.
     */
    private void loginSuccuss() {
        tapList.add("全部");
        tapList.add("我的关注");
        tapList.add("原创精帖");
        tapList.add("我关注的主题");
        tapList.add("我参与的帖子");
        tapList.add("我发布的帖子");
        tapList.add("讨论");
        tapList.add("分享");
        tapList.add("原创");
        tapList.add("推荐");
        tapList.add("资料下载");
        tapList.add("求助");
    }

    private void loginFail() {
        tapList.add("全部");
        tapList.add("我的关注");
        tapList.add("原创精帖");
        tapList.add("讨论");
        tapList.add("分享");
        tapList.add("原创");
        tapList.add("推荐");
        tapList.add("资料下载");
        tapList.add("求助");
    }


    /**
     * 改变Fragment
     *
     * @param fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (contant != fragment) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_hot_tips, fragment).hide(contant).show(fragment).commit();
            } else {
                transaction.show(fragment).hide(contant).commit();
            }
        }
        contant = fragment;
    }

    @Override
    protected void lazyLoad() {
        // Returns unless the view is prepared and visible and nothing has loaded yet; isVisible
        // comes from the base class.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // myConcernIndex is static, so another screen can set it. Each value acts once and is
        // reset to 0.
        if (myConcernIndex == 1) {
            hlvAdapter.setSelectedPosition(0);
            hlvAdapter.notifyDataSetChanged();
            showFragment(allTipsFragment);
            myConcernIndex = 0;

        } else if (myConcernIndex == 2) {
            // Position 1 is "我的关注" in both sets. This path shows that page without the login check
            // made on click.
            hlvAdapter.setSelectedPosition(1);
            hlvAdapter.notifyDataSetChanged();
            showFragment(myConcernFragment);
            StaticVariable.resume = 1;
            myConcernIndex = 0;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops queued messages from touching the adapter after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        // The static sets of shown images on both adapter classes are emptied here.
        AllTipsAdapter.AnimateFirstDisplayListener.displayedImages.clear();
        GridViewAdapter.AnimateFirstDisplayListener.displayedImages.clear();
        // Paired with the guarded register in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
