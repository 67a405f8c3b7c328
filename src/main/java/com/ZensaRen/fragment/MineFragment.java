/*
 * Builds the profile screen, whose layout switches between a logged-in and a logged-out
 * arrangement based on a boolean read from PreferenceEngine. init() applies that arrangement and,
 * when logged in, asks MinePresenter for member data. The answer arrives in fetchDataFinished or
 * fetchDataFailure, which fill in counts, red-dot badges, balance and avatar, then post Handler
 * messages that register the push alias and stop the pull-to-refresh animation. onClick routes
 * each row or button to another activity, some of them guarded by the same login flag. Flags in
 * StaticVariable are checked and reset in onResume and onHiddenChanged to decide whether the
 * screen is rebuilt.
 */
package com.ZensaRen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.AboutBBSActivity;
import com.ZensaRen.activity.AccountManageActivity;
import com.ZensaRen.activity.AddBankCardActivity;
import com.ZensaRen.activity.AlterNicknameActivity;
import com.ZensaRen.activity.InnerMsgActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.MyReplyActivity;
import com.ZensaRen.activity.MyThemeActivity;
import com.ZensaRen.activity.MyTipActivity;
import com.ZensaRen.activity.ReceivedInvitationActivity;
import com.ZensaRen.activity.RegisterActivity;
import com.ZensaRen.activity.SendTipProcessActivity;
import com.ZensaRen.activity.SendedInvitationActivity;
import com.ZensaRen.activity.SetActivity;
import com.ZensaRen.activity.SuggestionFeedbackActivity;
import com.ZensaRen.activity.SystemMsgActivity;
import com.ZensaRen.activity.WithdrawCashActivity;
import com.ZensaRen.presenter.fragment.MinePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends MVPBaseFragment<ViewInterface, MinePresenter> implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {

	private Activity mCtx;
	private View view;
	private ImageView myPhoto;
	private TextView tvHelp, tvCountCash, tvApplyCash;
	private CircleImageView civPortrait;
	private Button btnLogin, btnRegister;
	private ImageView ivRedpointSystemMessage, ivRedpointInnerMessage, ivRedpointMyReply,
			ivRedpointInvitation;
	private RelativeLayout rlAccountManage, me_zhanneixing, rlSuggestionFeedback, rlHelpCenter,
			rlAboutForum, rlMyReply, rlMyTips, rlMyTheme, rlMySendInvitation, rlMyreceiveInvitation, rlMyBankCard;
	private LinearLayout llLoginRegister, llTheme, llInnerMessage, llMyCollection, llMyConcern;
	private TextView tvUsername, tvCountTheme, tvConcernTheme;
	private BGARefreshLayout bgarFragmentMine;
	/**
	 * Balance taken from the server's "bonuses" field, passed as the "money" extra to
	 * WithdrawCashActivity and zeroed after a successful withdrawal result.
	 */
	private int money = 0;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// Kept for the refresh view holder and the push registration lookup in the Handler; set
		// back to null in onDetach.
		this.mCtx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIns) {
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		// initView must run first because init() changes the visibility of the views it looks up.
		initView();
		init();
		return view;
	}

	/**
	 * Looks up every view and registers this fragment as the click listener for rows and buttons
	 * and as the refresh delegate, so onClick and onBGARefreshLayoutBeginRefreshing below receive
	 * their events.
	 */
	public void initView() {
		btnLogin = view.findViewById(R.id.btn_login);
		btnRegister = view.findViewById(R.id.btn_register);

		rlAccountManage = view.findViewById(R.id.rl_account_manage);
		me_zhanneixing = view.findViewById(R.id.rl_system_message);
		rlMyReply = view.findViewById(R.id.rl_my_reply);
		rlMyTips = view.findViewById(R.id.rl_my_tips);
		rlMyTheme = view.findViewById(R.id.rl_my_theme);
		rlSuggestionFeedback = view.findViewById(R.id.rl_suggestion_feedback);
		rlHelpCenter = view.findViewById(R.id.rl_help_center);
		rlAboutForum = view.findViewById(R.id.rl_about_forum);
		rlMyBankCard = view.findViewById(R.id.rl_my_bank_card);
		rlMyBankCard.setOnClickListener(this);

		llTheme = view.findViewById(R.id.ll_theme);

		tvUsername = view.findViewById(R.id.tv_username);

		llLoginRegister = view.findViewById(R.id.ll_login_register);

		tvCountTheme = view.findViewById(R.id.tv_count_theme);
		tvConcernTheme = view.findViewById(R.id.tv_concern_theme);
		myPhoto = view.findViewById(R.id.my_photo);
		rlMyreceiveInvitation = view.findViewById(R.id.rl_my_receive_invitation);

		civPortrait = view.findViewById(R.id.civ_portrait);

		ivRedpointInvitation = view.findViewById(R.id.iv_redpoint_invitation);

		tvCountCash = view.findViewById(R.id.tv_count_cash);
		ivRedpointSystemMessage = view.findViewById(R.id.iv_redpoint_system_message);
		ivRedpointInnerMessage = view.findViewById(R.id.iv_redpoint_inner_message);

		tvHelp = view.findViewById(R.id.tv_help);
		rlMySendInvitation = view.findViewById(R.id.rl_my_send_invitation);

		llMyConcern = view.findViewById(R.id.ll_my_concern);
		llInnerMessage = view.findViewById(R.id.ll_inner_message);
		llMyCollection = view.findViewById(R.id.ll_my_collection);
		ivRedpointMyReply = view.findViewById(R.id.iv_redpoint_my_reply);
		tvApplyCash = view.findViewById(R.id.tv_apply_cash);
		bgarFragmentMine = view.findViewById(R.id.bgarl_fragment_mine);
		// Pulling down now calls onBGARefreshLayoutBeginRefreshing on this fragment.
		bgarFragmentMine.setDelegate(this);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mCtx, true);
		bgarFragmentMine.setRefreshViewHolder(refreshViewHolder);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		rlAccountManage.setOnClickListener(this);
		me_zhanneixing.setOnClickListener(this);
		rlMyReply.setOnClickListener(this);
		rlMyTips.setOnClickListener(this);
		rlMyTheme.setOnClickListener(this);
		rlSuggestionFeedback.setOnClickListener(this);
		rlHelpCenter.setOnClickListener(this);
		rlAboutForum.setOnClickListener(this);
		llMyConcern.setOnClickListener(this);
		llInnerMessage.setOnClickListener(this);
		llMyCollection.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		rlMyreceiveInvitation.setOnClickListener(this);
		rlMySendInvitation.setOnClickListener(this);
		tvApplyCash.setOnClickListener(this);
	}

	/**
	 * Rebuilds the layout from the stored login flag and can be called many times: on create, on
	 * resume, on show, on pull-down and after a rejected status. The logged-in branch leaves
	 * rlMyreceiveInvitation and me_zhanneixing alone, since fetchDataFinished sets them from the
	 * "isinvate" and "subjects" fields. The logged-out branch resets both portrait views to the
	 * default drawable.
	 */
	public void init() {
		if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
			rlMyTheme.setVisibility(View.VISIBLE);
			rlMyReply.setVisibility(View.VISIBLE);
			rlMyTips.setVisibility(View.VISIBLE);
			rlAccountManage.setVisibility(View.VISIBLE);
			rlSuggestionFeedback.setVisibility(View.GONE);
			rlHelpCenter.setVisibility(View.GONE);
			rlAboutForum.setVisibility(View.GONE);

			llLoginRegister.setVisibility(View.GONE);
			llTheme.setVisibility(View.VISIBLE);
			tvUsername.setVisibility(View.VISIBLE);
			tvHelp.setVisibility(View.VISIBLE);
			rlMySendInvitation.setVisibility(View.VISIBLE);
			rlMyBankCard.setVisibility(View.VISIBLE);
			// Asynchronous request whose result reaches fetchDataFinished with type 200; badges,
			// counts and balance are filled in only then.
			mPresenter.requestMemberManagerment();
		} else {
			rlMyTheme.setVisibility(View.GONE);
			rlMyReply.setVisibility(View.GONE);
			rlMyTips.setVisibility(View.GONE);
			me_zhanneixing.setVisibility(View.GONE);
			rlAccountManage.setVisibility(View.GONE);
			rlSuggestionFeedback.setVisibility(View.VISIBLE);
			rlHelpCenter.setVisibility(View.VISIBLE);
			rlAboutForum.setVisibility(View.VISIBLE);

			llLoginRegister.setVisibility(View.VISIBLE);
			llTheme.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			myPhoto.setImageResource(R.drawable.photo);
			civPortrait.setImageResource(R.drawable.photo);
			tvHelp.setVisibility(View.GONE);
			rlMyreceiveInvitation.setVisibility(View.GONE);
			rlMySendInvitation.setVisibility(View.GONE);
			rlMyBankCard.setVisibility(View.GONE);
		}
	}

	// 处理点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:// 登录
				LoginActivity.entry(getActivity(), StaticVariable.login_from);
				break;
			case R.id.btn_register:// 注册
				RegisterActivity.entry(getActivity());
				break;
			case R.id.rl_my_theme:// 我的主题
				// Public static read outside this class; the theme row stores 2 here and the
				// concern button stores 1 before opening the same MyThemeActivity.
				fragment_going_mytheme = 2;
				getActivity().startActivity(new Intent(getActivity(), MyThemeActivity.class));
				break;
			case R.id.rl_account_manage:// 账户管理
				AccountManageActivity.entry(getActivity());
				break;
			case R.id.rl_system_message:// 系统消息
				SystemMsgActivity.entry(getActivity());
				break;
			case R.id.rl_my_reply:// 我的回复
				getActivity().startActivity(new Intent(getActivity(), MyReplyActivity.class));
				break;
			case R.id.rl_my_tips:// 我的帖子
				fragment_going_myTiezi = 2;
				getActivity().startActivity(new Intent(getActivity(), MyTipActivity.class));
				break;
			case R.id.rl_suggestion_feedback:// 意见反馈
				SuggestionFeedbackActivity.entry(getActivity());
				break;
			case R.id.rl_help_center:
				SendTipProcessActivity.entry(getActivity());
				break;
			case R.id.rl_about_forum:
				AboutBBSActivity.entry(getActivity());
				break;
			case R.id.ll_inner_message:// 站内信
				// llInnerMessage, llMyConcern and llMyCollection are never hidden by init(), so
				// they can be tapped while logged out; each checks the flag and opens
				// LoginActivity instead.
				if (PreferenceEngine.getInstance().getBoolean("text", "denglu",
						false) == true) {
					getActivity().startActivity(new Intent(getActivity(), InnerMsgActivity.class));
				} else {
					LoginActivity.entry(getActivity());
				}
				break;
			case R.id.ll_my_concern: // 关注按钮
				fragment_going_mytheme = 1;
				if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false) == true) {
					getActivity().startActivity(new Intent(getActivity(), MyThemeActivity.class));
				} else {
					LoginActivity.entry(getActivity());
				}
				break;
			case R.id.ll_my_collection:// 收藏
				if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false) == true) {
					// Same pattern as fragment_going_mytheme: 1 from the collection button, 2 from
					// the my-tips row, both opening MyTipActivity.
					fragment_going_myTiezi = 1;
					getActivity().startActivity(new Intent(getActivity(), MyTipActivity.class));
				} else {
					LoginActivity.entry(getActivity());
				}
				break;
			case R.id.tv_help:
				SetActivity.entry(getActivity());
				break;
			case R.id.rl_my_receive_invitation: // 我收到的邀请
				ReceivedInvitationActivity.entry(getActivity());
				break;
			case R.id.tv_apply_cash: // 申请提现
				Intent intent = new Intent(getActivity(), WithdrawCashActivity.class);
				intent.putExtra("money", money);
				// Started from the fragment, not the activity, so the result comes back to
				// onActivityResult here with StaticVariable.RequestCash.
				startActivityForResult(intent, StaticVariable.RequestCash);
				break;
			case R.id.rl_my_send_invitation: // 我发起的邀请
				SendedInvitationActivity.entry(getActivity());
				break;
			case R.id.rl_my_bank_card:
				AddBankCardActivity.entry(getActivity());
				break;
		}
	}

	// 返回时按需刷新页面和昵称
	@Override
	public void onResume() {
		super.onResume();
		// Reset to 0 right after, so a single set of the flag triggers one rebuild.
		if (StaticVariable.resume == 1) {
			init();
			StaticVariable.resume = 0;
		}
		// The Coming_my_Answer flag only causes a rebuild while the reply badge is showing; when
		// the badge is hidden the flag stays set until a later resume finds it visible.
		if (ivRedpointMyReply.getVisibility() == View.VISIBLE) {
			if (StaticVariable.Coming_my_Answer == 1) {
				init();
				StaticVariable.Coming_my_Answer = 0;
			}
		}
		if (StaticVariable.is_changed_nickname == 1) {
			// Takes the new nickname from AlterNicknameActivity's static field rather than
			// fetching member data again.
			tvUsername.setText(AlterNicknameActivity.mNewNickname);
			StaticVariable.is_changed_nickname = 0;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment shown again through a show/hide transaction gets onHiddenChanged rather than
		// onResume, so the resume flag is also checked here.
		if (!hidden) {
			if (StaticVariable.resume == 1) {
				init();
				StaticVariable.resume = 0;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages 1 and 2 so they are not handled after the fragment's views are
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected MinePresenter createPresenter() {
		return new MinePresenter(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCtx = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提现成功后余额为 0: 显示的金额和再次申请提现时带上的 money 一起清零
		if (requestCode == StaticVariable.RequestCash && resultCode ==
				StaticVariable.ResultCash)
			tvCountCash.setText(new StringBuffer("").append(money = 0).toString());
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// When logged out there is nothing to fetch, so the animation is stopped at once; when
		// logged in, init() leads to message 2 once the presenter answers.
		if (PreferenceEngine.getInstance().getBoolean("text", "denglu",
				false) == true) {
			init();
		} else {
			bgarFragmentMine.endRefreshing();
		}
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false refuses load-more; this screen has only pull-down refresh.
		return false;
	}

	@Override
	public void fetchDataFinished(Object data, int type) {
		if (type == 200) {
			JSONObject obj = (JSONObject) data;
			try {
				// Any status other than 1 clears the stored login flag and redraws the logged-out
				// layout through init().
				if (obj.getInt("status") == 1) {
					JSONObject res = obj.getJSONObject("data");
					PreferenceEngine.getInstance().putString("text", "mobile", res.getString("mobile"));
					// The id is stored before message 1 is posted because the Handler reads
					// "Login_id" back to build the push alias.
					PreferenceEngine.getInstance().putInt("text", "Login_id", res.getInt("id"));
					money = res.getInt("bonuses");
					handler.sendEmptyMessage(1);
					// Each count works the same way: 0 hides the red dot and any other value shows
					// it, so a msgcount of 3 makes ivRedpointSystemMessage visible.
					if (res.getInt("msgcount") == 0) {
						ivRedpointSystemMessage.setVisibility(View.GONE);
					} else {
						ivRedpointSystemMessage.setVisibility(View.VISIBLE);
					}
					if (res.getInt("replycount") == 0) {
						ivRedpointMyReply.setVisibility(View.GONE);
					} else {
						ivRedpointMyReply.setVisibility(View.VISIBLE);
					}
					if (res.getInt("invatecount") == 0) {
						ivRedpointInvitation.setVisibility(View.GONE);
					} else {
						ivRedpointInvitation.setVisibility(View.VISIBLE);
					}
					if (res.getInt("isinvate") == 0) {
						rlMyreceiveInvitation.setVisibility(View.GONE);
					} else {
						rlMyreceiveInvitation.setVisibility(View.VISIBLE);
					}
					if (res.getInt("noticount") == 0) {
						ivRedpointInnerMessage.setVisibility(View.GONE);
					} else {
						ivRedpointInnerMessage.setVisibility(View.VISIBLE);
					}
					// nickName and photo are public statics, so the latest values stay readable
					// after this fragment is gone.
					nickName = res.getString("nickname");
					tvUsername.setText(nickName);
					tvCountTheme.setText(res.getString("subjects"));
					tvConcernTheme.setText(res.getString("follows"));
					tvCountCash.setText(new StringBuffer("").append(money).toString());
					if (res.getInt("subjects") == 0) {
						me_zhanneixing.setVisibility(View.GONE);
					} else {
						me_zhanneixing.setVisibility(View.VISIBLE);
					}
					photo = res.getString("avatar");
					ImageLoader.getInstance().displayImage(photo, civPortrait);
				} else {
					PreferenceEngine.getInstance().putBoolean("text", "denglu", false);
					init();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Posted after success, a non-1 status and a JSON error alike, so the refresh
			// animation ends in each case.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void fetchDataFailure(int type) {
		// Only failure type 102 ends the refresh animation; other types leave it running.
		if (type == 102) {
			handler.sendEmptyMessage(2);
		}
	}

	public static int fragment_going_mytheme;
	public static int fragment_going_myTiezi;
	public static String nickName, photo;

	/**
	 * Runs on the main thread. Message 1 sends the login id as a string (0 if none is stored)
	 * together with the JPush registration id to the presenter as "alias" and "registration_id".
	 * Message 2 ends both refresh and load-more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					mPresenter.sendPushData("alias", "" + PreferenceEngine.getInstance().getInt("text", "Login_id", 0),
							"registration_id", JPushInterface.getRegistrationID(mCtx));
					break;
				case 2:
					bgarFragmentMine.endRefreshing();
					bgarFragmentMine.endLoadingMore();
					break;
			}
		}
	};
}
