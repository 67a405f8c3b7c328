/*
 * Loads sent invitations through loadDataByXUtilsPost with true as the first argument and passes
 * the raw response string on unparsed. getSendedInvitation and getMoreSendedInvitation share one
 * endpoint and differ only in the success code: 200 for the first load and 201 for later ones.
 * Failures report 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * 已发送邀请界面P层
 */

public class SendedInvitationPresenter extends BasePresenter<ViewInterface> {

    public SendedInvitationPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 拉取已发送邀请的数据
     */
    public void getSendedInvitation(String... strings) {
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-send-invite", strings);
    }

    /**
     * 拉取已发送邀请更多的数据
     */
    public void getMoreSendedInvitation(String... strings) {
        // The caller's strings decide which page is requested; this method adds nothing to them.
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-send-invite", strings);
    }
}
