/*
 * Asks the server whether a section has already been created and hands the JSON reply to the view,
 * code 200 on success and 101 on failure.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class EnterThemePresenter extends BasePresenter<ViewInterface>{

    /**
     * 构造函数
     * @param viewInterface
     */
    public EnterThemePresenter(ViewInterface viewInterface){
        super(viewInterface);
    }

    /**
     * 查询是否已创建版块。
     */
    public void isCreateTheme(){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/forum-iscreate","");
    }

}
