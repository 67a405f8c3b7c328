/*
 * Runs a text search through the presenter and lists the matching posts in a pull-to-refresh list,
 * or shows a not-found panel when the first page is empty. At first load and on refresh the query
 * comes from the static SearchTipFragment.search_tiezi_text. It also comes from SearchActivity,
 * which is handed mHandler in onAttach and posts new query text to it as message 3. Replies reach
 * fetchDataFinished or fetchDataFailure, which parse JSON into HotTip objects in resourceList and
 * post a code to handler, where the list and both indicators are updated. The page field counts
 * the last page asked for and steps back when a next page fails.
 */
package com.ZensaRen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.activity.SearchActivity;
import com.ZensaRen.adapter.FragmentSearchTipAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.SearchResourcePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows search results for the text in SearchTipFragment.search_tiezi_text and reacts to new
 * queries that SearchActivity posts to mHandler. Replies go to handler: 1 first page ready, 2 next
 * page handled, 3 failure or refusal.
 */
public class SearchResourceFragment extends MVPBaseFragment<ViewInterface,SearchResourcePresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate ,ViewInterface{

    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    /**
     * Backing list shared with mFragmentSearchTipAdapter. First-page replies with status 1 clear
     * and refill it, and next-page replies append to it.
     */
    private ArrayList<HotTip> resourceList = new ArrayList<>();
    /**
     * Last page asked for. getSearchResource sets it to 1 and load-more raises it. It is lowered
     * when a next page is refused, fails to parse, or fails with op 102.
     */
    private int page = 1;
    /**
     * Host cast to SearchActivity in onAttach; attaching to any other activity throws
     * ClassCastException.
     */
    private SearchActivity mActivity;
    private FragmentSearchTipAdapter mFragmentSearchTipAdapter;
    /**
     * Not-found panel, shown only for a first page with no results and hidden when results arrive.
     */
    private LinearLayout llNoResource;
    private TextView tvNofind;
    private TextView tvWelcomeCreateResource;

