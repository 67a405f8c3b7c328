/*
 * Fetches the category list as a raw String through the XUtils POST path and reports it to the
 * view as result 200, or a failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * category theme presenter
 */
public class CategoryThemePresenter extends BasePresenter<ViewInterface> {

    public CategoryThemePresenter(ViewInterface view){
        super(view);
    }

    public void getCategoryTheme(){
        PDataListener<String> mListener = new PDataListener<String>() {
            @Override
            public void onComplete(String result) {
                fetchDataFinished(result, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        // The only parameter is one empty string and the first flag is fixed at false, so every
        // call sends the same request.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, mListener, "https://app.forum.example/category_lists", "");
    }
}
