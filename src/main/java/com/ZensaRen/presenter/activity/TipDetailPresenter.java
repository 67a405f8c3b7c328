/*
 * Serves the post detail screen. It loads the post and its further pages and loads invitation
 * data. It also sends follow, unfollow, like, comment, collect, uncollect and share-count
 * requests. Each request goes through DataManageAPI with an anonymous listener, and the success
 * codes 200 to 208 each belong to one method, so a single view callback can branch on the code.
 * Failures report 101 only for the first detail load and 102 for all others. The first argument is
 * true for most calls, false for sendComment and shareCount, and read from the stored "denglu"
 * flag for applySupport and collectTip.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

/**
 * 帖子详情页面的P层
 */

public class TipDetailPresenter extends BasePresenter<ViewInterface> {
    public TipDetailPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }



    /**
     * 拉取帖子详情数据
     */
    public void getTipDetail(String... strings) {
        // The first load uses loadDataByXUtilsPost and hands on the raw string. getMoreTipDetail
        // calls the same endpoint through Volley and gets parsed JSON, so the view receives a
        // String for 200 and a JSONObject for 202.
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/details", strings);
    }

    /**
     * 拉取更多帖子详情数据
     */
    public void getMoreTipDetail(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                // Code 202 belongs to this later-page load. getInviteData, declared after it, uses
                // 201.
                fetchDataFinished(o, 202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/forum/details", strings);
    }

    /**
     * 拉取邀请数据
     */
    public void getInviteData(String... strings) {
        // Invitation data also arrives as a raw string, like the first detail load, so the
        // receiver must parse it.
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/invite-ask", strings);
    }

    /**
     * 取消关注
     */
    public void cancelConcern(String... strings) {
        // Following and unfollowing post to separate endpoints and answer 203 and 204. No follow
        // state is kept here, so the view decides which method to call.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 203);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/no-follow-forum", strings);
    }

    /**
     * 申请关注
     */
    public void applyConcern(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 204);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/follow-forum", strings);
    }

    /**
     * 点赞
     */
    public void applySupport(String... strings) {
        // The "denglu" flag is read at call time for the first argument and defaults to false when
        // nothing is stored; collectTip does the same.
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 205);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/praise-subject", strings);
    }

    /**
     * 发送评论
     */
    public void sendComment(String... strings) {
        // Posts to the same reply endpoint as MoreCommentPresenter.sendComment but answers 206 and
        // reports failure as 102 instead of 101.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 206);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/reply", strings);
    }

    /**
     * 收藏帖子
     */
    public void collectTip(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 207);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/collect-subject", strings);
    }

    /**
     * 取消收藏
     */
    public void cancelCollect(String... strings) {
        // Unlike collectTip, uncollecting always passes true rather than the stored flag.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 208);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/manager/forum/del-col-subject", strings);
    }

    /**
     * 分享数量增加
     */
    public void shareCount(String... strings){
        // Both callbacks below are empty, so no result code from the share-count request reaches
        // the view, whether it succeeds or fails.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
            }

            @Override
            public void onFailure() {
            }
        }, "https://service.board.example/check/share-count", strings);
    }
}