    /**
     * inflate 函数用于创建 View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_resource, container, false);
        llNoResource = (LinearLayout) view.findViewById(R.id.ll_no_resource_fragment_search_resource);
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_fragment_search_resource);
        tvNofind = (TextView) view.findViewById(R.id.tv_no_find_fragment_search_resource);
        tvWelcomeCreateResource = (TextView) view.findViewById(R.id.tv_welcome_create_resource_fragment_search_resource);
        mListView = (ListView) view.findViewById(R.id.lv_fragment_search_resource);
        // Listeners and the refresh style are set after all views are found, because both use
        // mBGARefreshLayout.
        initListener();
        processLogic(savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built before the first request, so it exists when message 1 attaches it
        // to the list.
        mFragmentSearchTipAdapter = new FragmentSearchTipAdapter(getActivity(),resourceList);

        //第一次获得数据
        getSearchResource(SearchTipFragment.search_tiezi_text);
    }
    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    protected void processLogic(Bundle savedInstanceState) {

        // 为BGArefreshlayout 设置刷新样式。
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Paging is reset here and again inside getSearchResource.
        page = 1;//刷新

        getSearchResource(SearchTipFragment.search_tiezi_text);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // page is raised before the request, and lowered again if it fails. Load-more sends the
        // stored query text, while refresh goes through getSearchResource, which always sends
        // page 1.
        page++;

        mPresenter.getMoreSearchResource("s", SearchTipFragment.search_tiezi_text,"page", String.valueOf(page));
        return true;
    }
    public void getSearchResource(String search_tiezi_text){
        // The map holds mixed types, the text as a String and page as the Integer 1, and is turned
        // into request arguments by StringUtil.mapToStringArray. For example, the text abc gives
        // s=abc and page=1.
        HashMap<String, Object> map = new HashMap<>();
        // An empty query leaves out "s". page is always sent as 1, and the page field starts again
        // from 1 here. A null text throws at length().
        page = 1;
        if(search_tiezi_text.length()>0)
        {
            map.put("s",search_tiezi_text);
        }
        map.put("page",1);
        mPresenter.getSearchResource(StringUtil.mapToStringArray(map));

    }
    /**
     * 每个 Fragment 使用 onAttach 函数获取宿主 Activity 的对象
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (SearchActivity) activity;
        // Registers mHandler with the activity so it can post new queries. The Context overload
        // below does the same work, so either path leaves the handler registered.
        mActivity.setHandler1(mHandler);


    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (SearchActivity) context;
        mActivity.setHandler1(mHandler);


    }
    /**
     * Public handler that the host posts new queries to. Only what 3 is acted on; other codes are
     * ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 3:
                    // Runs the new search first, then stores the text so that later refresh,
                    // load-more and the not-found message use it. msg.obj must not be null, or
                    // toString throws.
                    getSearchResource(msg.obj.toString());
                    SearchTipFragment.search_tiezi_text = msg.obj.toString();
                    break;
            }
        }
    };
    @Override
    protected SearchResourcePresenter createPresenter() {
        return new SearchResourcePresenter(this);
    }


    @Override
    public void fetchDataFinished(Object obj, int op) {

        switch (op){

            // Handled as a first-page reply. With status 1, an empty data array shows the
            // not-found panel and a non-empty one hides it and fills the list; both then send
            // message 1.
            case 200:{
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    if (jsonObject.getInt("status")==1){

                        // Cleared before the emptiness check, so an empty result also empties the
                        // list that the adapter shows.
                        resourceList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0){
                            llNoResource.setVisibility(View.VISIBLE);
                            // Each line is coloured in three character ranges: the lead words
                            // gray, the query blue and the tail gray. With query abc the line has
                            // 10 characters and string2 has 7, so gray covers 0 to 3, blue 4 to 7
                            // and gray 7 to 10, while the space at 3 keeps its default colour.
                            String string0 = "未找到 " + SearchTipFragment.search_tiezi_text+" 资料";
                            String string1 = "未找到";
                            String string2 = "未找到 " + SearchTipFragment.search_tiezi_text;

                            SpannableStringBuilder builder = new SpannableStringBuilder(string0);
                            ForegroundColorSpan span1 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            builder.setSpan(span1, 0, string1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan span0 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            builder.setSpan(span0, string1.length()+1, string2.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan span2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            builder.setSpan(span2, string2.length(), string0.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvNofind.setText(builder);
                            // Same three-part colouring for the second line. Its four-character
                            // lead moves the blue range to start at 5, giving 5 to 8 for abc, with
                            // gray from 8 to 11.
                            string0 = "欢迎创建 " + SearchTipFragment.search_tiezi_text+" 资料";
                            string1 = "欢迎创建";
                            string2 = "欢迎创建 " + SearchTipFragment.search_tiezi_text;

                            builder = new SpannableStringBuilder(string0);
                            span1 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            builder.setSpan(span1, 0, string1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            span0 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            builder.setSpan(span0, string1.length()+1, string2.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            span2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            builder.setSpan(span2, string2.length(), string0.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvWelcomeCreateResource.setText(builder);
                        }else {
                            llNoResource.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject fourenzu_json = jsonArray.getJSONObject(i);
                                HotTip resource = new HotTip();

                                // A search hit carries fewer fields than a tag-list post, and its
                                // name comes from the nested forums object. Any missing key sends
                                // the reply to the catch and message 3.
                                resource.setId(fourenzu_json.getInt("id"));
                                resource.setCreated_at(fourenzu_json.getString("created_at"));
                                resource.setTitle(fourenzu_json.getString("title"));
                                resource.setDetails(fourenzu_json.getString("details"));
                                resource.setForum_id(fourenzu_json.getInt("forum_id"));
                                JSONObject forums = fourenzu_json.getJSONObject("forums");
                                resource.setName(forums.getString("name"));

                                resourceList.add(resource);

                            }
                        }

                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);

                }


                break;
            }

            // Handled as a next-page reply: posts are appended, or a toast reports that there is
            // no more data. Either way message 2 ends load-more, and an empty page leaves page at
            // its raised value.
            case 201:{
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    if (jsonObject.getInt("status")==1){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0){
                            Toast.makeText(mActivity,"没有更多数据",Toast.LENGTH_SHORT).show();

                        }else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject fourenzu_json = jsonArray.getJSONObject(i);
                                HotTip resource = new HotTip();

                                resource.setId(fourenzu_json.getInt("id"));
                                resource.setCreated_at(fourenzu_json.getString("created_at"));
                                resource.setTitle(fourenzu_json.getString("title"));
                                resource.setDetails(fourenzu_json.getString("details"));
                                resource.setForum_id(fourenzu_json.getInt("forum_id"));
                                JSONObject forums = fourenzu_json.getJSONObject("forums");
                                resource.setName(forums.getString("name"));

                                resourceList.add(resource);

                            }


                        }

                        handler.sendEmptyMessage(2);

                    } else {
                        // A refused next page gives back the number raised by load-more, so the
                        // same page is asked for on the next pull.
                        page--;
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posts parsed before the failing one stay appended, and message 3 still
                    // redraws them.
                    page--;
                    handler.sendEmptyMessage(3);

                }



                break;
            }


            default:

                break;
        }

    }

    @Override
    public void fetchDataFailure(int op) {
        switch (op){
            // Op 101 leaves page alone, since first-page requests already set it to 1. Op 102
            // lowers it, as for a refused next page.
            case 101:
                handler.sendEmptyMessage(3);
                break;
            case 102:
                page--;
                handler.sendEmptyMessage(3);
                break;

            default:
                break;
        }
    }
    /**
     * Runs the view updates for the reply codes. It does not touch the not-found panel, which
     * fetchDataFinished sets directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);
            switch (msg1.what) {

                case 1:

                    // Reattaching the adapter on each first page redraws the list from
                    // resourceList, even when it is empty.
                    mListView.setAdapter(mFragmentSearchTipAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;



                case 2:
                    // Redraws after appending; for an empty next page it only ends the indicator.
                    mFragmentSearchTipAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;





                // Refusals, JSON and network failures all end both indicators, because the reply
                // may belong to either a refresh or a load-more.
                case 3:

                    mFragmentSearchTipAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;


                default:
                    break;
            }

        }
    };
}
