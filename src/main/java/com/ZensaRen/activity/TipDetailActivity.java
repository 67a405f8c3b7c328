/*
 * Shows one forum post with its HTML body, optional video, attachments, a voting block, two users
 * the reader can invite and paged replies, and lets the user reply, support, follow the forum,
 * bookmark, share and download attachments. Requests go out through TipDetailPresenter and their
 * results come back in fetchDataFinished or fetchDataFailure, keyed by an operation code. View
 * steps that attach adapters or load the video are posted to the handle Handler. The post id comes
 * from the tiezi_id extra or, when the activity is opened from a link, from the id query
 * parameter, and webFlag picks which one every later request uses. Attachment downloads use the
 * system DownloadManager, polled once a second, with pdflist, loadquene and map kept in step.
 */
package com.ZensaRen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.EventBus.ReplyEventBus;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.HorizontalPageAdapter;
import com.ZensaRen.adapter.PdfAdapter;
import com.ZensaRen.adapter.Share_Adapter;
import com.ZensaRen.adapter.TipComment1Adaper;
import com.ZensaRen.adapter.Toupiao_guandian_Adapter;
import com.ZensaRen.adapter.Voted_UserAdapter;
import com.ZensaRen.bean.PDF;
import com.ZensaRen.bean.ReplyTip;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.bean.guandian_toupiao;
import com.ZensaRen.presenter.activity.TipDetailPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.DownloadManagerUtils;
import com.ZensaRen.utils.Javascript;
import com.ZensaRen.utils.MIMEUtile;
import com.ZensaRen.utils.MyWebViewClient;
import com.ZensaRen.utils.PermissionUtil;
import com.ZensaRen.utils.SharesUtil;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.utils.string.StringUtil;
import com.ZensaRen.widgets.CircleImageView;
import com.ZensaRen.widgets.HorizontalListView;
import com.ZensaRen.widgets.MyGridView;
import com.ZensaRen.widgets.MyListview;
import com.ZensaRen.widgets.X5WebView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 帖子详情页面
 */
