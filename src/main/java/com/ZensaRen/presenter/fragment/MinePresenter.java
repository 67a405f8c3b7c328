/*
 * Requests the management page data and sends push-related data to the server.
 * requestMemberManagerment reports its JSON reply as 200 or fails with 102, while sendPushData
 * discards both outcomes.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class MinePresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MinePresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 请求 管理页面的数据。
     */
    public void requestMemberManagerment(){
        // The caller supplies nothing; one empty string is sent as the sole parameter.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/manager","");
    }

    /**
     * 发送推送相关的数据 给服务器
     * @param params
     */
    public void sendPushData(String ... params){
        // The listener is the raw PDataListener type and both callbacks are empty, so neither a
        // reply nor a failure reaches the view and the caller gets no result.
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener() {
            @Override
            public void onComplete(Object data) {

            }

            @Override
            public void onFailure() {

            }
        }, "https://api.board.example/manager/basic/jpush",params);
    }
}
