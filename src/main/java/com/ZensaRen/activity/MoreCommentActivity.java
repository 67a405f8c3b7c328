/*
 * Screen showing the replies under one comment, identified by the reply_id extra, in a list
 * wrapped by a BGARefreshLayout, with a reply box below. Results coded 200 replace the list, 201
 * append a further page, and 202 is a sent reply, which on success triggers a fresh page-1 load.
 * The forum and post ids needed to send a reply come from the loaded replies, and a ReplyEventBus
 * of type 2 switches the reply target to a clicked reply's author. Each result or failure ends
 * both the refresh and the load-more state.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.EventBus.ReplyEventBus;
import com.ZensaRen.R;
import com.ZensaRen.adapter.replay_Adapter;
import com.ZensaRen.bean.Replay;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.presenter.activity.MoreCommentPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论 (reply_id) 下的全部回复, 分页; 可以回复这条评论, 或点一条回复去回复它的作者。
 */
public class MoreCommentActivity extends MVPBaseActivity<ViewInterface, MoreCommentPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ViewInterface {

    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private EditText etReply;
    private ArrayList<Replay> mReplayList = new ArrayList<>();
    private replay_Adapter mReplayAdapter;
    /**
     * The page last requested; set back to 1 on refresh or after a sent reply, and incremented on
     * each load-more.
     */
    private int page = 1;
    private int reply_id;
    // 评论所在的主题和帖子, 从回复列表中得到
    private int forum_id;
    private int subject_id;
    // 0 回复这条评论, 2 回复某条回复的作者
    private int replay_dianji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText("更多评论");
        findViewById(R.id.btn_submit_comment_more_comment).setOnClickListener(this);
        etReply = (EditText) findViewById(R.id.et_reply_more_comment);
        mListView = (ListView) findViewById(R.id.lv_more_comment);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_more_comment);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mReplayAdapter = new replay_Adapter(this, mReplayList);
        mListView.setAdapter(mReplayAdapter);

        reply_id = getIntent().getIntExtra("reply_id", 0);
        // Registered after the views exist because onReply writes to etReply; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        mPresenter.getCommentData("reply_id", String.valueOf(reply_id), "page", String.valueOf(1));
    }

    @Override
    protected MoreCommentPresenter createPresenter() {
        return new MoreCommentPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 点了某条回复 (replay_Adapter)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(ReplyEventBus replyEventBus) {
        // Other click types are ignored, so only type 2 changes the target and the hint.
        if (replyEventBus.getCount() == 2) {
            replay_dianji = 2;
            etReply.setHint("回复:" + replyEventBus.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.btn_submit_comment_more_comment:
                sendComment();
                break;
        }
    }

    // 发表回复, 和帖子详情页的回复一样
    public void sendComment() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Logged-out users send a fixed guest token instead of a stored one.
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
            map.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
        } else {
            map.put("token", "youkedenglutoken");
        }
        map.put("forum_id", forum_id);
        map.put("subject_id", subject_id);
        map.put("details", etReply.getText().toString());
        map.put("reply_id", reply_id);
        if (replay_dianji == 2) {
            // reply_user is added only after a reply author was chosen, and its value is read from
            // the SendComment singleton.
            map.put("reply_user", SendComment.getInstance().getReplay_pinglun_id());
        }
        mPresenter.sendComment(StringUtil.mapToStringArray(map));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        mPresenter.getCommentData("reply_id", String.valueOf(reply_id), "page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        page++;
        mPresenter.getMoreCommentData("reply_id", String.valueOf(reply_id), "page", String.valueOf(page));
        // Returns true, so the layout keeps the footer visible until fetchDataFinished or
        // fetchDataFailure calls endLoadingMore.
        return true;
    }

    @Override
    public void fetchDataFinished(Object result, int what) {
        JSONObject j = (JSONObject) result;
        try {
            switch (what) {
                case 200:
                case 201:
                    if (j.getInt("status") == 1) {
                        // Only 200 clears the list; 201 appends to what is already shown.
                        if (what == 200) {
                            mReplayList.clear();
                        }
                        JSONArray array = j.getJSONArray("data");
                        // An empty further page produces a toast and leaves the list unchanged.
                        if (what == 201 && array.length() == 0) {
                            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Overwritten by every item, so the last loaded reply decides the
                            // forum and post a new reply is sent to.
                            forum_id = object.getInt("forum_id");
                            subject_id = object.getInt("subject_id");
                            Replay replay = new Replay();
                            replay.setDetails(object.getString("details"));
                            replay.setNickname(object.getJSONObject("authors").getString("nickname"));
                            replay.setReplay_pinglunid(object.getJSONObject("authors").getInt("id"));
                            // Each item stores the parent comment id here; the reply's own id goes
                            // into praise_id.
                            replay.setReplay_id(reply_id);
                            replay.setPraise_count(object.getInt("praise_count"));
                            replay.setCreated_at(object.getString("created_at"));
                            replay.setPraise_id(object.getInt("id"));
                            mReplayList.add(replay);
                        }
                        mReplayAdapter.notifyDataSetChanged();
                    }
                    break;
                case 202:
                    // The server's message is shown for success and failure alike.
                    Toast.makeText(this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (j.getInt("status") == 1) {
                        etReply.setText("");
                        // On success the box is cleared and the list reloads from page 1 so the
                        // new reply appears.
                        page = 1;
                        mPresenter.getCommentData("reply_id", String.valueOf(reply_id), "page", String.valueOf(1));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every result, including one that failed JSON parsing, ending whichever state
        // is active; endRefreshing ignores the call when no refresh is in progress.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }

    @Override
    public void fetchDataFailure(int what) {
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }
}