@SuppressLint("NewApi")
public class TipDetailActivity extends MVPBaseActivity<ViewInterface, TipDetailPresenter>
        implements View.OnClickListener, IWeiboHandler.Response,
        ActivityCompat.OnRequestPermissionsResultCallback, ViewInterface
{
    /**
     * Static flag shared by every instance: set to 1 when the detail response attaches the page
     * adapters and reset to 0 by page navigation here.
     */
    public static int firstSetAdapter;
    private ImageView ivProgress;
    private AnimationDrawable animdrawable;
    /**
     * Request code passed to requestPermissions for the download permissions;
     * onRequestPermissionsResult matches on it before resuming the pending download.
     */
    public static int Request_Permission_Load = 1;
    /**
     * The two invite user ids are taken from the first forum entry of each invite object in the
     * detail response and sent by getInviteData when the matching invite button is pressed.
     */
    private int mSupportCount, mInviteUser1ID, mInviteUser2ID;
    /**
     * isfollow is 0 when the user does not follow the forum; the follow button uses it to choose
     * between applying and cancelling, and results 203 and 204 keep it in step with the button
     * label.
     */
    private int forum_id, isfollow;
    /**
     * Both are filled from the detail response; theme_id is read from the same forums.id as
     * forum_id and is the value sendComment posts as forum_id.
     */
    private int tiezi_id, theme_id;
    private CircleImageView civPortrait;
    private CircleImageView civPortraitInvited;
    private ImageView ivPortraitChallengeOwner;
    private CircleImageView civPortraitInvited2;
    private Button btnWeeklyChallenge;
    private Button btnConcernTheme;
    private GridView province_gridview;
    private PopupWindow show_popupWindow;
    private LinearLayout layout2;
    private LinearLayout llDiscussChallengeOwner;
    private LinearLayout llInviteDiscuss;
    private LinearLayout llChallengeOwner;
    private LinearLayout llChallengeOwnerName;
    private LinearLayout llViewpoint;
    private LinearLayout llComment;
    private LinearLayout llPageCount;
    private LinearLayout llPageCount2;
    private LinearLayout llContent;
    /**
     * The installed app's versionCode, read in initView and sent with every detail and page
     * request; it stays 0 if the package lookup fails.
     */
    private int version;
    private TextView tvSupport;
    private TextView tvTipName;
    private TextView tvDateTime;
    private TextView tvReplyCount;
    private TextView tvSupportCount;
    private TextView tvTipTitle;
    private TextView tvInvitedName;
    private TextView tvInviteMsg;
    private TextView tvInvited2Name;
    private TextView tvInvited2Msg;
    private TextView tvCollectTip;
    private TextView tvViewPointTitle;
    private TextView tvChallengeOwner;
    /**
     * Static copies of the post and forum ids, written when a share target is picked so the QQ and
     * Weibo callbacks can report the share count afterwards.
     */
    public static String share_tiezi_id = "";
    public static String share_theme_id = "";
    private String avatar;
    private HorizontalListView hlvPageCount;
    private HorizontalListView hlvPageCount2;
    private HorizontalPageAdapter mHorizontalPageAdapter;
    private RelativeLayout rlChalengeOwner;
    private X5WebView xwvVideo;
    /**
     * Reply mode used by sendComment: 0 replies to the post owner, 1 adds a reply_id, 2 adds
     * reply_user and reply_id. Set from ReplyEventBus or by the owner row.
     */
    public int replay_dianji;
    private MyListview mlvDiscuss;
    private MyListview mlvViewpoint;
    private MyGridView mMyGridView;
    /**
     * Static total number of reply pages from the last detail response; next-page clicks stop at
     * this value and pagers are hidden when it is 0 or 1.
     */
    public static int rpage_count;
    private EditText etReply;
    private Button btnInvitedMsg;
    private Button btnInvited2;
    private X5WebView xwvDetail;
    /**
     * Static marker set to 1 by forward navigation and page item clicks and reset to 0 when going
     * back to page 1; the previous-page buttons use it to choose which pager position to
     * highlight.
     */
    public static int coming_item_click;
    private Voted_UserAdapter mVoted_UserAdapter;
    private Toupiao_guandian_Adapter mToupiao_guandian_Adapter;
    private Tencent mTencent;
    /**
     * Holds the video_html field of the loaded post; handle message 1 loads it into xwvVideo, and
     * an empty value hides the video view.
     */
    public static String URL = "http://player.youku.com/embed/XNTM5MTUwNDA0";
    private ArrayList<ReplyTip> huifu_list = new ArrayList<>();
    private TipComment1Adaper adapter;
    /**
     * One-based reply page currently shown. Page 1 is fetched with getTipDetail, any later page
     * with getMoreTipDetail.
     */
    private int page = 1;
    /**
     * True when the activity was opened with a data Uri; from then on every request uses Id
     * instead of the tiezi_id extra.
     */
    private boolean webFlag = false;
    private String WebDetails;
    private ArrayList<guandian_toupiao> guandian_list = new ArrayList<>();
    private ArrayList<guandian_toupiao> voted_users_list = new ArrayList<>();
    /**
     * Counts getTipDetail calls. The post body is loaded into xwvDetail only when a response
     * arrives while the count is 1, so later page-1 reloads leave the web view as it is.
     */
    private int index = 0;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private int supportApiLevel;
    private Share_Adapter mShare_Adapter;
    private MyListview mlvTipDetail;
    private PdfAdapter mPdfAdapter;
    private ArrayList<PDF> pdflist = new ArrayList<PDF>();
    private String Id;
    private String pdfURL;
    private String tipShareUrl;
    /**
     * pdflist positions whose downloads are under way; pdfOnItemClick refuses a new download while
     * two are queued.
     */
    private ArrayList<Integer> loadquene = new ArrayList<Integer>();
    /**
     * Static vote totals copied from the voting block of the detail response.
     */
    public static int all_opinions_voted_count;
    public static int all_voted_count;
    /**
     * Position of the last attachment tapped, kept so a download can resume after the permission
     * prompt.
     */
    private int ItemClickIndex = 0;
    /**
     * Status label of the last tapped attachment row, reused by the permission callback.
     */
    TextView pdfstatusTextView;
    /**
     * Download id to finished flag; the polling runnable in downloadPDF stops once its id maps to
     * true.
     */
    private HashMap<Long, Boolean> map = new HashMap<Long, Boolean>();
    /**
     * Handler and runnable of the most recent download poll; each downloadPDF call replaces both.
     */
    private Handler handler1 = null;
    private Runnable run = null;

    /**
     * Builds the views, starts the first detail request from the extra or the link id, then
     * creates the share url and the voting adapters, which depend on webFlag having been set
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status and navigation bars are made translucent.
        if (android.os.Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_tip_detail);
        initView();

        // Without a data Uri the post is requested right away by the tiezi_id extra, which
        // defaults to 0 when absent; the link case is requested below once Id is parsed.
        if (getIntent().getData() == null)
        {
            getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
        }
        pageItemClick();

        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        // A link launch takes the post id from the id query parameter and sets webFlag before the
        // request, so the request and everything after it use Id.
        if (uri != null)
        {
            webFlag = true;
            String host = uri.getHost();
            String dataString = intent.getDataString();
            Id = uri.getQueryParameter("id");

            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            getTipDetail(Id);
        }
        // Must run after webFlag and Id are settled, because the share url embeds the id chosen by
        // webFlag.
        shareInit();

        // Both voting adapters receive the post id as a string taken from the same source the
        // requests use.
        if (webFlag)
        {
            mVoted_UserAdapter = new Voted_UserAdapter(this, voted_users_list, Id);
        } else
        {
            mVoted_UserAdapter = new Voted_UserAdapter(this, voted_users_list,
                    getIntent().getIntExtra("tiezi_id", 0) + "");
        }
        if (webFlag)
        {
            mToupiao_guandian_Adapter = new Toupiao_guandian_Adapter(this, guandian_list, Id);
        } else
        {
            mToupiao_guandian_Adapter = new Toupiao_guandian_Adapter(this, guandian_list,
                    getIntent().getIntExtra("tiezi_id", 0) + "");
        }

        // Sticky events are handed over as soon as a subscriber registers, so a leftover
        // ReplyEventBus is removed first to keep a stale reply target from opening the comment box
        // at once.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().removeStickyEvent(ReplyEventBus.class);
            EventBus.getDefault().register(this);
        }

        // The reply adapter wraps huifu_list itself, so later clear and add calls on that list are
        // what the adapter shows after a refresh.
        adapter = new TipComment1Adaper(this, huifu_list);

        initClickListener();
    }

    /**
     * Finds the views, wires click listeners, starts the loading animation and sets up the
     * attachment list; it runs before any request is sent.
     */
    private void initView()
    {
        // Reads this app's versionCode; on NameNotFoundException version stays 0 and requests
        // still go out with that value.
        try
        {
            //获取当前版本号
            version = getPackageManager().getPackageInfo("com.ZensaRen",0).versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        findViewById(R.id.iv_back_tip_detail).setOnClickListener(this);
        tvTipName = (TextView) findViewById(R.id.tv_tip_name_tip_detail);
        tvTipTitle = (TextView) findViewById(R.id.tv_tip_title_tip_detail);
        xwvDetail = (X5WebView) findViewById(R.id.xwv_detail_tip_detail);
        civPortrait = (CircleImageView) findViewById(R.id.civ_portrait_tip_detail);
        tvDateTime = (TextView) findViewById(R.id.tv_datetime_tip_detail);
        tvReplyCount = (TextView) findViewById(R.id.tv_reply_count_tip_detail);
        btnWeeklyChallenge = (Button) findViewById(R.id.btn_weekly_challenge_tip_detail);
        tvSupportCount = (TextView) findViewById(R.id.tv_support_count_tip_detail);
        findViewById(R.id.btn_entry_theme_tip_detail).setOnClickListener(this);
        tvSupport = (TextView) findViewById(R.id.tv_support_tip_detail);
        findViewById(R.id.rl_support_tip_detail).setOnClickListener(this);
        tvInvitedName = (TextView) findViewById(R.id.tv_invited_name_tip_detail);
        tvInviteMsg = (TextView) findViewById(R.id.tv_invite_msg_tip_detail);
        civPortraitInvited = (CircleImageView) findViewById(R.id.civ_portrait_invited_tip_detail);
        mlvViewpoint = (MyListview) findViewById(R.id.mlv_viewpoint_tip_detail);
        rlChalengeOwner = (RelativeLayout) findViewById(R.id.rl_challenge_owner_tip_detail);
        llDiscussChallengeOwner = (LinearLayout) findViewById(R.id.ll_discuss_challenge_owner_tip_detail);
        hlvPageCount = (HorizontalListView) findViewById(R.id.hlv_page_count_tip_detail);
        // The page adapter is built with rpage_count as it stands now; since the field is static
        // it may still hold the count left by a previously opened post.
        mHorizontalPageAdapter = new HorizontalPageAdapter(rpage_count, this);
        hlvPageCount2 = (HorizontalListView) findViewById(R.id.hlv_page_count2_tip_detail);
        findViewById(R.id.btn_pre_page_tip_detail).setOnClickListener(this);
        findViewById(R.id.rl_next_page_tip_detail).setOnClickListener(this);
        llPageCount = (LinearLayout) findViewById(R.id.ll_page_count_tip_detail);
        llPageCount2 = (LinearLayout) findViewById(R.id.ll_page_count2_tip_detail);
        findViewById(R.id.btn_pre_page2_tip_detail).setOnClickListener(this);
        findViewById(R.id.rl_next_page2_tip_detail).setOnClickListener(this);
        tvInvited2Name = (TextView) findViewById(R.id.tv_invited2_name_tip_detail);
        tvInvited2Msg = (TextView) findViewById(R.id.tv_invited2_msg_tip_detail);
        civPortraitInvited2 = (CircleImageView) findViewById(R.id.civ_portrait_invited2_tip_detail);
        findViewById(R.id.tv_change_tip_detail).setOnClickListener(this);
        findViewById(R.id.ll_search_tip_detail).setOnClickListener(this);
        btnInvitedMsg = (Button) findViewById(R.id.btn_invited_tip_detail);
        btnInvited2 = (Button) findViewById(R.id.btn_invited2_tip_detail);
        llInviteDiscuss = (LinearLayout) findViewById(R.id.ll_invite_discuss_tip_detail);
        ivPortraitChallengeOwner = (ImageView) findViewById(R.id.iv_portrait_challenge_owner_tip_detail);
        findViewById(R.id.iv_share_tip_detail).setOnClickListener(this);
        btnConcernTheme = (Button) findViewById(R.id.btn_concern_theme_tip_detail);
        findViewById(R.id.btn_send_tip_tip_detail).setOnClickListener(this);
        tvChallengeOwner = (TextView) findViewById(R.id.tv_challenge_owner_name_tip_detail);
        llChallengeOwner = (LinearLayout) findViewById(R.id.ll_challenge_owner_tip_detail);
        llViewpoint = (LinearLayout) findViewById(R.id.ll_viewpoint_tip_detail);
        tvViewPointTitle = (TextView) findViewById(R.id.tv_viewpoint_title_tip_detail);
        mMyGridView = (MyGridView) findViewById(R.id.mgv_tip_detail);
        xwvVideo = (X5WebView) findViewById(R.id.xwv_video_tip_detail);
        mlvDiscuss = (MyListview) findViewById(R.id.mlv_discuss_tip_detail);
        findViewById(R.id.rl_landlord_tip_detail).setOnClickListener(this);
        findViewById(R.id.btn_submit_comment_tip_detail).setOnClickListener(this);
        etReply = (EditText) findViewById(R.id.et_reply_tip_detail);
        tvCollectTip = (TextView) findViewById(R.id.tv_collect_tip_tip_detail);
        llContent = (LinearLayout) findViewById(R.id.ll_content_tip_detail);
        ivProgress = (ImageView) findViewById(R.id.iv_progress_tip_detail);
        // The spinner keeps running until result 200 or failure 101 stops it.
        animdrawable = (AnimationDrawable) ivProgress.getDrawable();
        animdrawable.start();
        llChallengeOwnerName = (LinearLayout) findViewById(R.id.ll_challenge_owner_name_tip_detail);
        llComment = (LinearLayout) findViewById(R.id.ll_comment_tip_detail);
        mlvTipDetail = (MyListview) findViewById(R.id.mlv_tip_detail);
        mPdfAdapter = new PdfAdapter(TipDetailActivity.this, pdflist);
        // The invite section is shown only when the stored login flag denglu is true; onResume
        // rechecks it when asked to.
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
        {
            llInviteDiscuss.setVisibility(View.VISIBLE);
        } else
        {
            llInviteDiscuss.setVisibility(View.GONE);
        }

        tencentWebViewInit();

        // The row's status TextView is passed along so the label can be changed at once without
        // waiting for the adapter to redraw.
        mlvTipDetail.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TextView tvpdfstatus = (TextView) view.findViewById(R.id.pdfStatus);
                pdfOnItemClick(position, tvpdfstatus);
            }
        });
    }

    /**
     * Acts on the status label of the tapped attachment. A download or failed status starts a
     * download when logged in: open 0 first asks the server for the real file url through
     * getISpingLun, open 1 downloads the stored url directly. A view status opens the file already
     * saved in the public Downloads folder. A downloading status does nothing. Without login both
     * the download and view paths go to the login screen.
     */
    public void pdfOnItemClick(int position, TextView pdfstatusTextView)
    {
        ItemClickIndex = position;
        this.pdfstatusTextView = pdfstatusTextView;
        if (pdflist.get(position).getStatus().equals("下载") ||
                pdflist.get(position).getStatus().equals("下载失败"))
        {
            // Records in preferences that an attachment download was requested.
            PreferenceEngine.getInstance().putBoolean("text", "PDF_Load", true);
            pdfURL = pdflist.get(position).getFile_downurl();
            if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
            {
                if (pdflist.get(position).getOpen() == 0)
                {
                    // The token is appended with an ampersand, which assumes the stored url
                    // already carries a query string.
                    pdfURL = pdfURL + "&token=" + PreferenceEngine.getInstance().getString("text", "token", "");

                    // When DownloadManager cannot be used, the post page is opened in a browser
                    // instead of downloading.
                    if (new DownloadManagerUtils(this).canDownloadState())
                    {
                        if (new PermissionUtil(this).permissionCheck(StaticVariable.permission_Load))
                        {
                            // At most two downloads at once: with loadquene holding two positions
                            // the user gets a toast giving that count and nothing starts. In this
                            // branch the position is queued only when getISpingLun gets status 1.
                            if (loadquene.size() < 2)
                            {
                                getISpingLun(pdfURL, pdflist.get(ItemClickIndex).getOldname(),
                                        position, TipDetailActivity.this, pdfstatusTextView);
                            } else
                            {
                                Toast.makeText(this, loadquene.size() + "个文件正在下载中,请稍等片刻", Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            // Without permission the prompt is shown; pdfURL, ItemClickIndex and
                            // pdfstatusTextView stay stored so onRequestPermissionsResult can
                            // resume.
                            ActivityCompat.requestPermissions(this, StaticVariable.permission_Load, Request_Permission_Load);
                        }
                    } else
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://m.bbs.forum.example/forum/details/" + pdflist.get(position).getTieziId() + "?fa=1"));
                        startActivity(intent);
                    }

                } else if (pdflist.get(position).getOpen() == 1)
                {
                    if (new DownloadManagerUtils(this).canDownloadState())
                    {
                        if (new PermissionUtil(this).permissionCheck(StaticVariable.permission_Load))
                        {
                            if (loadquene.size() < 2)
                            {
                                // Here the position is queued and the status set to downloading
                                // before the download is enqueued, and &down=1 is added to the
                                // url.
                                loadquene.add(ItemClickIndex);
                                pdfURL = pdfURL + "&down=1";
                                pdflist.get(ItemClickIndex).setStatus("下载中");
                                pdfstatusTextView.setText("下载中");
                                downloadPDF(TipDetailActivity.this, pdfURL, pdflist.get(ItemClickIndex).getOldname(), ItemClickIndex);
                            } else
                            {
                                Toast.makeText(this, loadquene.size() + "个文件正在下载中,请稍等片刻", Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            ActivityCompat.requestPermissions(this, StaticVariable.permission_Load, Request_Permission_Load);
                        }
                    } else
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://m.bbs.forum.example/forum/details/" + pdflist.get(position).getTieziId() + "?fa=1"));
                        startActivity(intent);
                    }
                }
            } else
            {
                LoginActivity.entry(TipDetailActivity.this);
            }
        } else if (pdflist.get(position).getStatus().equals("查看"))
        {
            if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
            {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Looks for the file in the public Downloads folder under its original name,
                    // the same place result 200 checks when it sets the view status.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdflist.get(position).getOldname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //适配安卓7.0
                    if (Build.VERSION.SDK_INT >= 24)
                    {
                        // From API 24 a file Uri handed to another app throws
                        // FileUriExposedException, so a content Uri from the app's FileProvider
                        // with a read grant is used.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
                        intent.setDataAndType(contentUri, pdflist.get(position).getMimeType());
                    } else
                    {
                        intent.setDataAndType(Uri.fromFile(file),
                                pdflist.get(position).getMimeType());
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(this,
                            "sorry附件不能打开，请下载相关软件！", Toast.LENGTH_LONG).show();
                }
            } else
            {
                LoginActivity.entry(TipDetailActivity.this);
            }
        } else if (pdflist.get(position).getStatus().equals("下载中"))
        {

        }
    }

    /**
     * Enqueues the file with DownloadManagerUtils and polls its DownloadManager row every 1000 ms
     * on the main thread until queryDownloadManager marks the id finished in map. Each call starts
     * its own polling chain for its own id.
     */
    public void downloadPDF(Context context, String pdfURL, String fileName, int pdfLoadIndex)
    {
        long id = new DownloadManagerUtils(context).downloadPDF(pdfURL, fileName, "PDF" + "下载中...", fileName);

        // The id is entered as unfinished before the first poll runs, because the runnable reads
        // map.get(id) on every tick.
        map.put(id, false);
        handler1 = new Handler();
        // A final copy of the position so the anonymous runnable can capture it.
        final int index = pdfLoadIndex;
        run = new Runnable()
        {
            @Override
            public void run()
            {
                // 每秒查询一次下载状态，直到下载完成
                if (map.get(id))
                {
                    return;
                }
                // Polls first and schedules the next tick after, so the tick that finds the
                // download done is the last one.
                queryDownloadManager(id, context, index);
                handler1.postDelayed(this, 1000);
            }
        };
        handler1.post(run);
    }

    /**
     * Reads the DownloadManager row for one download id and updates the shared state. A running
     * download has its title added once to the static pdfLoadList. A successful one is removed
     * from that list, every pdflist entry whose oldname equals the title becomes viewable with the
     * reported MIME type, the poll is stopped and the position leaves loadquene. A failed one
     * stops the poll and marks the entry at index as failed.
     */
    public void queryDownloadManager(long id, Context context, int index)
    {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = manager.query(query);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String downloadcount = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                String id1 = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));//路径
                String media_type = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));//mime_type
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));//oldname
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String totalSize = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                switch (status)
                {
                    case DownloadManager.STATUS_RUNNING:
                        // The contains check keeps the title from being added again on every
                        // one-second poll while the download runs.
                        if (!StaticVariable.pdfLoadList.contains(title))
                        {
                            StaticVariable.pdfLoadList.add(title);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        if (StaticVariable.pdfLoadList.contains(title))
                        {
                            StaticVariable.pdfLoadList.remove(StaticVariable.pdfLoadList.indexOf(title));
                        }
                        for (int i = 0; i < pdflist.size(); i++)
                        {
                            if (pdflist.get(i).getOldname().equals(title))
                            {
                                map.put(id, true);
                                pdflist.get(i).setStatus("查看");
                                pdflist.get(i).setMimeType(media_type);
                                // Casting to Integer calls remove(Object), so the value is removed
                                // rather than the element at that position; with loadquene [3, 5]
                                // and index 5 this leaves [3].
                                loadquene.remove((Integer) index);
                                // Refreshing the adapter redraws the row label to the view status
                                // set above.
                                mPdfAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        map.put(id, true);
                        pdflist.get(index).setStatus("下载失败");
                        loadquene.remove(loadquene.indexOf(index));
                        mPdfAdapter.notifyDataSetChanged();
                        break;
                }
            }
            // Each poll opens a new cursor, so it is closed here every second.
            cursor.close();
        }
    }

    /**
     * Builds the share link from the link id when webFlag is set, otherwise from the tiezi_id
     * extra; the same string is used by every share target.
     */
    public void shareInit()
    {
        tipShareUrl = "http://m.bbs.forum.example/forum/details_" + (webFlag ? Id : getIntent().getIntExtra("tiezi_id", 0));
    }

    private void tencentWebViewInit()
    {
        // Syncs cookies for the X5 web views before they load content and makes the window
        // translucent.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    // 接受EventBus信号量
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReply(ReplyEventBus replyEventBus)
    {
        // 接收到了信号量
        replay_dianji = replyEventBus.getCount();

        // Counts 1 and 2 both open the comment box with the reply target's name in the hint;
        // sendComment later tells them apart by replay_dianji. Count 0 closes the box and the
        // keyboard, and any other count is only stored.
        if (replyEventBus.getCount() == 1)
        {
            llComment.setVisibility(View.VISIBLE);
            etReply.setHint("回复:" + replyEventBus.getName());
        } else if (replyEventBus.getCount() == 2)
        {
            llComment.setVisibility(View.VISIBLE);
            etReply.setHint("回复:" + replyEventBus.getName());
        } else if (replyEventBus.getCount() == 0)
        {
            llComment.setVisibility(View.GONE);
            hide();
        }
    }

    // 隐藏软键盘
    public void hide()
    {

        // Hides the soft keyboard from the focused view; nothing happens when the window's soft
        // input state is hidden or nothing has focus, and any exception is caught and dropped.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        try
        {
            imm.isActive();
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    && getCurrentFocus() != null)
            {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Listeners for views whose labels or ids are set later by the detail response.
     */
    private void initClickListener()
    {
        tvCollectTip.setOnClickListener(this);
        btnInvitedMsg.setOnClickListener(this);
        btnInvited2.setOnClickListener(this);
        btnConcernTheme.setOnClickListener(this);
    }

    /**
     * Dispatches every click registered with this activity. Actions that change server state check
     * the denglu preference first and send the user to login when it is false.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_tip_detail:
                // A link launch may have no screen of this app under it, so back opens the main
                // activity instead of finishing.
                if (webFlag)
                {
                    MainActivity.entry(TipDetailActivity.this);
                } else
                {
                    finish();
                }

                break;
            case R.id.btn_send_tip_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    Intent intent = new Intent();
                    intent.setClass(this, SendTipActivity.class);
                    // The new post screen receives the forum name shown on the button, the forum
                    // id and a post_tiezi_from value of 1.
                    intent.putExtra("zhuti_name", btnWeeklyChallenge.getText().toString());
                    intent.putExtra("post_tiezi_from", 1);
                    intent.putExtra("forum_id", forum_id);
                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("login_from", 1);
                    startActivity(intent);
                }
                break;
            case R.id.btn_invited_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    // The static yaoqing_buton_click records which invite button was pressed, so
                    // result 201 darkens the right one.
                    StaticVariable.yaoqing_buton_click = 1;
                    getInviteData(mInviteUser1ID);
                } else
                {
                    LoginActivity.entry(TipDetailActivity.this);
                }

                break;
            case R.id.btn_invited2_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    StaticVariable.yaoqing_buton_click = 2;
                    getInviteData(mInviteUser2ID);
                } else
                {
                    LoginActivity.entry(TipDetailActivity.this);
                }

                break;
            case R.id.rl_support_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    // The support request carries the post id from the last detail response, which
                    // is 0 before any response has arrived.
                    mPresenter.applySupport("sid", String.valueOf(tiezi_id));
                } else
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("login_from", 1);
                    startActivity(intent);
                }
                break;
            case R.id.btn_concern_theme_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    // isfollow 0 sends a follow request, anything else a cancel; results 204 and
                    // 203 flip the field and the button text.
                    if (isfollow == 0)
                    {
                        mPresenter.applyConcern("fid", String.valueOf(forum_id));
                    } else
                    {
                        mPresenter.cancelConcern("fid", String.valueOf(forum_id));
                    }
                } else
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("login_from", 1);
                    startActivity(intent);
                }
                break;
            case R.id.iv_share_tip_detail:
                // The popup content is inflated again on each click, so the adapter and item
                // listener are set on the new grid every time.
                initSharePopup();
                province_gridview.setAdapter(mShare_Adapter);

                show_popupWindow.showAtLocation((View) findViewById(R.id.ll_tip_detail), Gravity.BOTTOM, 0, 0);
                province_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        // The ids are stored in static fields before sharing because the QQ and
                        // Weibo callbacks arrive later and report the share count from them.
                        share_tiezi_id = tiezi_id + "";
                        share_theme_id = (forum_id) + "";
                        // The share target is chosen by the name of the tapped entry in
                        // SharesUtil's list, not by its position.
                        if (SharesUtil.getShareList().get(position).getName().equals("微信好友"))
                        {
                            if (isWeixinAvilible(TipDetailActivity.this))
                            {
                                SharesUtil.weiXin_showShare(tipShareUrl, tvTipTitle.getText().toString());
                            } else
                            {
                                Toast.makeText(TipDetailActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }

                        } else if (SharesUtil.getShareList().get(position).getName().equals("微信朋友圈"))
                        {
                            if (isWeixinAvilible(TipDetailActivity.this))
                            {
                                SharesUtil.weiXin_prnyyouquan_showShare(tipShareUrl, tvTipTitle.getText().toString());
                            } else
                            {
                                Toast.makeText(TipDetailActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }
                        } else if (SharesUtil.getShareList().get(position).getName().equals("微信收藏"))
                        {
                            if (isWeixinAvilible(TipDetailActivity.this))
                            {
                                SharesUtil.weiXin_collection_showShare(tipShareUrl, tvTipTitle.getText().toString());
                            } else
                            {
                                Toast.makeText(TipDetailActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }
                        } else if (SharesUtil.getShareList().get(position).getName().equals("新浪微博"))
                        {
                            xinLang_WeiBo_share();
                        } else if (SharesUtil.getShareList().get(position).getName().equals("QQ"))
                        {
                            if (isQQClientAvailable(TipDetailActivity.this))
                            {
                                QQ_Share();
                            } else
                            {
                                Toast.makeText(TipDetailActivity.this, "请先安装QQ", Toast.LENGTH_SHORT).show();
                            }
                        } else if (SharesUtil.getShareList().get(position).getName().equals("QQ空间"))
                        {
                            if (isQQClientAvailable(TipDetailActivity.this))
                            {
                                share_QQ_Qzon();
                            } else
                            {
                                Toast.makeText(TipDetailActivity.this, "请先安装QQ", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                break;

            case R.id.btn_entry_theme_tip_detail:
                Intent intent = new Intent();
                intent.setClass(this, ClassicalOriginalActivity.class);
                intent.putExtra("zhuti_id", forum_id);
                startActivity(intent);
                break;
            case R.id.btn_pre_page2_tip_detail:
                // Going back from page 3 or later stays on the paging request; going back from
                // page 2 reloads through getTipDetail because page 1 comes from the full detail
                // request. On page 1 or below only the first-page toast is shown.
                firstSetAdapter = 0;
                if (page > 2)
                {
                    page -= 1;
                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                    // With page 3 and coming_item_click 1, page becomes 2 and pager position 1 is
                    // selected; with coming_item_click 0, position 2 is selected.
                    if (coming_item_click == 1)
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page - 1);
                        hlvPageCount.setSelection(page - 1);
                    } else
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page);
                        hlvPageCount.setSelection(page);
                    }
                    mHorizontalPageAdapter.notifyDataSetChanged();
                } else if (page == 2)
                {
                    page -= 1;
                    // coming_item_click is reset before the check below, so in this branch the
                    // else path always runs and selects position page, which is 1.
                    coming_item_click = 0;

                    if (webFlag)
                    {
                        getTipDetail(Id);
                    } else
                    {
                        getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                    if (coming_item_click == 1)
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page - 1);
                        hlvPageCount.setSelection(page - 1);
                    } else
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page);
                        hlvPageCount.setSelection(page);
                    }
                    mHorizontalPageAdapter.notifyDataSetChanged();
                } else if (page < 2)
                {
                    Toast.makeText(TipDetailActivity.this, "已经是第一页了哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_next_page2_tip_detail:
                // Next page only moves while page is below rpage_count; from page 2 of 5 it goes
                // to page 3 and highlights zero-based position 2. At the last page nothing
                // happens.
                coming_item_click = 1;
                if (page < rpage_count)
                {
                    page += 1;
                    mHorizontalPageAdapter.setSelectedPosition(page - 1);
                    hlvPageCount.setSelection(page - 1);
                    mHorizontalPageAdapter.notifyDataSetChanged();

                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }

                }
                break;
            case R.id.btn_pre_page_tip_detail:
                // Same steps as the lower previous button, so both pagers move the same page
                // field.
                firstSetAdapter = 0;
                if (page > 2)
                {
                    page -= 1;
                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                    if (coming_item_click == 1)
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page - 1);
                        hlvPageCount.setSelection(page - 1);
                    } else
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page);
                        hlvPageCount.setSelection(page);
                    }
                    mHorizontalPageAdapter.notifyDataSetChanged();
                } else if (page == 2)
                {
                    page -= 1;
                    coming_item_click = 0;

                    if (webFlag)
                    {
                        getTipDetail(Id);
                    } else
                    {
                        getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                    if (coming_item_click == 1)
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page - 1);
                        hlvPageCount.setSelection(page - 1);
                    } else
                    {
                        mHorizontalPageAdapter.setSelectedPosition(page);
                        hlvPageCount.setSelection(page);
                    }
                    mHorizontalPageAdapter.notifyDataSetChanged();
                } else if (page < 2)
                {
                    Toast.makeText(TipDetailActivity.this, "已经是第一页了哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_next_page_tip_detail:
                // The top next button also resets firstSetAdapter and sends the request before
                // highlighting, unlike the lower one.
                coming_item_click = 1;
                firstSetAdapter = 0;
                if (page < rpage_count)
                {
                    page += 1;

                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                    mHorizontalPageAdapter.setSelectedPosition(page - 1);
                    hlvPageCount.setSelection(page - 1);
                    mHorizontalPageAdapter.notifyDataSetChanged();

                }
                break;
            case R.id.rl_landlord_tip_detail:
                llComment.setVisibility(View.VISIBLE);
                // Mode 0 makes sendComment post a plain comment on the post without reply ids.
                replay_dianji = 0;
                etReply.setHint("回复:楼主");
                break;
            case R.id.btn_submit_comment_tip_detail:
                hide();
                // Login is required only when the post has attachments; otherwise sendComment runs
                // anyway and sends a fixed guest token when not logged in.
                if (pdflist.size() > 0)
                {
                    if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                    {
                        sendComment();
                    } else
                    {
                        LoginActivity.entry(TipDetailActivity.this);
                    }
                } else
                {
                    sendComment();
                }

                break;
            case R.id.tv_change_tip_detail:
                Intent changeIntent = new Intent(this, InviteShareActivity.class);
                changeIntent.putExtra("sid", tiezi_id);
                startActivity(changeIntent);
                break;
            case R.id.ll_search_tip_detail:
                Intent searchIntent = new Intent(this, InviteShareActivity.class);
                searchIntent.putExtra("sid", tiezi_id);
                startActivity(searchIntent);
                break;
            case R.id.tv_collect_tip_tip_detail:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
                {
                    // The request is chosen by the current label text, so the labels set in result
                    // 200, 207 and 208 must match these two strings exactly.
                    if (tvCollectTip.getText().toString().equals("收藏帖子"))
                    {
                        mPresenter.collectTip("sid", String.valueOf(tiezi_id));
                    } else if (tvCollectTip.getText().toString().equals("取消收藏"))
                    {
                        mPresenter.cancelCollect("pid", String.valueOf(tiezi_id));
                    }
                } else
                {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    intent2.putExtra("login_from", 1);
                    startActivity(intent2);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Requests page data through the presenter with subjectid, the current page, version, a fixed
     * api_origin and the invateask extra, which defaults to 0. The counter is bumped first so
     * result 200 can tell the first detail load from later ones.
     */
    public void getTipDetail(String subject_id)
    {
        index++;
        mPresenter.getTipDetail("subjectid", String.valueOf(subject_id),
                "page", String.valueOf(page), "version", String.valueOf(version),
                "api_origin", "origin_android", "invateask", String.valueOf(getIntent().getIntExtra("invateask", 0)));
    }

    // 对Invited按钮进行监听的方法
    public void getInviteData(int user_id)
    {
        // The post id sent with the invite comes from the link id or the tiezi_id extra, matching
        // how the post was loaded.
        if (webFlag)
        {
            mPresenter.getInviteData("uid", String.valueOf(user_id), "sid", String.valueOf(Id));
        } else
        {
            mPresenter.getInviteData("uid", String.valueOf(user_id),
                    "sid", String.valueOf(getIntent().getIntExtra("tiezi_id", 0)));
        }
    }

    /**
     * Same request as getTipDetail without invateask and without touching index, so the post body
     * is never reloaded by this path.
     */
    public void getMoreTipDetail(String subject_id)
    {
        mPresenter.getMoreTipDetail("subjectid", subject_id, "page",
                String.valueOf(page), "version", String.valueOf(version),
                "api_origin", "origin_android");
    }

    // 发表评论
    public void sendComment()
    {
        // Builds the comment fields: token, forum_id from theme_id, subject_id, the typed text,
        // and reply ids taken from the SendComment singleton for modes 1 and 2. For mode 2 both
        // reply_user and reply_id are sent. The map is flattened to an array by StringUtil before
        // going to the presenter.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
        {
            map.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
        } else
        {
            map.put("token", "youkedenglutoken");
        }
        map.put("forum_id", theme_id);
        map.put("subject_id", tiezi_id);
        map.put("details", etReply.getText().toString());

        if (replay_dianji == 1)
        {
            map.put("reply_id", SendComment.getInstance().getReplay_id());
        }

        if (replay_dianji == 2)
        {
            map.put("reply_user", SendComment.getInstance().getReplay_pinglun_id());
            map.put("reply_id", SendComment.getInstance().getReplay_id());
        }
        mPresenter.sendComment(StringUtil.mapToStringArray(map));
    }

    /**
     * Inflates a fresh grid for the share popup; the adapter and PopupWindow are created on first
     * use and reused, with the new layout swapped in as content each time.
     */
    private void initSharePopup()
    {
        layout2 = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.province_popoupwindow_listview, null);
        province_gridview = (GridView) layout2
                .findViewById(R.id.province_gridview);

        if (mShare_Adapter == null)
        {
            mShare_Adapter = new Share_Adapter(this, SharesUtil.getShareList());
        }

        // 点击GridView的item时不显示选中背景
        province_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        if (show_popupWindow == null)
        {
            show_popupWindow = new PopupWindow(layout2,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

        }
        // A background drawable together with outside touch and focus lets a tap outside the popup
        // or the back key close it.
        show_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        show_popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        show_popupWindow.setAnimationStyle(R.style.MyPopWindowAnimStyle);
        show_popupWindow.update();
        show_popupWindow.setOutsideTouchable(true);
        show_popupWindow.setFocusable(true);
        show_popupWindow.setContentView(layout2);
    }

    /**
     * Both pagers share mHorizontalPageAdapter, so a tap on either one moves the highlight in
     * both. Position 0 reloads page 1 through getTipDetail; other positions use getMoreTipDetail.
     */
    private void pageItemClick()
    {

        hlvPageCount2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Positions are zero-based and pages one-based, so tapping position 2 asks for
                // page 3.
                page = position + 1;
                coming_item_click = 1;
                mHorizontalPageAdapter.setSelectedPosition(position);
                mHorizontalPageAdapter.notifyDataSetChanged();

                if (page == 1)
                {
                    if (webFlag)
                    {
                        getTipDetail(Id);
                    } else
                    {
                        getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                } else
                {
                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                }
            }
        });

        hlvPageCount.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                coming_item_click = 1;
                page = position + 1;
                // The top pager also resets firstSetAdapter and scrolls itself before refreshing.
                firstSetAdapter = 0;
                hlvPageCount.setSelection(page);
                mHorizontalPageAdapter.setSelectedPosition(position);
                mHorizontalPageAdapter.notifyDataSetChanged();

                if (page == 1)
                {
                    if (webFlag)
                    {
                        getTipDetail(Id);
                    } else
                    {
                        getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                } else
                {
                    if (webFlag)
                    {
                        getMoreTipDetail(Id);
                    } else
                    {
                        getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                    }
                }
            }
        });
    }

    /**
     * Resumes the video web view and clears the stored login_from value.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        xwvVideo.onResume();

        PreferenceEngine.getInstance().putInt("text", "login_from", 0);
        // A static value of 2 asks for the login-dependent invite section to be rechecked once; it
        // is reset to 0 so later resumes skip the check.
        if (StaticVariable.tiezi_detail_resume == 2)
        {
            if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false))
            {
                llInviteDiscuss.setVisibility(View.VISIBLE);
            } else
            {
                llInviteDiscuss.setVisibility(View.GONE);
            }
            StaticVariable.tiezi_detail_resume = 0;
        }

    }

    /**
     * 判断微信是否安装
     *
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context)
    {
        // Scans every installed package and returns true on the first exact match of the package
        // name below; false when the list is null or has no match.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void QQ_Share()
    {
        // The Tencent SDK reads these keys; the summary is the post title on screen and the target
        // is the share link built in shareInit.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "示例论坛");
        params.putString("summary", tvTipTitle.getText().toString());
        params.putString("targetUrl", tipShareUrl);
        params.putString("appName", "示例论坛");

        mTencent.shareToQQ(TipDetailActivity.this, params, new QQShareListener());

    }

    public void share_QQ_Qzon()
    {
        // Uses the same keys as QQ_Share plus the cflag that opens the Qzone share.
        final Bundle params = new Bundle();
        // 分享到QQ时自动打开QQ空间分享
        params.putInt("cflag", 1);
        params.putString("title", "示例论坛");
        params.putString("summary", tvTipTitle.getText().toString());
        params.putString("targetUrl", tipShareUrl);
        params.putString("appName", "示例论坛");

        mTencent.shareToQQ(TipDetailActivity.this, params, new QQShareListener());
    }


    //成功失败的回调,也是在这个类里面实现
    private class QQShareListener implements IUiListener
    {

        //完成
        @Override
        public void onComplete(Object o)
        {
            // A completed QQ or Qzone share is reported through shareCount with t set to 1; Weibo
            // success uses 2.
            Toast.makeText(TipDetailActivity.this, "成功", Toast.LENGTH_SHORT).show();
            mPresenter.shareCount("sid", String.valueOf(share_tiezi_id), "fid",
                    String.valueOf(share_theme_id), "t", String.valueOf(1));
        }

        //失败
        @Override
        public void onError(UiError uiError)
        {
            Toast.makeText(TipDetailActivity.this, uiError + "", Toast.LENGTH_SHORT).show();
        }

        //取消
        @Override
        public void onCancel()
        {
            Toast.makeText(TipDetailActivity.this, "取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles presenter results by operation code. 200 fills the whole screen from the detail
     * response, 201 to 208 handle invite, reply page, follow, unfollow, support, comment and
     * bookmark results. Each JSON error is printed and the rest of that case is skipped.
     */
    @Override
    public void fetchDataFinished(Object object, int operationType)
    {
        JSONObject response;
        switch (operationType)
        {
            // 获取帖子详情
            case 200:
                // The content is shown and the spinner stopped before parsing, so they change even
                // when the response has status 0.
                llContent.setVisibility(View.VISIBLE);
                animdrawable.stop();
                ivProgress.setVisibility(View.GONE);
                try
                {
                    response = new JSONObject(object.toString());
                    // Status 0 shows the server message and closes the screen.
                    if (response.getInt("status") == 0)
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                    {
                        huifu_list.clear();
                        // data is an array: element 0 is the post, 1 its replies, 2 the two invite
                        // users, and an optional element 3 holds the voting block.
                        JSONArray array = response.getJSONArray("data");
                        JSONObject tiezi_details = array.getJSONObject(0);
                        JSONArray replay = array.getJSONArray(1);// 注意区分array与replay
                        JSONArray invite = array.getJSONArray(2);
                        JSONObject invite_01 = invite.getJSONObject(0);
                        JSONObject invite_02 = invite.getJSONObject(1);

                        URL = tiezi_details.getString("video_html");
                        // Each invite user's id comes from the first entry of that user's forums
                        // array.
                        mInviteUser1ID = invite_01.getJSONArray("forums").getJSONObject(0).getInt("user_id");
                        mInviteUser2ID = invite_02.getJSONArray("forums").getJSONObject(0).getInt("user_id");
                        String nickname = tiezi_details.getJSONObject("authors")
                                .getString("nickname");

                        tiezi_id = tiezi_details.getInt("id");
                        mSupportCount = tiezi_details.getInt("praise_count");
                        forum_id = tiezi_details.getJSONObject("forums").getInt("id");
                        theme_id = tiezi_details.getJSONObject("forums").getInt("id");
                        isfollow = tiezi_details.getInt("isfollow");
                        rpage_count = response.getInt("rpage_count");
                        avatar = tiezi_details.getString("avatar");
                        WebDetails = tiezi_details.getString("details");

                        if (index == 1)
                        {
                            xwvDetail.getSettings().setJavaScriptEnabled(true);
                            // The post body is loaded as HTML without a base url; client and
                            // JavaScript bridge are attached only when the body has no inline
                            // base64 PNG data.
                            xwvDetail.loadDataWithBaseURL(null, WebDetails, "text/html", "utf_8", null);
                            if (!WebDetails.contains("data:image/png;base64"))
                            {
                                xwvDetail.setWebViewClient(new MyWebViewClient(xwvDetail));
                                xwvDetail.addJavascriptInterface(new Javascript(this), "XianjiLunTanmyObj");
                            }
                        }

                        if (tiezi_details.getInt("isfavorite") == 1)
                        {
                            tvCollectTip.setText("取消收藏");
                        } else if (tiezi_details.getInt("isfavorite") == 0)
                        {
                            tvCollectTip.setText("收藏帖子");
                        }

                        if (URL.length() == 0)
                        {
                            xwvVideo.setVisibility(View.GONE);
                        } else
                        {
                            xwvVideo.setVisibility(View.VISIBLE);
                            handle.sendEmptyMessage(1);
                        }

                        ImageLoader.getInstance().displayImage(avatar, civPortrait);
                        // The voting block is read only when data has four elements and theme_id
                        // is 1503, and only shown when its forum_id equals theme_id as well.
                        if (array.length() == 4 && theme_id == 1503)
                        {
                            JSONObject toupiao_shuliang_leixing = array.getJSONObject(3);
                            all_opinions_voted_count = toupiao_shuliang_leixing.getInt("all_opinions_voted_count");
                            all_voted_count = toupiao_shuliang_leixing.getInt("all_voted_count");

                            if (theme_id == toupiao_shuliang_leixing.getInt("forum_id"))
                            {
                                JSONArray voted_opinions = toupiao_shuliang_leixing.getJSONArray("voted_opinions");
                                JSONArray voted_users = toupiao_shuliang_leixing.getJSONArray("voted_users");
                                // isweekvs selects the layout: 2 shows opinions if any and a
                                // winner row, 1 shows the voting users and opinions, 3 hides both.
                                if (tiezi_details.getInt("isweekvs") == 2)
                                {

                                    if (voted_opinions.length() == 0)
                                    {

                                        llViewpoint.setVisibility(View.GONE);
                                    } else
                                    {

                                        llViewpoint.setVisibility(View.VISIBLE);
                                    }
                                    llDiscussChallengeOwner.setVisibility(View.GONE);
                                    String winner_voted = toupiao_shuliang_leixing.getString("voted_win_user");
                                    // The winner arrives as a JSON string; one of two characters
                                    // or fewer, such as {}, is taken as no winner and hides the
                                    // winner row.
                                    if (winner_voted.length() > 2)
                                    {
                                        JSONObject win_User = new JSONObject(winner_voted);
                                        llChallengeOwnerName.setVisibility(View.VISIBLE);
                                        rlChalengeOwner.setVisibility(View.VISIBLE);
                                        tvChallengeOwner.setText(win_User.getString("nickname"));
                                        ImageLoader.getInstance().displayImage(win_User.getString("avatar"), ivPortraitChallengeOwner);
                                    } else
                                    {
                                        llChallengeOwnerName.setVisibility(View.GONE);
                                        rlChalengeOwner.setVisibility(View.GONE);
                                    }

                                } else if (tiezi_details.getInt("isweekvs") == 1)
                                {
                                    llChallengeOwnerName.setVisibility(View.GONE);
                                    rlChalengeOwner.setVisibility(View.GONE);
                                    llDiscussChallengeOwner.setVisibility(View.VISIBLE);
                                    llDiscussChallengeOwner.setVisibility(View.VISIBLE);

                                    llViewpoint.setVisibility(View.VISIBLE);
                                    voted_users_list.clear();
                                    for (int i = 0; i < voted_users.length(); i++)
                                    {
                                        JSONObject voted_userdetail = voted_users.getJSONObject(i);
                                        guandian_toupiao mguandian_toupiao = new guandian_toupiao();
                                        mguandian_toupiao.setAvatar(voted_userdetail.getString("avatar"));
                                        mguandian_toupiao.setId(voted_userdetail.getInt("id"));
                                        mguandian_toupiao.setNickname(voted_userdetail.getString("nickname"));
                                        mguandian_toupiao.setVoted_count(voted_userdetail.getInt("voted_count"));
                                        voted_users_list.add(mguandian_toupiao);
                                    }
                                } else if (tiezi_details.getInt("isweekvs") == 3)
                                   {
                                    llChallengeOwnerName.setVisibility(View.GONE);
                                    rlChalengeOwner.setVisibility(View.GONE);
                                    llDiscussChallengeOwner.setVisibility(View.GONE);
                                    llViewpoint.setVisibility(View.GONE);
                                }

                                llChallengeOwner.setVisibility(View.VISIBLE);
                                tvViewPointTitle.setText(tiezi_details.getString("title"));

                                // The opinion list is refilled for all three isweekvs values
                                // before message 6 attaches the voting adapters.
                                guandian_list.clear();
                                for (int i = 0; i < voted_opinions.length(); i++)
                                {
                                    JSONObject voted_opinon_detail = voted_opinions.getJSONObject(i);
                                    guandian_toupiao mguandian_toupiao = new guandian_toupiao();
                                    mguandian_toupiao.setId(voted_opinon_detail.getInt("id"));
                                    mguandian_toupiao.setOpinion_detail(voted_opinon_detail.getString("opinion_detail"));
                                    mguandian_toupiao.setVoted_count(voted_opinon_detail.getInt("voted_count"));
                                    guandian_list.add(mguandian_toupiao);
                                }
                                handle.sendEmptyMessage(6);
                            } else
                            {
                                llChallengeOwner.setVisibility(View.GONE);
                                llViewpoint.setVisibility(View.GONE);
                            }
                        } else
                        {
                            llChallengeOwner.setVisibility(View.GONE);
                            llViewpoint.setVisibility(View.GONE);
                        }
                        tvTipName.setText(nickname);
                        tvTipTitle.setText(tiezi_details.getString("title"));
                        // The tag value picks the invite button text: 1, 2 to 6 and 7 each get
                        // their own label; any other value leaves the text unchanged.
                        if (tiezi_details.getInt("tag") == 1)
                        {
                            btnInvitedMsg.setText("邀请TA讨论");
                            btnInvited2.setText("邀请TA讨论");

                        } else if (tiezi_details.getInt("tag") == 2
                                || tiezi_details.getInt("tag") == 3
                                || tiezi_details.getInt("tag") == 4
                                || tiezi_details.getInt("tag") == 5
                                || tiezi_details.getInt("tag") == 6)
                        {
                            btnInvitedMsg.setText("分享给TA");
                            btnInvited2.setText("分享给TA");
                        } else if (tiezi_details.getInt("tag") == 7)
                        {
                            btnInvitedMsg.setText("邀请TA解答");
                            btnInvited2.setText("邀请TA解答");
                        }
                        // The date comes from the time extra, not from the response, so a link
                        // launch without that extra shows no date.
                        tvDateTime.setText(getIntent().getStringExtra("time"));
                        tvReplyCount.setText(tiezi_details.getInt("count_posts") + "");
                        // Names of four or more characters are cut to their first four; a
                        // five-character name shows four, a three-character name shows whole.
                        if (tiezi_details.getJSONObject("forums").getString("name").length() > 3)
                        {
                            btnWeeklyChallenge.setText(tiezi_details.getJSONObject("forums").getString("name").substring(0, 4));
                        } else
                        {
                            btnWeeklyChallenge.setText(tiezi_details.getJSONObject("forums").getString("name"));
                        }
                        // Message 5 makes the forum button open the forum screen.
                        handle.sendEmptyMessage(5);
                        tvSupportCount.setText(tiezi_details.getInt("praise_count") + "");
                        if (isfollow == 0)
                        {
                            btnConcernTheme.setText("关注主题");
                        } else
                        {
                            btnConcernTheme.setText("取消关注");

                        }
                        // uploads and file_downurl are read by the same index, so entry i of each
                        // must describe the same file.
                        if (tiezi_details.getInt("countupload") > 0)
                        {
                            JSONArray upload = tiezi_details.getJSONArray("uploads");
                            pdflist.clear();
                            for (int i = 0; i < upload.length(); i++)
                            {
                                JSONObject data = upload.getJSONObject(i);
                                PDF mpdf = new PDF();

                                mpdf.setFile_downurl(tiezi_details.getJSONArray("file_downurl").getJSONObject(i).getString("down_url"));
                                mpdf.setOpen(tiezi_details.getJSONArray("file_downurl").getJSONObject(i).getInt("is_open"));
                                mpdf.setOldname(data.getString("oldname"));
                                mpdf.setName(data.getString("name"));
                                mpdf.setTieziId(tiezi_id);
                                File filee = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), data.getString("oldname"));
                                // A file already present in Downloads is marked viewable at once,
                                // with its MIME type looked up from the extension.
                                if (filee.exists())
                                {
                                    mpdf.setStatus("查看");
                                    mpdf.setMimeType(getMimeType(data.getString("oldname").substring(Math.max(0, data.getString("oldname").lastIndexOf(".")))));
                                } else
                                {
                                    mpdf.setStatus("下载");
                                    mpdf.setMimeType("");
                                }
                                pdflist.add(mpdf);
                            }
                            handle.sendEmptyMessage(7);
                        }
                        tvInvitedName.setText(invite_01.getString("nickname"));
                        tvInviteMsg.setText(invite_01.getJSONArray("forums")
                                .getJSONObject(0).getString("name"));
                        ImageLoader.getInstance().displayImage(
                                invite_01.getString("avatar"), civPortraitInvited);
                        tvInvited2Name.setText(invite_02.getString("nickname"));
                        tvInvited2Msg.setText(invite_02.getJSONArray("forums").getJSONObject(0).getString("name"));
                        ImageLoader.getInstance().displayImage(invite_02.getString("avatar"), civPortraitInvited2);

                        // 设置适配器
                        if (rpage_count == 0 || rpage_count == 1)
                        {
                            llPageCount.setVisibility(View.GONE);
                            llPageCount2.setVisibility(View.GONE);
                        } else
                        {
                            llPageCount.setVisibility(View.VISIBLE);
                            llPageCount2.setVisibility(View.VISIBLE);
                            firstSetAdapter = 1;
                            hlvPageCount.setAdapter(mHorizontalPageAdapter);
                            hlvPageCount2.setAdapter(mHorizontalPageAdapter);
                            mHorizontalPageAdapter.setSelectedPosition(0);
                        }


                        // 解析评论数据
                        for (int i = 0; i < replay.length(); i++)
                        {
                            JSONObject reply = replay.getJSONObject(i);
                            ReplyTip mreply = new ReplyTip();
                            mreply.setAvatar(reply.getJSONObject("authors")
                                    .getString("avatar"));
                            mreply.setNickname(reply.getJSONObject("authors")
                                    .getString("nickname"));
                            mreply.setDetails(reply.getString("details"));
                            mreply.setCreated_at(reply.getString("created_at"));
                            mreply.setReplay_id(reply.getInt("id"));
                            mreply.setReplyscount(reply.getInt("replyscount"));
                            mreply.setPraise_count(reply.getInt("praise_count"));
                            mreply.setArray(reply.getJSONArray("appreplys"));

                            huifu_list.add(mreply);

                        }
                        handle.sendEmptyMessage(1);

                    }
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                break;
            // 对邀请之后进行显示
            case 201:
                try
                {
                    // The server message is shown whatever the status; on success the invite
                    // button recorded in yaoqing_buton_click gets the dark background.
                    response = new JSONObject(object.toString());
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (response.getInt("status") == 1)
                    {
                        if (StaticVariable.yaoqing_buton_click == 1)
                        {
                            btnInvitedMsg.setBackground(getResources().getDrawable(R.drawable.dark_shape_background));
                        } else if (StaticVariable.yaoqing_buton_click == 2)
                        {
                            btnInvited2.setBackground(getResources().getDrawable(R.drawable.dark_shape_background));
                        }
                    }
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                break;
            case 202:
                // A page of replies replaces the current list, and message 2 refreshes the
                // adapter; an empty page only shows a toast.
                response = (JSONObject) object;
                try
                {
                    if (response.getInt("status") == 1)
                    {
                        JSONArray replay = response.getJSONArray("data");
                        huifu_list.clear();
                        if (replay.length() == 0)
                        {
                            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        } else
                        {

                            for (int j = 0; j < replay.length(); j++)
                            {
                                JSONObject reply = replay.getJSONObject(j);
                                ReplyTip mreply = new ReplyTip();
                                mreply.setAvatar(reply.getJSONObject("authors")
                                        .getString("avatar"));
                                mreply.setNickname(reply.getJSONObject("authors")
                                        .getString("nickname"));

                                mreply.setDetails(reply.getString("details"));
                                mreply.setCreated_at(reply.getString("created_at"));
                                mreply.setReplay_id(reply.getInt("id"));
                                mreply.setReplyscount(reply.getInt("replyscount"));

                                mreply.setPraise_count(reply.getInt("praise_count"));
                                mreply.setArray(reply.getJSONArray("appreplys"));

                                huifu_list.add(mreply);
                            }
                            handle.sendEmptyMessage(2);
                        }
                    }
                } catch (JSONException e2)
                {
                    e2.printStackTrace();
                }
                break;
            case 203:
                // Unfollow success resets isfollow and the label, and sets the static
                // theme_detail_guanzhu flag to 1.
                response = (JSONObject) object;
                try
                {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (response.getInt("status") == 1)
                    {
                        btnConcernTheme.setText("关注主题");
                        StaticVariable.theme_detail_guanzhu = 1;
                        isfollow = 0;
                    }
                } catch (JSONException e2)
                {
                    e2.printStackTrace();
                }
                break;
            case 204:
                // Follow success sets isfollow to 1 and also sets the static flag; the server
                // message is shown either way.
                response = (JSONObject) object;
                try
                {
                    if (response.getInt("status") == 1)
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        btnConcernTheme.setText("取消关注");
                        isfollow = 1;
                        StaticVariable.theme_detail_guanzhu = 1;
                    } else
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e3)
                {
                    e3.printStackTrace();
                }

                break;
            case 205:
                response = (JSONObject) object;
                try
                {
                    if (response.getInt("status") == 1)
                    {
                        tvSupport.setTextColor(getResources().getColor(R.color.blue3));
                        // The count shown is the loaded praise_count plus one; mSupportCount
                        // itself is not changed, so with 12 loaded, 13 is shown after every
                        // successful support.
                        tvSupportCount.setText((mSupportCount + 1) + "");
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e4)
                {
                    e4.printStackTrace();
                }

                break;
            // 发表评论
            case 206:
                // A posted comment clears the input and message 3 reloads the current page so the
                // new reply appears.
                response = (JSONObject) object;
                try
                {
                    if (response.getInt("status") == 1)
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        etReply.setText("");
                        handle.sendEmptyMessage(3);
                    } else
                    {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e7)
                {
                    e7.printStackTrace();
                }

                break;
            case 207:
                // Bookmark success switches the label to the cancel text that onClick compares
                // against.
                response = (JSONObject) object;
                try
                {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (response.getInt("status") == 1)
                    {
                        tvCollectTip.setText("取消收藏");
                    }
                } catch (JSONException e2)
                {
                    e2.printStackTrace();
                }
                break;
            case 208:
                // Cancel success restores the bookmark label.
                response = (JSONObject) object;
                try
                {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (response.getInt("status") == 1)
                    {
                        tvCollectTip.setText("收藏帖子");
                    }
                } catch (JSONException e2)
                {
                    e2.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only operation 101 stops the spinner; other failures leave the screen as it is.
     */
    @Override
    public void fetchDataFailure(int operationType)
    {
        if (operationType == 101)
        {
            animdrawable.stop();
            ivProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context)
    {
        // Same scan as isWeixinAvilible but for the QQ package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results of QQ and Qzone shares are handed to the Tencent SDK, which calls a new
        // QQShareListener.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享与QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates and registers the Weibo API on every share, checks the current intent for a pending
     * response, then sends a multi-message request when the client's API level is at least 10351
     * and a single-message request otherwise; an unsupported client gets no request.
     */
    private void xinLang_WeiBo_share()
    {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        //判断微博客户端是否支持分享API
        if (mWeiboShareAPI.isWeiboAppSupportAPI())
        {
            if (supportApiLevel >= 10351)
            {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.mediaObject = getWebpageObj();

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The transaction id is the current time in milliseconds.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;

                mWeiboShareAPI.sendRequest(this, request);
            } else
            {
                WeiboMessage weiboMessage = new WeiboMessage();

                weiboMessage.mediaObject = getWebpageObj();
                SendMessageToWeiboRequest sendMessageToWeiboRequest = new SendMessageToWeiboRequest();
                sendMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
                sendMessageToWeiboRequest.message = weiboMessage;
                mWeiboShareAPI.sendRequest(this, sendMessageToWeiboRequest);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Weibo results come back as a new intent; they are handled only if a Weibo share created
        // the API earlier.
        super.onNewIntent(intent);
        if (mWeiboShareAPI != null)
        {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private BaseMediaObject getWebpageObj()
    {
        // Builds the webpage share object with a fresh GUID, the post title, the share link and a
        // thumbnail decoded from the touxiang drawable.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = tvTipTitle.getText().toString();
        mediaObject.description = "示例论坛 " + tipShareUrl;
        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.touxiang));
        mediaObject.actionUrl = tipShareUrl;
        mediaObject.defaultText = "";
        return mediaObject;
    }

    @Override
    public void onResponse(BaseResponse baseResponse)
    {
        // errCode 0 counts the share with t set to 2, 1 shows a cancel toast, 2 shows the SDK
        // error message; other codes only show the response text above.
        Toast.makeText(this, baseResponse + "", Toast.LENGTH_SHORT).show();
        if (baseResponse != null)
        {
            switch (baseResponse.errCode)
            {
                case 0:
                    Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
                    mPresenter.shareCount("sid", String.valueOf(share_tiezi_id), "fid", String.valueOf(share_theme_id), "t", String.valueOf(2));
                    break;
                case 1:
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this,
                            "Error Message: " + baseResponse.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private String buildTransaction(final String type)
    {
        // Returns the current time in milliseconds as text, prefixed by type when it is not null;
        // type img at time 1000 gives img1000.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //获取pdf文件的mimetype
    public String getMimeType(String type)
    {
        String realmimetype = "*/*";
        for (int i = 0; i < MIMEUtile.MIME_MapTable.length; i++)
        {
            if (type.equals(MIMEUtile.MIME_MapTable[i][0]))
            {
                realmimetype = MIMEUtile.MIME_MapTable[i][1];
            }
        }
        return realmimetype;
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the video web view's history and only leaves the screen when it has
        // none.
        if (xwvVideo.canGoBack())
        {
            xwvVideo.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause()
    {
        // Pauses the video web view along with the activity.
        super.onPause();
        xwvVideo.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Drops pending handle messages and the download poll so no callback touches views after
        // destroy, then destroys both web views and unregisters from EventBus.
        super.onDestroy();
        xwvVideo.destroy();
        handle.removeCallbacksAndMessages(null);

        if (run != null)
        {
            handler1.removeCallbacks(run);
        }
        if (handler1 != null)
        {
            handler1.removeCallbacksAndMessages(null);
        }

        xwvDetail.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected TipDetailPresenter createPresenter()
    {
        // The base activity calls this to get the presenter used as mPresenter.
        return new TipDetailPresenter(this);
    }

    /**
     * Main-thread handler for view steps requested from result parsing: 1 attaches the reply
     * adapter and loads the video, 2 refreshes replies, 3 reloads the current page, 5 wires the
     * forum button, 6 attaches the voting adapters, 7 attaches the attachment adapter.
     */
    private Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    mlvDiscuss.setAdapter(adapter);
                    xwvVideo.loadUrl(URL);
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Page 1 is reloaded through getTipDetail so the post data are refreshed with
                    // the replies; other pages only fetch their replies.
                    if (page == 1)
                    {
                        if (webFlag)
                        {
                            getTipDetail(Id);
                        } else
                        {
                            getTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                        }
                    } else
                    {
                        if (webFlag)
                        {
                            getMoreTipDetail(Id);
                        } else
                        {
                            getMoreTipDetail(getIntent().getIntExtra("tiezi_id", 0) + "");
                        }
                    }
                    break;
                case 5:
                    btnWeeklyChallenge.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.setClass(TipDetailActivity.this, ClassicalOriginalActivity.class);
                            intent.putExtra("zhuti_id", forum_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 6:
                    mlvViewpoint.setAdapter(mToupiao_guandian_Adapter);
                    mMyGridView.setAdapter(mVoted_UserAdapter);
                    break;
                case 7:
                    mlvTipDetail.setAdapter(mPdfAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // After a grant the pending download resumes through getISpingLun with the stored pdfURL,
        // position and status view. A refusal shows a toast, and a permanent refusal also offers
        // the settings dialog.
        if (requestCode == Request_Permission_Load)
        {
            new PermissionUtil(this).onRequestMorePermissionsResult(this, StaticVariable.permission_Load, new PermissionUtil.PermissionCheckCallBack()
            {
                @Override
                public void onHasPermission()
                {
                    getISpingLun(pdfURL, pdflist.get(ItemClickIndex).getOldname(),
                            ItemClickIndex, TipDetailActivity.this, pdfstatusTextView);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission)
                {
                    Toast.makeText(TipDetailActivity.this, "我们需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission)
                {
                    Toast.makeText(TipDetailActivity.this, "我们需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                    showToAppSettingDialog();
                }
            });
        }
    }

    private void showToAppSettingDialog()
    {
        // Offers to open the app's settings page where the download permissions can be granted;
        // cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("需要权限")
                .setMessage("下载文件需要权限，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new PermissionUtil(TipDetailActivity.this).toAppSetting();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Asks the server for the real download url with a GET to pdfURL. On status 1 the row is
     * marked downloading, its position queued, and downloadPDF starts with the returned down_url
     * plus the token; any other status shows the server message. Errors are ignored.
     */
    public void getISpingLun(String pdfURL, final String oldName, final int index, final Context context, final TextView statusPdf)
    {
        JsonObjectRequest explainRequest = new JsonObjectRequest(
                Request.Method.GET, pdfURL, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            if (response.getInt("status") == 1)
                            {
                                pdflist.get(index).setStatus("下载中");
                                statusPdf.setText("下载中");
                                loadquene.add(index);
                                JSONObject data = response.getJSONObject("data");
                                downloadPDF(context, data.getString("down_url") + "&token=" + PreferenceEngine.getInstance().getString("text", "token", ""), pdflist.get(index).getOldname(), index);
                            } else
                            {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        // Any pending request tagged abcPost is cancelled first, so only the latest lookup stays
        // in flight; tapping a second attachment quickly drops the first lookup.
        BBSApplication.getHttpQueues().cancelAll("abcPost");
        explainRequest.setTag("abcPost");
        // Allows a 50 second timeout with one retry and a backoff multiplier of 1.0.
        explainRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, 1, 1.0f));
        BBSApplication.getHttpQueues().add(explainRequest);
        BBSApplication.getHttpQueues().start();
    }
}
