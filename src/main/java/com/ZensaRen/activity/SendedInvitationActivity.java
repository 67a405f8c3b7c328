/*
 * Lists the invitations the user has sent, one page at a time, through a presenter and a
 * pull-to-refresh layout. Pull-down asks for page 1 and pull-up asks for page + 1. Both replies
 * come back through fetchDataFinished, told apart by flag 200 or 201. The page counter only moves
 * forward when a next page actually returns rows, so a failed or empty load-more asks for the same
 * page again. The Edit header toggles a static flag and redraws the list.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.ReceiveAdapter;
import com.ZensaRen.bean.Invitation;
import com.ZensaRen.presenter.activity.SendedInvitationPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.widgets.MyListview;
import com.ZensaRen.widgets.PullToRefreshLayout_two;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发起的邀请: 分页列出我邀请别人解答的帖子, 下拉刷新第一页, 上拉加载下一页, "编辑"时可删除。
 */
public class SendedInvitationActivity extends MVPBaseActivity<ViewInterface, SendedInvitationPresenter>
        implements View.OnClickListener, PullToRefreshLayout_two.OnRefreshListener, ViewInterface {

    private PullToRefreshLayout_two mPullToRefresh2;
    private MyListview mMyListview;
    /**
     * The last page merged into the list; it starts at 1 and is reset to 1 on pull-down refresh.
     */
    private int page = 1;
    private ReceiveAdapter mReceive_Adapter;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<Invitation> list = new ArrayList<>();

    public static void entry(Context context) {
        context.startActivity(new Intent(context, SendedInvitationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended_invitation);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.sended_invitation);
        TextView tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.edit);
        mPullToRefresh2 = (PullToRefreshLayout_two) findViewById(R.id.ptrl2_sended_invitation);
        mMyListview = (MyListview) findViewById(R.id.mlv_sended_invitation);
        mReceive_Adapter = new ReceiveAdapter(this, list, StaticVariable.come_from_my_yaoqing);
        mMyListview.setAdapter(mReceive_Adapter);
        mPullToRefresh2.setOnRefreshListener(this);
        // The first load uses the same first-page request as a pull-down refresh, so it is handled
        // the same way as a refresh.
        mPresenter.getSendedInvitation("page", "1");
    }

    @Override
    protected SendedInvitationPresenter createPresenter() {
        return new SendedInvitationPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:// 编辑: 显示或隐藏每行的删除按钮
                // The flag is static, so the edit state outlives this screen; nothing here resets
                // it on entry or exit.
                StaticVariable.is_yaoqing_bianji = !StaticVariable.is_yaoqing_bianji;
                mReceive_Adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout_two pullToRefreshLayout) {
        // Reset before the request, so the next load-more after a refresh asks for page 2.
        page = 1;
        mPresenter.getSendedInvitation("page", "1");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout_two pullToRefreshLayout) {
        // page is not incremented here; fetchDataFinished does that only when the next page comes
        // back non-empty. Example: after page 1, load-more asks for "2". If page 2 returns 10
        // rows, page becomes 2. If it returns none, page stays 1 and the next pull asks for "2"
        // again.
        mPresenter.getMoreSendedInvitation("page", String.valueOf(page + 1));
    }

    /**
     * 200 是第一页, 替换列表; 201 是下一页, 接在后面
     */
    @Override
    public void fetchDataFinished(Object t, int flag) {
        try {
            JSONObject jsonObject = new JSONObject(t.toString());
            // Any status other than 1 ends the matching spinner with code 2 and leaves the list as
            // it was.
            if (jsonObject.getInt("status") != 1) {
                finishRefresh(flag, 2);
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (flag == 200) {
                // Cleared only after a successful first-page reply, so a failed refresh keeps the
                // rows already shown.
                list.clear();
                if (jsonArray.length() == 0) {
                    Toast.makeText(this, "您还没有邀请过别人哦", Toast.LENGTH_SHORT).show();
                }
            } else if (jsonArray.length() > 0) {
                // An empty next page leaves page unchanged.
                page++;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject thisObject = jsonArray.getJSONObject(i);
                Invitation invitation = new Invitation();
                invitation.setCreated_at(thisObject.getString("created_at"));
                // The nickname comes from the nested user object; a missing key throws
                // JSONException, which goes to the catch and ends the spinner with code 2.
                invitation.setNickname(thisObject.getJSONObject("user").getString("nickname"));
                invitation.setStatus(thisObject.getInt("status"));
                // subjects 是一段 JSON 文本, 空串时没有标题
                String title = thisObject.getString("subjects");
                // A non-empty subjects string must parse as an object with a title key, otherwise
                // the catch is taken.
                invitation.setTitle(title.length() == 0 ? "" : new JSONObject(title).getString("title"));
                invitation.setId(thisObject.getInt("id"));
                invitation.setSid(thisObject.getInt("sid"));
                list.add(invitation);
            }
            // Called once after the whole page is added, not once per row.
            mReceive_Adapter.notifyDataSetChanged();
            // 下一页为空时 1: 没有更多数据
            finishRefresh(flag, flag == 201 && jsonArray.length() == 0 ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            finishRefresh(flag, 2);
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        // 两个请求失败时都是 101, 刷新和加载的提示都结束
        mPullToRefresh2.refreshFinish(2);
        mPullToRefresh2.loadmoreFinish(2);
    }

    /**
     * Sends a result code to the control that started the request: flag 200 goes to the refresh
     * header, any other flag to the load-more footer.
     */
    private void finishRefresh(int flag, int code) {
        if (flag == 200) {
            mPullToRefresh2.refreshFinish(code);
        } else {
            mPullToRefresh2.loadmoreFinish(code);
        }
    }
}
