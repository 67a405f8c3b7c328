/*
 * Shows one message with its date and lets the user step to the previous or next one. The intent's
 * go_zhannei extra picks the source: 1 loads an in-site message through getInnerMsgDetail and 2 a
 * system message through getSysMsgDetail, each by the nid extra, while any other value loads
 * nothing. Each answer fills the text views and stores the prev and next ids, which the two
 * buttons then feed back into the same presenter call.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.presenter.activity.InnerMsgDetailPresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 站内消息详情
 *
 */
public class InnerMsgDetailActivity extends MVPBaseActivity<ViewInterface, InnerMsgDetailPresenter> implements View.OnClickListener, ViewInterface{

	private TextView tvTitle, tvDetail, tvDatetime;
	// 上一条、下一条 的 nid
	private int next, prev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_msg_detail);
		initView();
	}

	@Override
	protected InnerMsgDetailPresenter createPresenter() {
		return new InnerMsgDetailPresenter(this);
	}

	private void initView() {
		findViewById(R.id.iv_back_header).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title_header);
		tvDetail = (TextView) findViewById(R.id.tv_detail_inner_msg_detail);
		tvDatetime = (TextView) findViewById(R.id.tv_datetime_inner_msg_detail);
		findViewById(R.id.btn_pre_inner_msg_detail).setOnClickListener(this);
		findViewById(R.id.btn_next_inner_msg_detail).setOnClickListener(this);

		//区分去向
		if(getIntent().getIntExtra("go_zhannei",0) == 1){
			// The header title is set only here, from go_zhannei, and does not change while
			// stepping between messages.
			tvTitle.setText("站内消息详情");
			// 传入nid ，获取数据（当前条的内容及上一条，下一条的nid）
			mPresenter.getInnerMsgDetail("nid",String.valueOf(getIntent().getIntExtra("nid",0)));
		}else if(getIntent().getIntExtra("go_zhannei",0) == 2){
			tvTitle.setText("系统消息详情");
			// 传入nid ，获取数据（当前条的内容及上一条，下一条的nid）
			mPresenter.getSysMsgDetail("nid",String.valueOf(getIntent().getIntExtra("nid",0)));
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_header:
			finish();
			break;
		case R.id.btn_pre_inner_msg_detail:
			// An id of 0 means there is no neighbour; both ids also start at 0, so until the first
			// answer arrives both buttons only show a toast.
			if (prev == 0) {
				Toast.makeText(InnerMsgDetailActivity.this, "没有上一条", Toast.LENGTH_SHORT).show();
			} else {
				// go_zhannei is read again so that stepping stays within the source chosen at
				// start.
				if(getIntent().getIntExtra("go_zhannei",0) == 1){
					mPresenter.getInnerMsgDetail("nid",String.valueOf(prev));
				}else if(getIntent().getIntExtra("go_zhannei",0) == 2){
					mPresenter.getSysMsgDetail("nid", String.valueOf(prev));
				}
			}
			break;
		case R.id.btn_next_inner_msg_detail:
			if (next == 0) {
				Toast.makeText(InnerMsgDetailActivity.this, "没有下一条", Toast.LENGTH_SHORT).show();
			} else {
				if(getIntent().getIntExtra("go_zhannei",0) == 1){
					mPresenter.getInnerMsgDetail("nid",String.valueOf(next));
				}else if(getIntent().getIntExtra("go_zhannei",0) == 2){
					mPresenter.getSysMsgDetail("nid", String.valueOf(next));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void fetchDataFinished(Object o, int resultCode) {
		switch (resultCode) {
		case 200:
			JSONObject json = (JSONObject) o;
			try {
				// data must hold at least two objects: index 0 with details and created_at, and
				// index 1 with next and prev. A missing field or element throws JSONException,
				// which is only logged, and any text already set before it stays changed. A status
				// other than 1 changes nothing.
				if (json.getInt("status") == 1) {
					JSONArray jsonArray = json.getJSONArray("data");
					JSONObject jsonItem_0 = jsonArray.getJSONObject(0);

					tvDetail.setText(jsonItem_0.getString("details"));
					tvDatetime.setText(jsonItem_0.getString("created_at"));

					JSONObject jsonItem_1 = jsonArray.getJSONObject(1);
					next = jsonItem_1.getInt("next");
					prev = jsonItem_1.getInt("prev");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

			// 获取系统消息详情
		case 201:
			JSONObject sysJson = (JSONObject) o;
			try {
				// Parsed exactly like code 200; only the request that produced it differs.
				if (sysJson.getInt("status") == 1) {
					JSONArray jsonArray = sysJson.getJSONArray("data");
					JSONObject jsonItem_0 = jsonArray.getJSONObject(0);
					tvDetail.setText(jsonItem_0.getString("details"));
					tvDatetime.setText(jsonItem_0.getString("created_at"));

					JSONObject jsonItem_1 = jsonArray.getJSONObject(1);
					next = jsonItem_1.getInt("next");
					prev = jsonItem_1.getInt("prev");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Failures are ignored, so the screen keeps whatever it last showed.
	 */
	@Override
	public void fetchDataFailure(int resultCode) {

	}

}
