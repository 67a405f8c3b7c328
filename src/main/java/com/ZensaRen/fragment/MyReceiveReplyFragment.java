/*
 * Shows the replies other users have sent to the current user in a pull-to-refresh list and lets
 * the user answer one of them from a reply bar. Page requests go through the presenter, which
 * reports back through fetchDataFinished or fetchDataFailure with a type code. Parsed rows go into
 * one list that the inner adapter also holds, and every view change is then posted to the handler
 * as a message code. Tapping a row's reply area copies that row's ids into the public fields,
 * which onClick later sends with the typed text.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.MyReceiveAnswer;
import com.ZensaRen.presenter.fragment.MyReceiveReplyPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveReplyFragment extends MVPBaseFragment<ViewInterface,MyReceiveReplyPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener,ViewInterface {
    private View view;
    private Context mCtx;
    //下拉刷新控件
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private EditText etReply;
    private LinearLayout llSendReply;
    //我收到回复的bean集合
    private ArrayList<MyReceiveAnswer> mMyReceiveAnswerList = new ArrayList<MyReceiveAnswer>();
    //我收到回复的适配器
    private MyReceiveAdapter mMyReceiveAdapter;
    /**
     * Last page requested; pull-down resets it to 1 and each load-more adds 1 before its request,
     * so the first load-more after a refresh asks for page 2.
     */
    private int page = 1;
    //回复用户id
    public int reply_user;
    //回复用户昵称
    public String nickname;
    //回复区域板块id
    public int forum_id;
    //回复的帖子Id
    public int Subject_id;
    //回复文章详情Id
    public int reply_id;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and the refresh header, which are built before the view is attached to
        // an activity.
        this.mCtx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_receive_reply,container,false);
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_my_receive_reply);
        mListView = (ListView) view.findViewById(R.id.lv_my_receive_reply);
        mBGARefreshLayout.setDelegate(this);//设置下拉刷新监听器
        // The second argument turns on the pull-up load-more footer, which makes the layout call
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mCtx,true);//刷新视图类，并设置上拉加载功能
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // The adapter keeps a reference to the same list object that fetchDataFinished clears and
        // fills, so the adapter needs no new list, only a notify or a fresh setAdapter.
        mMyReceiveAdapter = new MyReceiveAdapter(mMyReceiveAnswerList);
        //网络请求,获取我收到的回复数据
        mPresenter.getMyReceiveReply("page",String.valueOf(1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //回复按钮
        getView().findViewById(R.id.btn_reply_my_receive_reply).setOnClickListener(this);
        // These views are found in onActivityCreated, so onClick and handler messages 3 and 4
        // depend on this having run.
        etReply = (EditText) getView().findViewById(R.id.et_reply_my_receive_reply);
        llSendReply = (LinearLayout) getView().findViewById(R.id.ll_send_reply_my_receive_reply);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reply_my_receive_reply://回复操作
                // The empty check measures the untrimmed text, while the request below sends the
                // trimmed text.
                if (etReply.getText().toString().length()>0){
                    // The ids sent here are the ones copied from the row tapped most recently; the
                    // server's answer comes back as type 202.
                    mPresenter.sendReply("forum_id",String.valueOf(forum_id),"subject_id",String.valueOf(Subject_id),
                            "details",etReply.getText().toString().trim(),"reply_user",String.valueOf(reply_user),"reply_id",String.valueOf(reply_id));
                }else{
                    Toast.makeText(mCtx,"输入内容不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    public void fetchDataFinished(Object result, int type) {
        switch (type) {
            // First page, whether from the initial load or from a pull-down refresh: on success
            // the list is replaced, not appended to.
            case 200://获取到我收到的回复
                JSONObject onResponseJSONObject = (JSONObject) result;
                try {
                    // When status is not 1, message 5 ends the indicators.
                    if (onResponseJSONObject.getInt("status") == 1) {
                        JSONArray jsonArray = onResponseJSONObject.getJSONArray("data");
                        // Clearing happens only after status 1 is confirmed, so a failed refresh
                        // leaves the old rows on screen.
                        mMyReceiveAnswerList.clear();
                        if (jsonArray.length()==0){
                            if (mCtx!=null){
                                Toast.makeText(mCtx,"您还没有收到回复哦",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject secondJSONObject = jsonArray.getJSONObject(i);
                                MyReceiveAnswer myReceiveAnswer = new MyReceiveAnswer();
                                myReceiveAnswer.setCreated_at(secondJSONObject.getString("created_at"));
                                myReceiveAnswer.setDetails(secondJSONObject.getString("details"));
                                // Title and id come from the nested appsubjects object, nickname
                                // and the author id from the nested authors object; a missing key
                                // throws JSONException and goes to message 5, with the rows parsed
                                // so far kept in the list.
                                myReceiveAnswer.setTitle(secondJSONObject.getJSONObject("appsubjects").getString("title"));
                                myReceiveAnswer.setId(secondJSONObject.getJSONObject("appsubjects").getInt("id"));
                                // Stored as raw JSON text; getView parses it again for its
                                // nickname and details when reply_id is not 0.
                                myReceiveAnswer.setAppreplytoone(secondJSONObject.getString("appreplytoone"));
                                myReceiveAnswer.setNickname(secondJSONObject.getJSONObject("authors").getString("nickname"));
                                myReceiveAnswer.setAvatar(secondJSONObject.getString("avatar"));
                                myReceiveAnswer.setReply_id(secondJSONObject.getInt("reply_id"));
                                myReceiveAnswer.setReply_user(secondJSONObject.getJSONObject("authors").getInt("id"));
                                myReceiveAnswer.setForum_id(secondJSONObject.getInt("forum_id"));
                                // The entry's own id is kept apart from reply_id so that a tap on
                                // a row with reply_id 0 can reply to this entry itself.
                                myReceiveAnswer.setTatal_id(secondJSONObject.getInt("id"));
                                mMyReceiveAnswerList.add(myReceiveAnswer);
                            }
                        }
                        //设置适配器
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
                break;
            // Load-more page: rows are appended to the existing list, and an empty array only
            // shows a toast.
            case 201://上拉加载获取的数据
                JSONObject onMoreResponseJSONObject = (JSONObject) result;
                try {
                    if (onMoreResponseJSONObject.getInt("status") == 1) {
                        JSONArray secondArray = onMoreResponseJSONObject.getJSONArray("data");
                        if (secondArray.length()>0){
                            for (int i = 0; i < secondArray.length(); i++) {
                                JSONObject secondJSONObject = secondArray.getJSONObject(i);
                                MyReceiveAnswer myReceiveAnswer = new MyReceiveAnswer();
                                myReceiveAnswer.setCreated_at(secondJSONObject.getString("created_at"));
                                myReceiveAnswer.setDetails(secondJSONObject.getString("details"));
                                myReceiveAnswer.setTitle(secondJSONObject.getJSONObject("appsubjects").getString("title"));
                                myReceiveAnswer.setId(secondJSONObject.getJSONObject("appsubjects").getInt("id"));
                                myReceiveAnswer.setReply_id(secondJSONObject.getInt("reply_id"));
                                myReceiveAnswer.setAppreplytoone(secondJSONObject.getString("appreplytoone"));
                                myReceiveAnswer.setNickname(secondJSONObject.getJSONObject("authors").getString("nickname"));
                                myReceiveAnswer.setAvatar(secondJSONObject.getString("avatar"));
                                myReceiveAnswer.setReply_user(secondJSONObject.getJSONObject("authors").getInt("id"));
                                myReceiveAnswer.setForum_id(secondJSONObject.getInt("forum_id"));
                                myReceiveAnswer.setTatal_id(secondJSONObject.getInt("id"));
                                mMyReceiveAnswerList.add(myReceiveAnswer);
                            }
                        }else{
                            Toast.makeText(mCtx,"没有更多数据",Toast.LENGTH_SHORT).show();
                        }
                        //发送更新适配器消息
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
                break;
            // Result of sendReply: the server's msg is always shown; only status 1 clears the
            // input through message 4.
            case 202://发送回复
                JSONObject responseJSONObject = (JSONObject) result;
                try {
                    Toast.makeText(mCtx,responseJSONObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    if (responseJSONObject.getInt("status")==1){
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Type 101 is the only failure code handled; it ends both indicators so a failed request does
     * not leave a spinner running.
     */
    @Override
    public void fetchDataFailure(int type) {
        switch (type) {
            case 101:
                handler.sendEmptyMessage(5);
                break;
        }
    }

    /**
     * All view updates from the fetch callbacks go through this handler. Message codes: 1 set
     * adapter, 2 more loaded, 3 show the reply bar, 4 reply sent, 5 notify the adapter and stop
     * both indicators.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Setting the adapter again on each refresh, rather than notifying, rebinds
                    // the ListView to the shared list.
                    mListView.setAdapter(mMyReceiveAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mMyReceiveAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3://点击回复时显示回复栏
                    // The nickname read here is the one the row tap sets just after posting
                    // message 3; since the message is only queued, it runs after that tap handler
                    // has returned.
                    llSendReply.setVisibility(View.VISIBLE);
                    etReply.setHint("回复:"+nickname);
                    break;
                case 4://发送回复成功
                    // Only the text is cleared; the reply bar stays visible and the public reply
                    // fields keep the ids of the last tapped row.
                    etReply.setText("");
                    break;
                case 5://停止下拉刷新和上拉加载
                    mMyReceiveAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none of the cases above touches views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the shared reply list to rows; it reads the fragment's handler, public fields and
     * activity directly, so it only works as an inner class of a live fragment.
     */
    class MyReceiveAdapter extends BaseAdapter{
        private ArrayList<MyReceiveAnswer> list;
        public MyReceiveAdapter(ArrayList<MyReceiveAnswer> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Standard view-holder reuse: a new row is inflated only when ListView has no recycled
            // one, and its child views are cached in the tag.
            if(convertView==null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.my_answer_listview_item, null);
                holder.my_answer_photo = (ImageView) convertView.findViewById(R.id.my_answer_photo);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.text_my_answer_tiezi = (TextView) convertView.findViewById(R.id.text_my_answer_tiezi);
                holder.my_answer_pinglunren = (TextView) convertView.findViewById(R.id.my_answer_pinglunren);
                holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                holder.relative_layout_replay = (RelativeLayout) convertView.findViewById(R.id.relative_layout_replay);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // Listeners are set again on every bind because a recycled row may have shown another
            // position before.
            holder.relative_layout_replay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(3);
                    reply_user = (list.get(position).getReply_user());
                    nickname = (list.get(position).getNickname());
                    forum_id = (list.get(position).getForum_id());
                    Subject_id = (list.get(position).getId());
                    // A reply_id of 0 marks an entry that is not itself a reply, so the entry's
                    // own id is used instead; for example, reply_id 0 with id 57 gives reply_id
                    // 57, while reply_id 12 keeps 12.
                    if (list.get(position).getReply_id()==0){
                        reply_id = (list.get(position).getTatal_id());
                    }else{
                        reply_id = (list.get(position).getReply_id());
                    }
                }
            });
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), holder.my_answer_photo);
            holder.time.setText(list.get(position).getCreated_at());
            holder.title.setText(list.get(position).getDetails());
            holder.text_my_answer_tiezi.setText(list.get(position).getTitle());
            holder.nick_name.setText(list.get(position).getNickname());
            // Tapping the post title opens TipDetailActivity with the post id from appsubjects
            // under the key tiezi_id.
            holder.text_my_answer_tiezi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("tiezi_id",list.get(position).getId());
                    intent.setClass(getActivity(),TipDetailActivity.class);
                    startActivity(intent);
                }
            });
            // The quoted line appears only for entries whose reply_id is not 0; otherwise it is
            // hidden, so a recycled row does not keep the previous row's quote.
            if (list.get(position).getReply_id()==0){//不为回复
                holder.my_answer_pinglunren.setVisibility(View.GONE);
            }else{
                holder.my_answer_pinglunren.setVisibility(View.VISIBLE);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(list.get(position).getAppreplytoone());
                    String nickName = jsonObject.getString("nickname");
                    String details = jsonObject.getString("details");
                    // The quote is always labelled with the current user, whatever nickname the
                    // JSON holds.
                    String string = "我 : "+details;
                    SpannableStringBuilder style=new SpannableStringBuilder(string);
                    // Colours the first character blue3, then gray6 from index 1 to one before the
                    // end; for "我 : ok" (length 6) the gray span covers indices 1 to 4.
                    style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3)),0,1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6)),1,string.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.my_answer_pinglunren.setText(style);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
        class Holder{
            ImageView my_answer_photo;
            TextView time;
            TextView title;
            TextView text_my_answer_tiezi;
            TextView my_answer_pinglunren;
            TextView nick_name;
            RelativeLayout relative_layout_replay;
        }
    }

    @Override
    protected MyReceiveReplyPresenter createPresenter() {
        return new MyReceiveReplyPresenter(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        //重新开始请求数据
        mPresenter.getMyReceiveReply("page",String.valueOf(page));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page advances before the request; returning true tells the layout a load has begun,
        // so its footer stays until message 2 or 5 ends it.
        page += 1;
        mPresenter.getMoreMyReceiveReply("page",String.valueOf(page));
        return true;
    }
}
