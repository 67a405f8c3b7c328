/*
 * Shows two paged lists of themes on one screen, the themes the user created and the themes the
 * user follows, switched by two header tabs. Requests go through MyThemePresenter, whose replies
 * come back in fetchDataFinished tagged 200 to 203 (first or next page of each list) or in
 * fetchDataFailure. Both tabs fill the single myThemeList behind one adapter, so a tab switch
 * clears it and resets that tab's page counter. Parsing ends by sending message 1, 2 or 3 to the
 * handler, which attaches the adapter or redraws rows and stops the pull-to-refresh or load-more
 * spinner.
 */
package com.ZensaRen.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.MyConcernThemeAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.presenter.activity.MyThemePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyThemeActivity extends MVPBaseActivity<ViewInterface, MyThemePresenter>implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate , ViewInterface {
    private TextView tvRightHeader;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private TextView tvMyTheme;
    private TextView tvMyConcernTheme;
    private ImageView ivUnderline;
    private ImageView ivUnderlineMyConcern;
    private MyConcernThemeAdapter mMyConcernThemeAdapter;
    /**
     * Single backing list for whichever tab is active; it is passed to the adapter at creation, so
     * it is cleared and refilled in place and never reassigned.
     */
    private LinkedList<HotTheme> myThemeList = new LinkedList<>();
    /**
     * Page counters for the followed list and the created list; reset to 1 on refresh or tab
     * switch and raised by one before each load-more request, e.g. after page 1 has loaded, a
     * load-more asks for page 2.
     */
    private int guanzhu_theme_page=1;
    private int my_theme_page=1;
    /**
     * Active tab; being public static, the value is shared by every instance and keeps its value
     * after this activity finishes.
     */
    public static int guangzhu_theme=1;//1查看我创建的主题，2查看我关注的主题
    /**
     * Edit-mode switches, one per tab, flipped by the right header button; the list is redrawn
     * after each flip.
     */
    public static Boolean my_theme_flag=false;
    public static Boolean my_guanzhu_theme_flag=false;
    /**
     * Set to 1 only when the back button closes this screen.
     */
    public static int finish=0;
    private List<Integer> theme_data;

    /**
     * Bound to the thread that built the activity, so the parse paths route UI work here: 1
     * attaches the adapter after a first page and ends refresh, 2 redraws after an appended page
     * and ends load-more, 3 ends both spinners without touching the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The list view has no adapter until this first message arrives, so it stays
                    // empty until the first page has been parsed.
                    mListView.setAdapter(mMyConcernThemeAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mMyConcernThemeAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    mBGARefreshLayout.endLoadingMore();
                    mBGARefreshLayout.endRefreshing();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars need API 19 or later; older devices keep opaque
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_my_theme);
        initView();
        processLogic();
        // The adapter is built before either first request is sent, so any handler message that
        // uses it finds it already set.
        mMyConcernThemeAdapter=new MyConcernThemeAdapter(this,myThemeList);
        // MineFragment.fragment_going_mytheme picks the opening tab: 1 opens the followed list, 2
        // the created list; any other value highlights no tab and sends no request.
        if(MineFragment.fragment_going_mytheme==1){
            tvMyTheme.setTextColor(getResources().getColor(R.color.gray6));
            tvMyConcernTheme
                    .setTextColor(getResources().getColor(R.color.blue3));
            ivUnderline.setVisibility(View.INVISIBLE);
            ivUnderlineMyConcern.setVisibility(View.VISIBLE);
            guangzhu_theme = 2;
            mPresenter.getMyConcernTheme("page", String.valueOf(1));
        }else if(MineFragment.fragment_going_mytheme==2){
            tvMyTheme.setTextColor(getResources().getColor(R.color.blue3));
            tvMyConcernTheme
                    .setTextColor(getResources().getColor(R.color.gray6));
            ivUnderline.setVisibility(View.VISIBLE);
            ivUnderlineMyConcern.setVisibility(View.INVISIBLE);
            guangzhu_theme = 1;
            mPresenter.getMyTheme("page", String.valueOf(1));
        }
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        TextView titleHeader = (TextView) findViewById(R.id.tv_title_header);
        titleHeader.setText(R.string.my_theme);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.edit);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_my_theme);
        mBGARefreshLayout.setDelegate(this);
        tvMyTheme=(TextView)findViewById(R.id.tv_my_theme_my_theme);
        tvMyTheme.setOnClickListener(this);
        tvMyConcernTheme=(TextView)findViewById(R.id.tv_my_concern_theme_my_theme);
        tvMyConcernTheme.setOnClickListener(this);
        ivUnderline=(ImageView)findViewById(R.id.iv_underline_my_theme);
        ivUnderlineMyConcern=(ImageView)findViewById(R.id.iv_underline_my_concern_my_theme);
        mListView = (ListView) findViewById(R.id.lv_my_theme);
    }

    private void processLogic() {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish = 1;
                finish();
                break;
            case R.id.tv_right_header:
                // The button toggles edit mode only for the active tab; the other tab's flag keeps
                // its value until that tab is active again.
                if(guangzhu_theme==1){
                    if(my_theme_flag==true){
                        my_theme_flag=false;
                    }else{
                        my_theme_flag=true;
                    }
                    mMyConcernThemeAdapter.notifyDataSetChanged();
                }
                if(guangzhu_theme==2){
                    if(my_guanzhu_theme_flag==true){
                        my_guanzhu_theme_flag=false;
                    }else {
                        my_guanzhu_theme_flag=true;
                    }
                    mMyConcernThemeAdapter.notifyDataSetChanged();
                }
                break;
            // Switching tabs empties the shared list and resets that tab's page counter before
            // page 1 of the chosen list is requested.
            case R.id.tv_my_theme_my_theme:
                tvMyTheme.setTextColor(getResources().getColor(R.color.blue3));
                tvMyConcernTheme.setTextColor(getResources().getColor(R.color.gray6));
                ivUnderline.setVisibility(View.VISIBLE);
                ivUnderlineMyConcern.setVisibility(View.INVISIBLE);
                guangzhu_theme=1;
                myThemeList.clear();
                my_theme_page=1;
                mPresenter.getMyTheme("page", String.valueOf(1));
                break;
            case R.id.tv_my_concern_theme_my_theme:
                tvMyTheme.setTextColor(getResources().getColor(R.color.gray6));
                tvMyConcernTheme.setTextColor(getResources().getColor(R.color.blue3));
                ivUnderline.setVisibility(View.INVISIBLE);
                ivUnderlineMyConcern.setVisibility(View.VISIBLE);
                guangzhu_theme=2;
                myThemeList.clear();
                guanzhu_theme_page=1;
                mPresenter.getMyConcernTheme("page",String.valueOf(1));

                break;
            default:
                break;
        }
    }


    /**
     * Turns the followed-themes "data" array into HotTheme entries appended to myThemeList, then
     * picks a handler message from guanzhu_theme_page. On page 1 an empty array still sends 1, so
     * the adapter gets attached to the empty list; an empty later page sends only 3. A non-empty
     * page sends 1 on page 1 and 2 otherwise. A JSONException sends 3, and entries parsed before
     * the failing one stay in the list.
     */
    public void parseMyConcernThemeData(JSONObject jsonObject){
        try {
            JSONArray rankingDetailArray = jsonObject.getJSONArray("data");
            if(rankingDetailArray.length()==0){
                if(guanzhu_theme_page==1){
                    Toast.makeText(MyThemeActivity.this, "没有数据哦", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(1);
                }else{
                    Toast.makeText(MyThemeActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(3);
                }
            }else{
                for (int i = 0; i < rankingDetailArray.length(); i++) {
                    JSONObject tempJSONObject = rankingDetailArray.getJSONObject(i);
                    HotTheme hotThemeTemp = new HotTheme();
                    hotThemeTemp.setBar_logo(tempJSONObject.getString("bar_logo"));
                    hotThemeTemp.setLogo_path(tempJSONObject.getString("logo_path"));
                    hotThemeTemp.setDetails(tempJSONObject.getString("details"));
                    // Followed themes take their id from forum_id, while created themes in
                    // fetchDataFinished use id; onResume matches entries on this value.
                    hotThemeTemp.setId(tempJSONObject.getInt("forum_id"));
                    hotThemeTemp.setCount_subject(tempJSONObject.getInt("count_subject"));
                    hotThemeTemp.setName(tempJSONObject.getString("name"));
                    hotThemeTemp.setCount_follow(tempJSONObject.getInt("count_follow"));

                    myThemeList.add(hotThemeTemp);
                }
                if(guanzhu_theme_page==1){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                }
            }





        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        }

    /**
     * Pull-to-refresh reloads page 1 of the active tab. The request is posted through a new
     * Handler as an empty message, so it runs on a later pass of this thread's message loop, after
     * this callback has returned.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (guangzhu_theme == 2) {
                    guanzhu_theme_page=1;
                    mPresenter.getMyConcernTheme("page", String.valueOf(1));
                } else if (guangzhu_theme == 1) {
                    my_theme_page=1;
                    mPresenter.getMyTheme("page", String.valueOf(1));
                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Load-more raises the active tab's page counter and requests that page, deferred the same way
     * as refresh. Returning true tells the layout that a load is under way; the footer stops when
     * message 2 or 3 arrives. An empty reply leaves the counter raised, so the next try asks for
     * the page after it.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (guangzhu_theme == 2) {
                    guanzhu_theme_page = guanzhu_theme_page + 1;
                    mPresenter.getMoreMyConcernTheme("page", String.valueOf(guanzhu_theme_page));
                }
                if (guangzhu_theme == 1) {
                    my_theme_page = my_theme_page + 1;
                    mPresenter.getMoreMyTheme("page", String.valueOf(my_theme_page));
                }
            }
        }.sendEmptyMessage(0);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen first stops any spinner still running, through message 3.
        handler.sendEmptyMessage(3);
        // When StaticVariable.theme_detail_guanzhu is 1, every entry whose id equals
        // ClassicalOriginalActivity.sThemeId takes its follow state from
        // ClassicalOriginalActivity.followed, and the rows are redrawn once.
        if(StaticVariable.theme_detail_guanzhu==1){
            if(myThemeList.size()>0){
                for(int i=0;i<myThemeList.size();i++){
                    if(myThemeList.get(i).getId()==ClassicalOriginalActivity.sThemeId){
                        myThemeList.get(i).setFollowed(ClassicalOriginalActivity.followed);
                    }
                }
                mMyConcernThemeAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this handler's queued messages so none of them reaches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected MyThemePresenter createPresenter() {
        return new MyThemePresenter(this);
    }

    @Override
    public void fetchDataFinished(Object data, int flag) {
        switch (flag) {
            case 200:   //第一次请求我的主题
                JSONObject jsonObject = (JSONObject) data;
                try {
                    JSONArray rankingDetailArray = jsonObject.getJSONArray("data");
                    // Page 1 replaces the list, so it is cleared before parsing. An empty array
                    // shows a toast but still sends 1, so the adapter is attached with no rows. If
                    // an entry fails to parse, the entries before it remain and only 3 is sent.
                    myThemeList.clear();
                    if (rankingDetailArray.length() == 0) {
                        Toast.makeText(MyThemeActivity.this, "您还没有创建主题哦", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < rankingDetailArray.length(); i++) {
                            JSONObject tempJSONObject = rankingDetailArray.getJSONObject(i);
                            HotTheme hotThemeTemp = new HotTheme();
                            hotThemeTemp.setBar_logo(tempJSONObject.getString("bar_logo"));
                            hotThemeTemp.setLogo_path(tempJSONObject.getString("logo_path"));
                            hotThemeTemp.setDetails(tempJSONObject.getString("details"));
                            // Created themes also carry exam_status, which the followed-theme
                            // parser does not set.
                            hotThemeTemp.setExam_status(tempJSONObject.getInt("exam_status"));
                            hotThemeTemp.setCount_subject(tempJSONObject.getInt("count_subject"));
                            hotThemeTemp.setName(tempJSONObject.getString("name"));
                            hotThemeTemp.setCount_follow(tempJSONObject.getInt("count_follow"));
                            hotThemeTemp.setId(tempJSONObject.getInt("id"));
                            myThemeList.add(hotThemeTemp);
                        }
                    }
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;
            case 201:   //加载更多我的主题
                JSONObject morejsonObject = (JSONObject) data;
                try {
                    JSONArray rankingDetailArray = morejsonObject.getJSONArray("data");
                    // A next page only appends; an empty one ends load-more with message 3 and
                    // leaves the list unchanged.
                    if (rankingDetailArray.length() == 0) {
                        Toast.makeText(MyThemeActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(3);
                    } else {
                        for (int i = 0; i < rankingDetailArray.length(); i++) {
                            JSONObject tempJSONObject = rankingDetailArray.getJSONObject(i);
                            HotTheme hotThemeTemp = new HotTheme();
                            hotThemeTemp.setBar_logo(tempJSONObject.getString("bar_logo"));
                            hotThemeTemp.setLogo_path(tempJSONObject.getString("logo_path"));
                            hotThemeTemp.setDetails(tempJSONObject.getString("details"));
                            hotThemeTemp.setExam_status(tempJSONObject.getInt("exam_status"));
                            hotThemeTemp.setCount_subject(tempJSONObject.getInt("count_subject"));
                            hotThemeTemp.setName(tempJSONObject.getString("name"));
                            hotThemeTemp.setCount_follow(tempJSONObject.getInt("count_follow"));
                            hotThemeTemp.setId(tempJSONObject.getInt("id"));
                            myThemeList.add(hotThemeTemp);
                        }
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;
            case 202:   //我关注的话题   第一次获取
                JSONObject jsonObjectConcernTheme = (JSONObject) data;
                try {
                    // Followed-theme replies carry a status and only 1 is parsed; the first-page
                    // path clears the list just before parsing. Any other status, or a missing
                    // status key, only stops the spinners.
                    int status = jsonObjectConcernTheme.getInt("status");
                    if (status == 1) {
                        myThemeList.clear();
                        parseMyConcernThemeData(jsonObjectConcernTheme);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;
            case 203:   //加载更多我关注的话题
                JSONObject moreJsonObjectConcernTheme = (JSONObject) data;
                try {
                    int status = moreJsonObjectConcernTheme.getInt("status");
                    if (status == 1) {
                        parseMyConcernThemeData(moreJsonObjectConcernTheme);
                    } else {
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
        // Only failure flag 101 stops the spinners; other failure flags are ignored here.
        if(flag==101){
            handler.sendEmptyMessage(3);
        }

    }
}
