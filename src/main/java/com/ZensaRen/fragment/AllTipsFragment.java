/*
 * Shows a pull-to-refresh list of forum posts and drives the app-update flow. onCreateView binds
 * the adapter to mHotTipArrayList and asks the presenter for cached posts. The presenter answers
 * through fetchDataFinished or fetchDataFailure with a flag code, and a cache miss (101) falls
 * back to the network. Parsed posts go into the shared list, and every UI change is funnelled
 * through the handle messages 1, 2 and 3. Message 1 also starts a version check; its 202 result
 * can open an update dialog that leads either to an app store or to downloadFromServer.
 */
package com.ZensaRen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.AllTipsPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.DownloadManagerUtils;
import com.ZensaRen.utils.PermissionUtil;
import com.ZensaRen.utils.SaveSdk;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部帖子
 */
public class AllTipsFragment extends MVPBaseFragment<ViewInterface, AllTipsPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    /**
     * Backing list shared by reference with myAdapter, so the adapter sees changes here after
     * notifyDataSetChanged or setAdapter.
     */
    private ArrayList<HotTip> mHotTipArrayList = new ArrayList<>();
    private AllTipsAdapter myAdapter;
    private Dialog dialog;
    private TextView tvContent;
    private Button btnCancel, btnConfirm;
    /**
     * Installed version code, read in onActivityCreated. It stays 0 if the package lookup fails,
     * and it is sent as the version parameter of the update check.
     */
    private int version_code;
    /**
     * Last page requested. Refresh resets it to 1, load-more increments it, and failed load-more
     * attempts decrement it so the same page is asked for again.
     */
    private int page = 1;
    private Activity mCtx;
    /**
     * Static, so it is shared by every instance of this fragment. downloadApk sets it to true
     * after enqueuing a download and checks it to refuse a second concurrent download.
     */
    public static boolean isLoadingAPk;


    /**
     * Value the stored "ZensaRen_APK_EXIST" preference must equal for downloadApk to install the
     * existing file instead of downloading; the stored default is 0.
     */
    private int ZensaRen_APK_EXIST = 1;//apk是否存在

    //权限相关
    private int Request_Permission_WRITE_EXTERNAL = 1;//申请SD卡权限

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a field so callbacks can reach the activity; onDetach sets it back to null,
        // which is why later code checks it for null.
        mCtx = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_tips, container, false);
        initView();
        myAdapter = new AllTipsAdapter(getActivity(), mHotTipArrayList);
        // Result comes back asynchronously as flag 200 (parsed in parseHotTipsToList) or 101
        // (triggers a network load), so the adapter must exist before this call.
        mPresenter.getHotTipsFromCache();
        return view;
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_rl_all_tips);
        mListView = (ListView) view.findViewById(R.id.lv_all_tips);
        mBGARefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取本地软件的版本号
        try {
            version_code = getActivity().getPackageManager().getPackageInfo("com.ZensaRen", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////////////////获取APK/////////////////////////////////////////////////

    /*********************
     * 下载最新APK已经存在的话，直接覆盖。*
     ***********************/
    public void downloadFromServer() {
        DownloadManagerUtils dmu = new DownloadManagerUtils(mCtx);
        // When the download helper reports it cannot download, the user is sent to the download
        // page in a browser instead.
        if (dmu.canDownloadState()) {//下载
            PermissionUtil permissionUtil = new PermissionUtil(mCtx);
            // With the storage permission already granted the download starts at once; otherwise
            // the request result arrives in onRequestPermissionsResult under request code 1.
            boolean flag_load = permissionUtil.permissionCheck(StaticVariable.permission_Load);
            if (flag_load) {
                downloadApk();
            } else {
                requestPermissions(StaticVariable.permission_Load, Request_Permission_WRITE_EXTERNAL);
            }
        } else {
            //跳转浏览器
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://download.forumapp.example/Android/?c=bbs");
            intent.setData(content_url);
            getActivity().startActivity(intent);
        }
    }

    //下载APK准备
    private void downloadApk() {
        // Reads an int from the "text" preferences with default 0. Only the value 1 counts as an
        // already downloaded package, so a missing key always leads to the download branch.
        int apkExist = PreferenceEngine.getInstance().getInt("text", "ZensaRen_APK_EXIST", 0);
        if (apkExist == ZensaRen_APK_EXIST) {
            DownloadManagerUtils dmu = new DownloadManagerUtils(mCtx);
            dmu.installApk(getActivity().getApplicationContext());
        } else {
            if (!isLoadingAPk) {
                DownloadManagerUtils dmu = new DownloadManagerUtils(mCtx);
                // Removes any previous file at the helper's APP_FILE_NAME path before a new
                // download is enqueued.
                File file = new File(dmu.APP_FILE_NAME);
                if (file.exists()) {
                    SaveSdk sk = new SaveSdk(mCtx);
                    DownloadManagerUtils dus = new DownloadManagerUtils(mCtx);
                    sk.deleteFile_baike(dus.APP_FILE_NAME);
                }
                PreferenceEngine.getInstance().putBoolean("text", "PDF_Load", false);//pdf是否下载改为false
                DownloadManagerUtils dmsu = new DownloadManagerUtils(mCtx);
                // The returned id identifies the download in DownloadManager and is captured by
                // the delayed query below.
                final long id = dmsu.downloadApk("https://download.forumapp.example/Android/?c=bbs", "APK更新", "更新包下载中...");
                Handler handler = new Handler();
                // Runs once, two seconds after enqueuing. This handler is separate from handle, so
                // onDetach does not cancel it, and the getActivity check below guards against a
                // detached fragment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {//两秒内已离开界面则不再查询
                            queryDownloadManager(id, getActivity().getApplicationContext());
                        }
                    }
                }, 2000);
                // Set after enqueuing, so a second tap while this flag is true only shows the
                // "downloading" toast.
                isLoadingAPk = true;
            } else {
                Toast.makeText(getActivity(), "正在下载中....", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //下载进度查询
    public static void queryDownloadManager(long downloadId, Context context) {
        // Static and given an explicit context, so it works after the fragment is gone. It filters
        // by the single id, walks the matching cursor rows reading their columns, and closes the
        // cursor when done.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor curcur = downloadManager.query(query);
        if (curcur != null) {
            while (curcur.moveToNext()) {
                String description = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                String description2 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                String description3 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_ID));
                String description4 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String description5 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                String description6 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String description7 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String description8 = curcur.getString(curcur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            curcur.close();
        }
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here. PermissionUtil decides which of the three callbacks
        // fires, and a grant re-enters downloadApk.
        if (requestCode == Request_Permission_WRITE_EXTERNAL) {
            PermissionUtil permissionUtil = new PermissionUtil(mCtx);
            permissionUtil.onRequestMorePermissionsResult(getActivity(), StaticVariable.permission_Load, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    downloadApk();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... deniedPermission) {
                    if (mCtx != null) {
                        Toast.makeText(mCtx, "下载安装包需要" + Arrays.toString(deniedPermission) + "权限", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... deniedPermission) {
                    Toast.makeText(getActivity(), "下载安装包需要" + Arrays.toString(deniedPermission) + "权限", Toast.LENGTH_SHORT).show();
                    // Permanently denied permissions can no longer be requested in-app, so the
                    // dialog offers the app's system settings screen instead.
                    showToAppSettingDialog();
                }
            });
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    ////////////////////////////////////////获取APK/////////////////////////////////////////////////

    //下拉加载的回调
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down always restarts from the first page. For example, after loading pages 2 and 3,
        // a refresh sets page back to 1 and reloads, and the result replaces the list through flag
        // 200.
        page = 1;
        mPresenter.loadHotTipsFromNetwork("hotTieziDetail", "https://app.bbs.forumapp.example/home", "page", "1");
    }

    //上拉加载更多回调
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // For example, page 3 becomes 4 and "4" is requested. If that load fails (flag 102 or a
        // bad 201), page returns to 3, so the next pull asks for 4 again.
        page++;
        mPresenter.loadMoreHotTipsFromNetwork("page", String.valueOf(page));
        // Returning true tells the layout that loading more has started; it is finished later by
        // endLoadingMore in message 2 or 3.
        return true;
    }

    //主界面是否隐藏回调
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, this stops any refresh or load-more indicator
        // left running while it was hidden.
        if (!hidden) {
            mBGARefreshLayout.endLoadingMore();
            mBGARefreshLayout.endRefreshing();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending handle messages so no UI update runs against a detached fragment.
        handle.removeCallbacksAndMessages(null);
        mCtx = null;
    }

    //去到应用设置
    private void showToAppSettingDialog() {
        // Uses mCtx, so it must run while attached; it is only reached from the permission
        // callback.
        new AlertDialog.Builder(mCtx)
                .setTitle("需要权限")
                .setMessage("下载安装包需要存储权限，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionUtil permissionUtil = new PermissionUtil(mCtx);
                        permissionUtil.toAppSetting();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected AllTipsPresenter createPresenter() {
        return new AllTipsPresenter(this);
    }

    /*****
     * 数据回调接口*
     * 200：帖子列表读取成功
     * 201：加载更多成功
     * 202：版本检测结果
     * 101：缓存读取失败
     * 102：加载更多失败
     * *
     ******/
    @Override
    public void fetchDataFinished(Object data, int flag) {
        // Flag 200 replaces the list from a nested array of arrays, while flag 201 appends from a
        // flat array of post objects, so the two payload shapes differ.
        switch (flag) {
            case 200:
                parseHotTipsToList((JSONObject) data);
                break;
            case 201:
                JSONObject jsonObject = (JSONObject) data;
                try {
                    // Any other status counts as a failed page: page is rolled back and message 3
                    // stops the indicators.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        if (ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                // Each getX call throws JSONException on a missing or mistyped
                                // field. Posts parsed before the failing one stay in the list, and
                                // the catch below rolls back page.
                                JSONObject jb = ja.getJSONObject(i);
                                HotTip hotTip = new HotTip();
                                hotTip.setTupian(jb.getJSONArray("img_arr"));
                                hotTip.setCount_view(jb.getInt("count_view"));
                                hotTip.setTitle(jb.getString("title"));
                                hotTip.setId(jb.getInt("id"));
                                hotTip.setName(jb.getString("name"));
                                hotTip.setCreated_at(jb.getString("created_at"));
                                hotTip.setDetails(jb.getString("details"));
                                hotTip.setAvatar(jb.getString("avatar"));
                                hotTip.setNickname(jb.getJSONObject("authors").getString("nickname"));
                                hotTip.setPraise_count(jb.getInt("praise_count"));
                                hotTip.setCount_posts(jb.getInt("count_posts"));
                                hotTip.setCurrent(jb.getString("current"));
                                hotTip.setForum_id(jb.getInt("forum_id"));
                                mHotTipArrayList.add(hotTip);
                            }
                        } else {
                            // An empty array means no more pages. Message 3 ends both indicators,
                            // and message 2 is still sent after it.
                            if (mCtx != null) {
                                Toast.makeText(mCtx, "加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                            handle.sendEmptyMessage(3);
                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        page--;
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    page--;
                    handle.sendEmptyMessage(3);
                }
                break;
            case 202:
                try {
                    JSONObject jo = new JSONObject(data.toString());
                    // Status 0 opens the update dialog; any other status resets the stored
                    // package-exists flag to 0.
                    if (jo.getInt("status") == 0) {
                        // The dialog is built through the activity's runOnUiThread, and it is
                        // built again only if mCtx is still set when that runnable runs.
                        mCtx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mCtx != null) {
                                    dialog = new AlertDialog.Builder(mCtx).create();
                                    dialog.show();
                                    Window window = dialog.getWindow();
                                    window.setContentView(R.layout.dialog_update);
                                    tvContent = (TextView) window.findViewById(R.id.tv_content_dialog_update);
                                    btnCancel = (Button) window.findViewById(R.id.btn_cancel_dialog_update);
                                    btnConfirm = (Button) window.findViewById(R.id.btn_confirm_dialog_update);
                                    int MIN_DOWNLOAD_VERSION_CODE = version_code;
                                    tvContent.setText("示例社区app有更新啦\n\n");
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //market 为前缀，必须这样写
                                            Uri uri = Uri.parse("market://details?id=com.ZensaRen");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            //存在手机里没安装应用市场的情况,跳转会包异常，做一个接收判断
                                            // 获得已安装应用商店的包名
                                            List<ResolveInfo> appStores = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                                            if (appStores.size() > 0) {
                                                // 判断是否是oppo、联想、安智、华为、魅族
                                                String mPackageName = appStores.get(0).activityInfo.packageName;
                                                // Only the first resolved store is checked against
                                                // this fixed list of store package names. A match
                                                // pins the intent to that store so no chooser
                                                // appears, and any other store falls back to the
                                                // direct download.
                                                if (mPackageName.equals("com.oppo.market") || mPackageName.equals("com.lenovo.leos.appstore") || mPackageName.equals("com.lenovo.leos.appstore") || mPackageName.equals("com.hiapk.marketpho") || mPackageName.equals("com.huawei.appmarket") || mPackageName.equals("com.meizu.mstore")) {
                                                    // 设置包名，直接跳转到该应用市场，不出现选择应用市场的页面
                                                    intent.setPackage(mPackageName);
                                                    //启动商店
                                                    getActivity().startActivity(intent);
                                                } else {
                                                    downloadFromServer();
                                                }
                                            } else {
                                                downloadFromServer();
                                            }
                                            // Closes the dialog after either the store launch or
                                            // the download path has started.
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        SharedPreferences sp = mCtx.getSharedPreferences("text", mCtx.MODE_PRIVATE);
                        SharedPreferences.Editor se = sp.edit();
                        // Writes 0 under the same key that downloadApk reads, in the "text" file
                        // opened with MODE_PRIVATE.
                        se.putInt("ZensaRen_APK_EXIST", 0).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        switch (flag) {
            case 101:
                // A cache miss (101) falls back to a first-page network request, whose success
                // comes back as flag 200.
                mPresenter.loadHotTipsFromNetwork("page", String.valueOf(1));
                break;
            case 102:
                // Flag 102 is the load-more failure; the page > 1 check keeps page from dropping
                // below 1.
                if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                    page--;
                }
                handle.sendEmptyMessage(3);
                break;
        }
    }

    //解析json中的帖子到数据集
    private void parseHotTipsToList(JSONObject jsonObject) {
        try {
            // The list is cleared before the status is checked, so a non-1 status or a parse error
            // leaves it empty or partly filled, and message 3 then refreshes the view.
            mHotTipArrayList.clear();
            if (jsonObject.getInt("status") == 1) {
                // The raw successful response is stored in the "text" preferences under "Josn",
                // before any posts are parsed.
                PreferenceEngine.getInstance().putString("text", "Josn", jsonObject.toString());
                JSONArray ja = jsonObject.getJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    JSONArray ji = ja.getJSONArray(i);
                    for (int j = 0; j < ji.length(); j++) {
                        JSONObject jb = ji.getJSONObject(j);
                        HotTip hotTip = new HotTip();
                        hotTip.setTupian(jb.getJSONArray("img_arr"));
                        hotTip.setCount_view(jb.getInt("count_view"));
                        hotTip.setTitle(jb.getString("title"));
                        hotTip.setId(jb.getInt("id"));
                        hotTip.setName(jb.getString("name"));
                        hotTip.setCreated_at(jb.getString("created_at"));
                        hotTip.setDetails(jb.getString("details"));
                        hotTip.setAvatar(jb.getString("avatar"));
                        hotTip.setNickname(jb.getJSONObject("authors").getString("nickname"));
                        hotTip.setPraise_count(jb.getInt("praise_count"));
                        hotTip.setCount_posts(jb.getInt("count_posts"));
                        hotTip.setCurrent(jb.getString("current"));
                        hotTip.setForum_id(jb.getInt("forum_id"));
                        mHotTipArrayList.add(hotTip);
                    }
                }
                // Message 1 is sent only once every post has been parsed without an exception.
                handle.sendEmptyMessage(1);
            } else {
                handle.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handle.sendEmptyMessage(3);
        }
    }

    /**
     * Created without an explicit looper, so it handles messages on the looper of the thread that
     * constructs the fragment. Every list and indicator update in this class goes through it.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Setting the adapter again after a full reload rebinds the list view to the
                    // refreshed data. The version check below then runs after every successful
                    // full load, including each pull-down refresh.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    //检测是否需要更新
                    mPresenter.getVersion("api_origin", "origin_android", "version", String.valueOf(version_code));
                    break;
                case 2:
                    // Message 2 follows appended pages, so only the load-more indicator is ended
                    // before the adapter is notified.
                    mBGARefreshLayout.endLoadingMore();
                    myAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    //结束刷新和加载更多 (列表可能已清空或只加了一部分)
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };

}
