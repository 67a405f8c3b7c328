/*
 * Fetches pages of posts for one tag through the presenter and shows them in a pull-to-refresh
 * list, with a spinning progress image until the first reply. Refresh and load-more both call the
 * presenter. Its replies come back to fetchDataFinished or fetchDataFailure, which parse JSON into
 * HotTip objects in remeng_tiezi and post a code to handle, where all view work happens. A
 * first-page reply replaces the list and a next-page reply appends to it. The page field tracks
 * the last page requested and steps back when a next page is refused or fails.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.ResourceDownloadPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists posts for the tag held in HotTipsFragment.tagid. Replies arrive in fetchDataFinished or
 * fetchDataFailure and are passed to handle, which does all view updates. Message codes: 1 first
 * page parsed, 2 next page appended, 3 next page with status other than 1, 4 parse or network
 * failure or a first page with status other than 1.
 */
public class ResourceDownloadFragment extends MVPBaseFragment<ViewInterface,ResourceDownloadPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate ,ViewInterface{

    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    /**
     * Backing list for the adapter: op 200 replies with status 1 clear and refill it, op 201
     * replies append to it, and the handler redraws the list from it.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<>();
    private ArrayList<String> tupian_array;
    private AllTipsAdapter myAdapter;
    /**
     * Last page number requested. It is reset to 1 for a first-page request, raised before each
     * load-more, and lowered when that load-more is refused or fails.
     */
    private int page = 1;
    private ImageView mProgressImageview;
    private AnimationDrawable animdawble;
    private String date;
    /**
     * Host context, set in onAttach and null again after onDetach.
     */
    private Context mCtx;

