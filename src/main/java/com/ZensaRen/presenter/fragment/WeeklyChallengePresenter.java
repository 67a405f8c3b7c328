/*
 * Drives a board list with follow controls for a view: loadThemeList and loadMoreThemeList page
 * the list from one endpoint, while addConcern and cancelConcern post to separate follow and
 * unfollow endpoints. Every request goes through the DataManageAPI singleton with the flag set to
 * true and the caller's params passed through. Results reach the BasePresenter helper tagged 200,
 * 201, 202 or 203 by the sending method, so one view callback can route all four.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class WeeklyChallengePresenter extends BasePresenter<ViewInterface> {

    public WeeklyChallengePresenter(ViewInterface v) {
        super(v);
    }

    public void loadThemeList(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/list", params);
    }

    /**
     * Failure gives 101 here as in loadThemeList, so a failed page and a failed first load look
     * alike.
     */
    public void loadMoreThemeList(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/list", params);
    }

    public void addConcern(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 202);
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.forum.example/manager/forum/follow-forum", params);
    }

    /**
     * Success is tagged 203, against 202 for addConcern, so the view can tell an unfollow result
     * from a follow result on the same callback.
     */
    public void cancelConcern(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 203);
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.forum.example/manager/forum/no-follow-forum", params);
    }
}
