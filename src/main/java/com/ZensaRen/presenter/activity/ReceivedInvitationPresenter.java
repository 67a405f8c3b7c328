/*
 * Loads received invitations through loadDataByXUtilsPost with true as the first argument. The raw
 * response string, not parsed JSON, goes to fetchDataFinished, so parsing is left to the receiver.
 * The first load answers 200 and load-more answers 201 from the same endpoint, and failures report
 * 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * 已收到邀请界面的P层
 */

public class ReceivedInvitationPresenter extends BasePresenter<ViewInterface> {

    public ReceivedInvitationPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 拉取已收到邀请的数据
     */
    public void getReceivedInvitaionData(String... strings) {
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-receive-invite", strings);
    }

    /**
     * 拉取已收到邀请更多的数据
     */
    public void getMoreReceivedInvitaionData(String... strings) {
        // Endpoint and argument handling match the first load; only the 201 code tells the caller
        // to treat the reply as a further page.
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-receive-invite", strings);
    }
}
