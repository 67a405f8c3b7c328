/*
 * Shows a pull-to-refresh list of HotTip posts for the tag id held in HotTipsFragment.tagid,
 * loaded through DiscussionPresenter. onCreateView wires the refresh layout, builds the adapter
 * over remeng_tiezi and asks the presenter for cached posts. Results come back through
 * fetchDataFinished: request code 200 replaces the list through parse, and 201 appends a further
 * page. Failures arrive through fetchDataFailure, which retries, steps page back or just stops the
 * indicators. Every change to the list view and the refresh indicators goes through handle
 * messages, and page records the last page asked for so refresh and load-more stay in step.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.DiscussionPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends MVPBaseFragment<ViewInterface, DiscussionPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView taolun_listview;
    private BBSApplication mBBSApplication;
    /**
     * Backing list shared with myAdapter. parse clears and refills it and load-more appends to it.
     * The list view only redraws when the handler sets the adapter or calls notifyDataSetChanged.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<>();
    private ArrayList<String> tupian_array;
    /**
     * Last page number requested. Only pull-to-refresh (reset to 1), load-more and the load-more
     * failure paths change it.
     */
    private int page = 1;
    private String date;
    private AllTipsAdapter myAdapter;
    /**
     * Message codes: 1 means page 1 was parsed (attach the adapter, stop refreshing); 2 means a
     * page was appended (redraw, stop loading more); 3 means failure (redraw, stop both indicators).
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter is attached here when page 1 arrives, not when it is created.
                    // Until the first message 1 the list view has no adapter.
                    taolun_listview.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };

    /**
     * Non-null only between onAttach and onDetach. onCreateView runs after onAttach, so it is set
     * when read there.
     */
    private Context mCtx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_my_concern layout, which must contain bgarl_attention_tips and
        // bgarl_listview for initView to find.
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);
        initView();
        initListener();
        processLogic();

        // The adapter is created before the cache request below because messages 2 and 3 call
        // notifyDataSetChanged on myAdapter. A reply handled before this line would hit a null
        // adapter.
        myAdapter = new AllTipsAdapter(getActivity(), remeng_tiezi);
        mBBSApplication = (BBSApplication) mCtx.getApplicationContext();
        // If this reports failure with code 101, fetchDataFailure falls back to a network request
        // for page 1.
        mPresenter.getDiscussionTipFromCache();

        return view;
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        taolun_listview = (ListView) view.findViewById(R.id.bgarl_listview);
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic() {
        // 为BGARefreshLayout设置下拉刷新和上拉加载更多的Header
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any refresh or load-more spinner still running when the fragment comes back to the
        // foreground. A request still in flight ends them again through the handler.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }

    /**
     * 下拉刷新：重新请求第一页
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        // Page 1 is passed as a literal while page is reset beside it, so the next load-more asks
        // for page 2.
        mPresenter.getDiscussionTipFromNet("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
    }

    /**
     * 上拉加载更多：请求下一页
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page is advanced before the request and stepped back if the request fails. For
        // example, the first load-more asks for page 2 and the next one for page 3.
        page++;
        mPresenter.getMoreDiscussionTipFromNet("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(page));
        // Returning true lets the load-more indicator run. Message 2 or 3 ends it once the
        // presenter reports back.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none of them touches the list view or the refresh layout after
        // the fragment is destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected DiscussionPresenter createPresenter() {
        return new DiscussionPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object data, int requestCode) {
        switch (requestCode) {
            case 200:
                parse((JSONObject) data);
                break;
            case 201:
                //加载更多
                try {
                    JSONObject json = (JSONObject) data;
                    // When status is not 1, message 3 stops the load-more indicator.
                    if (json.getInt("status") == 1) {
                        JSONArray tiezi = json.getJSONArray("data");

                        // Each entry must carry every key read below. A missing key throws
                        // JSONException; posts added before it stay in remeng_tiezi, while page is
                        // stepped back and message 3 redraws.
                        for (int i = 0; i < tiezi.length(); i++) {
                            JSONObject zhutie = tiezi.getJSONObject(i);
                            HotTip model = new HotTip();
                            JSONArray tupian = zhutie.getJSONArray("img_arr");
                            if (tupian.length() > 0) {
                                for (int j = 0; j < tupian.length(); j++) {
                                    tupian_array = new ArrayList<String>();
                                    tupian_array.add("" + tupian.get(j));
                                }
                            }
                            // The model keeps the raw img_arr JSONArray. tupian_array is not
                            // passed to it.
                            model.setTupian(tupian);
                            model.setCount_view(zhutie.getInt("count_view"));
                            model.setTitle(zhutie.getString("title"));
                            model.setId(zhutie.getInt("id"));
                            model.setName(zhutie.getString("name"));
                            model.setCreated_at(zhutie.getString("created_at"));
                            model.setDetails(zhutie.getString("details"));
                            model.setAvatar(zhutie.getString("avatar"));
                            JSONObject touxiang = zhutie.getJSONObject("authors");
                            model.setNickname(touxiang.getString("nickname"));
                            model.setPraise_count(zhutie.getInt("praise_count"));
                            model.setCount_posts(zhutie.getInt("count_posts"));
                            model.setCurrent(zhutie.getString("current"));
                            model.setForum_id(zhutie.getInt("forum_id"));
                            remeng_tiezi.add(model);
                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        // Undoes the increment from onBGARefreshLayoutBeginLoadingMore so the same
                        // page is asked for again. For example, a failed request for page 3 leaves
                        // page at 2, and the next load-more retries 3.
                        page--;
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    page--;
                    handle.sendEmptyMessage(3);
                }

                break;

        }
    }

    @Override
    public void fetchDataFailure(int requestCode) {
        switch (requestCode) {
            case 101:
                mPresenter.getDiscussionTipFromNet("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
                break;
            case 102:
                handle.sendEmptyMessage(3);
                break;
            case 103:
                page--;
                handle.sendEmptyMessage(3);
                break;
        }
    }

    /**
     * Replaces the whole list with the posts of a fresh first page. With status 1 the list is
     * cleared before parsing, so an empty data array leaves an empty list. Any other status keeps
     * the current list and only stops the indicators. A JSONException part way through leaves the
     * posts parsed so far.
     */
    private void parse(JSONObject data) {
        try {
            if (data.getInt("status") == 1) {
                remeng_tiezi.clear();
                JSONArray tiezi = data.getJSONArray("data");
                for (int i = 0; i < tiezi.length(); i++) {
                    JSONObject zhutie = tiezi.getJSONObject(i);
                    HotTip model = new HotTip();
                    JSONArray tupian = zhutie.getJSONArray("img_arr");
                    if (tupian.length() > 0) {
                        for (int j = 0; j < tupian.length(); j++) {
                            tupian_array = new ArrayList<String>();
                            tupian_array.add("" + tupian.get(j));
                        }
                    }
                    model.setTupian(tupian);
                    model.setCount_view(zhutie.getInt("count_view"));
                    model.setTitle(zhutie.getString("title"));
                    model.setId(zhutie.getInt("id"));
                    model.setName(zhutie.getString("name"));
                    model.setCreated_at(zhutie.getString("created_at"));
                    model.setDetails(zhutie.getString("details"));
                    model.setAvatar(zhutie.getString("avatar"));
                    JSONObject touxiang = zhutie.getJSONObject("authors");
                    model.setNickname(touxiang.getString("nickname"));
                    model.setForum_id(zhutie.getInt("forum_id"));
                    model.setPraise_count(zhutie.getInt("praise_count"));
                    model.setCount_posts(zhutie.getInt("count_posts"));
                    model.setCurrent(zhutie.getString("current"));
                    remeng_tiezi.add(model);
                }
                // Message 1 attaches the adapter and ends the refresh spinner.
                handle.sendEmptyMessage(1);
            } else {
                handle.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handle.sendEmptyMessage(3);
        }
    }
}
