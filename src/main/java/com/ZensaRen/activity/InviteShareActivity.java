/*
 * Screen listing users to invite for the post whose id arrives in the sid extra. onCreate requests
 * page 1 through the presenter, and the header's right button requests the next page.
 * fetchDataFinished replaces the list contents with each successful batch and refreshes the
 * adapter, which also receives sid. The page counter is the only paging state and is wound back
 * when a next-page request comes back empty.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.adapter.InviteShareAdapter;
import com.ZensaRen.bean.Invitation;
import com.ZensaRen.presenter.activity.InviteSharePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请别人解答或把帖子 (sid) 分享给别人: 一批可邀请的用户, "换一批" 取下一批。
 */
public class InviteShareActivity extends MVPBaseActivity<ViewInterface, InviteSharePresenter> implements View.OnClickListener, ViewInterface {

    private ArrayList<Invitation> mInvitationList = new ArrayList<>();
    private InviteShareAdapter mInviteShareAdapter;
    private int sid;
    /**
     * The page last requested; it starts at 1 to match the request made in onCreate.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText("邀请和分享");
        TextView tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setText("换一批");
        tvRightHeader.setOnClickListener(this);

        sid = getIntent().getIntExtra("sid", 0);
        mInviteShareAdapter = new InviteShareAdapter(this, mInvitationList, sid);
        ((ListView) findViewById(R.id.lv_invite_share)).setAdapter(mInviteShareAdapter);
        mPresenter.getInviteData("sid", String.valueOf(sid), "page", String.valueOf(1));
    }

    @Override
    protected InviteSharePresenter createPresenter() {
        return new InviteSharePresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // Incremented before the request, so after a reset to 0 the next click asks for
                // page 1 again.
                page++;
                mPresenter.changeInvite("sid", String.valueOf(sid), "page", String.valueOf(page));
                break;
        }
    }

    /**
     * 201 第一批, 200 换一批; 换到没有了就提示, 下次从第一批重新开始
     */
    @Override
    public void fetchDataFinished(Object result, int what) {
        try {
            JSONObject j = (JSONObject) result;
            // Any status other than 1 leaves the list as it is.
            if (j.getInt("status") != 1)
                return;
            JSONArray array = j.getJSONArray("data");
            // An empty next-page result keeps the old batch on screen and sets page to 0, so the
            // following click wraps to page 1; an empty first result simply clears the list.
            if (what == 200 && array.length() == 0) {
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                page = 0;
                return;
            }
            // Each batch replaces the previous one; the adapter holds this same list object, so
            // refilling it in place is what notifyDataSetChanged shows.
            mInvitationList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Invitation invitation = new Invitation();
                invitation.setId(object.getInt("id"));
                invitation.setNickname(object.getString("nickname"));
                invitation.setAvatar(object.getString("avatar"));
                invitation.setTitle(object.getString("title"));
                invitation.setTag(object.getInt("tag"));
                mInvitationList.add(invitation);
            }
            mInviteShareAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataFailure(int what) {
    }
}