    /**
     * 在 onAttach 中保存宿主 Context
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mCtx = null;
    }

    /**
     * inflate 函数用于创建 View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);

        // initView must run first, because initListener and processLogic use the layout it finds.
        initView();
        initListener();
        processLogic();
        // Built over remeng_tiezi, which the reply handlers fill; it is attached to the list only
        // when message 1 arrives.
        myAdapter = new AllTipsAdapter(getActivity(),remeng_tiezi);
        page = 1;//刷新

        // The first page is requested as soon as the view exists. The tag is read from the static
        // field at call time, and the arguments go as alternating key and value strings.
        mPresenter.getResourceDownload("tagid", String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(1));


        return view;
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        mListView= (ListView) view.findViewById(R.id.bgarl_listview);
        mProgressImageview = (ImageView) view.findViewById(R.id.progress_imageview);
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic() {

        // 为BGArefreshlayout 设置刷新样式。
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner shows until the first message reaches handle, which stops it. The cast needs
        // the image view's drawable to be an AnimationDrawable.
        mProgressImageview.setVisibility(View.VISIBLE);
        animdawble = (AnimationDrawable) mProgressImageview.getDrawable();
        animdawble.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any refresh or load-more indicator left showing when the fragment comes back to
        // the foreground.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh resets paging and asks again for page 1 of the current tag.
        page = 1;//刷新

        mPresenter.getResourceDownload("tagid", String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(1));

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request so that the next page is asked for; the reply handlers lower
        // it again on refusal or failure. For example, page 1 becomes 2, and a refused page 2
        // brings it back to 1, so the next pull asks for 2 again.
        page++;
        mPresenter.getMoreResourceDownload("tagid", String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(page));

        // Returning true keeps the layout in its loading state until the handler calls
        // endLoadingMore.
        return true;
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped so that handleMessage does not touch the views after the
        // fragment is destroyed.
        super.onDestroy();
        // 移除 Handler 中未处理的消息
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected ResourceDownloadPresenter createPresenter() {
        return new ResourceDownloadPresenter(this);
    }


    @Override
    public void fetchDataFinished(Object obj, int op) {

        switch (op){

            // Handled as a first-page reply. Only status 1 replaces the list; any other status
            // keeps the old items and goes to message 4.
            case 200:{
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    if (jsonObject.getInt("status")==1){

                        // Cleared only after status 1 is seen, so a refused refresh leaves the
                        // earlier posts on screen.
                        remeng_tiezi.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fourenzu_json = jsonArray.getJSONObject(i);
                            HotTip remengTiezi = new HotTip();

                            JSONArray img_arr = fourenzu_json.getJSONArray("img_arr");
                            if (img_arr.length()>0){
                                for (int j  = 0; j<img_arr.length(); j++){
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add(img_arr.get(j) + "");
                                }
                            }
                            // The post keeps its images as the raw JSONArray from the reply.
                            remengTiezi.setTupian(img_arr);
                            remengTiezi.setCount_view(fourenzu_json.getInt("count_view"));
                            remengTiezi.setTitle(fourenzu_json.getString("title"));
                            remengTiezi.setId(fourenzu_json.getInt("id"));
                            remengTiezi.setName(fourenzu_json.getString("name"));
                            remengTiezi.setCreated_at(fourenzu_json.getString("created_at"));
                            remengTiezi.setDetails(fourenzu_json.getString("details"));
                            remengTiezi.setAvatar(fourenzu_json.getString("avatar"));
                            JSONObject authors = fourenzu_json.getJSONObject("authors");
                            remengTiezi.setNickname(authors.getString("nickname"));
                            remengTiezi.setId(fourenzu_json.getInt("id"));
                            remengTiezi.setPraise_count(fourenzu_json.getInt("praise_count"));
                            remengTiezi.setCount_posts(fourenzu_json.getInt("count_posts"));
                            remengTiezi.setCurrent(fourenzu_json.getString("current"));
                            remengTiezi.setForum_id(fourenzu_json.getInt("forum_id"));

                            remeng_tiezi.add(remengTiezi);

                        }

                        // Message 1 is posted only after every post has parsed, so the adapter is
                        // attached to a complete page.
                        handle.sendEmptyMessage(1);
                    }
                    else handle.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One missing key or wrong type in any post abandons the rest of the page.
                    // Message 4 redraws the list and ends both the refresh and the load-more
                    // indicators, because the failed reply may belong to either.
                    handle.sendEmptyMessage(4);

                }


                break;
            }

            // Handled as a next-page reply: parsed posts go onto the end of remeng_tiezi without
            // clearing it.
            case 201:{
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    if (jsonObject.getInt("status")==1){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fourenzu_json = jsonArray.getJSONObject(i);
                            HotTip remengTiezi = new HotTip();

                            JSONArray img_arr = fourenzu_json.getJSONArray("img_arr");
                            if (img_arr.length()>0){
                                for (int j  = 0; j<img_arr.length(); j++){
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add(img_arr.get(j) + "");
                                }
                            }
                            remengTiezi.setTupian(img_arr);
                            remengTiezi.setCount_view(fourenzu_json.getInt("count_view"));
                            remengTiezi.setTitle(fourenzu_json.getString("title"));
                            remengTiezi.setId(fourenzu_json.getInt("id"));
                            remengTiezi.setName(fourenzu_json.getString("name"));
                            remengTiezi.setCreated_at(fourenzu_json.getString("created_at"));
                            remengTiezi.setDetails(fourenzu_json.getString("details"));
                            remengTiezi.setAvatar(fourenzu_json.getString("avatar"));
                            JSONObject authors = fourenzu_json.getJSONObject("authors");
                            remengTiezi.setNickname(authors.getString("nickname"));
                            remengTiezi.setId(fourenzu_json.getInt("id"));
                            remengTiezi.setPraise_count(fourenzu_json.getInt("praise_count"));
                            remengTiezi.setCount_posts(fourenzu_json.getInt("count_posts"));
                            remengTiezi.setCurrent(fourenzu_json.getString("current"));
                            remengTiezi.setForum_id(fourenzu_json.getInt("forum_id"));

                            remeng_tiezi.add(remengTiezi);

                        }

                        handle.sendEmptyMessage(2);

                    }
                    else {
                        // A refused page gives back the number raised in
                        // onBGARefreshLayoutBeginLoadingMore, and message 3 ends only the
                        // load-more indicator.
                        page--;
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posts parsed before the failing one are already appended. Message 4 redraws
                    // them, and the same page number is asked for next time.
                    page--;
                    handle.sendEmptyMessage(4);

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
            // Only op 101 is handled. Other failure codes change nothing, so no indicator is ended
            // for them.
            case 101:



                if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                    page--;
                }
                handle.sendEmptyMessage(4);

                break;

            default:
                break;
        }
    }
    /**
     * Each message first stops the spinner and hides its image, so whichever reply comes first
     * ends the loading animation.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            animdawble.stop();
            mProgressImageview.setVisibility(View.GONE);
            switch (msg.what) {

                case 1:

                    // Setting the adapter again on each first page redraws the list from the
                    // refilled remeng_tiezi.
                    mListView.setAdapter(myAdapter);

                    mBGARefreshLayout.endRefreshing();
                    break;



                case 2:

                    // Appended posts appear once the adapter is told that its data changed.
                    myAdapter.notifyDataSetChanged();

                    mBGARefreshLayout.endLoadingMore();
                    break;

                case 3:

                    mBGARefreshLayout.endLoadingMore();
                    break;



                case 4:

                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;


                default:
                    break;
            }



        }
    };
}
