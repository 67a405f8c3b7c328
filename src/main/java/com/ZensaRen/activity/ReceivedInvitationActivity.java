/*
 * Shows the user's received invitations in a pull-to-refresh list and pages through them. The
 * presenter is asked for page 1 on open and on each pull-down, and for the next page on each
 * load-more. Results come back to fetchDataFinished, where code 200 replaces the list and code 201
 * appends to it. Each JSON item becomes an Invitation in the shared list, and the adapter and
 * refresh layout are then updated through handler messages. The header's right button toggles the
 * global edit flag in StaticVariable and redraws the list.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.ReceiveAdapter;
import com.ZensaRen.bean.Invitation;
import com.ZensaRen.presenter.activity.ReceivedInvitationPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.widgets.MyListview;
import com.ZensaRen.widgets.PullToRefreshLayout_two;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedInvitationActivity extends MVPBaseActivity<ViewInterface,ReceivedInvitationPresenter> implements View.OnClickListener,PullToRefreshLayout_two.OnRefreshListener,ViewInterface {

    private TextView tvRightHeader;
    private PullToRefreshLayout_two mPullToRefresh2;
    private MyListview mMyListview;

    /**
     * Last page requested. A pull-down resets it to 1, and it is advanced before each load-more
     * request.
     */
    private int page = 1;
    private ReceiveAdapter mReceive_Adapter;
    /**
     * The adapter is built over this same list, so fetchDataFinished fills it in place and a
     * setAdapter or notify call redraws it.
     */
    private ArrayList<Invitation> list = new ArrayList<>();

    public static void entry(Context context){
        context.startActivity(new Intent(context,ReceivedInvitationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up, the status and navigation bars become translucent.
        if(Build.VERSION.SDK_INT>=  Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_received_invitation);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.received_invitation);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.edit);
        mPullToRefresh2 = (PullToRefreshLayout_two) findViewById(R.id.ptrl2_received_invitation);
        mMyListview = (MyListview) findViewById(R.id.mlv_received_invitation);
        // The adapter is built here but is attached to the list only when message 1 arrives after
        // the first page.
        mReceive_Adapter = new ReceiveAdapter(this,list,StaticVariable.come_from_receive_yaoqing);
        mPullToRefresh2.setOnRefreshListener(this);
        // The first load asks for page 1, the same request a pull-down sends.
        mPresenter.getReceivedInvitaionData("page",String.valueOf(1));
    }

    @Override
    protected ReceivedInvitationPresenter createPresenter() {
        return new ReceivedInvitationPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // The flag is static, so the edit state outlives this screen within the process.
                // notifyDataSetChanged makes the rows redraw under the new state.
                if (StaticVariable.is_yaoqing_bianji){
                    StaticVariable.is_yaoqing_bianji = false;
                    mReceive_Adapter.notifyDataSetChanged();
                }else{
                    StaticVariable.is_yaoqing_bianji = true;
                    mReceive_Adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Increments page before asking: after page 1, the first load-more asks for page 2 and the
     * next for page 3.
     */
    public void getMoreReceivedInvitation() {
        page++;
        mPresenter.getMoreReceivedInvitaionData("page",String.valueOf(page));
    }

    @Override
    public void onRefresh(PullToRefreshLayout_two pullToRefreshLayout) {
        page = 1;
        mPresenter.getReceivedInvitaionData("page",String.valueOf(1));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout_two pullToRefreshLayout) {
        getMoreReceivedInvitation();
    }

    /**
     * Created on the UI thread, so list and refresh-layout calls run there. Message 1 attaches the
     * adapter after the first page, 2 redraws after an appended page, and 3 (an error) ends the
     * refresh and the load-more with code 2.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    mMyListview.setAdapter(mReceive_Adapter);
                    mPullToRefresh2.refreshFinish(0);
                    break;
                case 2:
                    mReceive_Adapter.notifyDataSetChanged();
                    mPullToRefresh2.loadmoreFinish(0);
                    break;
                case 3:
                    mPullToRefresh2.refreshFinish(2);
                    mPullToRefresh2.loadmoreFinish(2);
                    break;
            }
        }
    };

    @Override
    public void fetchDataFinished(Object t, int flag) {
        switch (flag){
            case 200:
                try {
                    // Parses t.toString(), so t can be a String or any object whose text is the
                    // response JSON.
                    JSONObject jsonObject = new JSONObject(t.toString());
                    if (jsonObject.getInt("status")==1){
                        // The list is cleared only once status is 1, so a refresh with another
                        // status keeps the rows already shown.
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty first page still sends message 1, so the list is attached empty
                        // and the refresh ends.
                        if (jsonArray.length()==0){
                            Toast.makeText(this,"您还没有数据哦",Toast.LENGTH_SHORT).show();
                        }else{
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject thisObject = jsonArray.getJSONObject(i);
                                Invitation invitation = new Invitation();
                                invitation.setCreated_at(thisObject.getString("created_at"));
                                invitation.setNickname(thisObject.getJSONObject("user").getString("nickname"));
                                invitation.setStatus(thisObject.getInt("status"));
                                // subjects holds its own JSON text. An empty string gives an empty
                                // title; otherwise its title field is read, so {"title":"Trip"}
                                // gives Trip.
                                String title = thisObject.getString("subjects");
                                if (title.length()==0){
                                    invitation.setTitle("");
                                }else{
                                    invitation.setTitle(new JSONObject(title).getString("title"));
                                }
                                invitation.setId(thisObject.getInt("id"));
                                invitation.setSid(thisObject.getInt("sid"));
                                list.add(invitation);
                            }
                        }
                        handler.sendEmptyMessage(1);
                    }else{
                        // A status other than 1 ends both indicators through message 3 without
                        // touching the list.
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or bad JSON stops the loop. Rows parsed before the error stay
                    // in list, and message 3 ends the indicators.
                    handler.sendEmptyMessage(3);
                }
                break;
            case 201:
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty further page adds nothing and ends load-more with code 1 right
                        // away; message 2 is still sent afterwards.
                        if (jsonArray.length()==0){
                            mPullToRefresh2.loadmoreFinish(1);
                        }else{
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject thisObject = jsonArray.getJSONObject(i);
                                Invitation invitation = new Invitation();
                                invitation.setCreated_at(thisObject.getString("created_at"));
                                invitation.setNickname(thisObject.getJSONObject("user").getString("nickname"));
                                String title = thisObject.getString("subjects");
                                invitation.setStatus(thisObject.getInt("status"));
                                if (title.length()==0){
                                    invitation.setTitle("");
                                }else{
                                    invitation.setTitle(new JSONObject(title).getString("title"));
                                }
                                invitation.setId(thisObject.getInt("id"));
                                invitation.setSid(thisObject.getInt("sid"));
                                // Rows are appended after the existing ones; message 2 then
                                // redraws the adapter that is already attached.
                                list.add(invitation);
                            }
                        }
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        // Only failure flag 101 ends the refresh and the load-more; other failure codes leave the
        // indicators as they are.
        if (flag == 101){
            handler.sendEmptyMessage(3);
        }
    }
}
