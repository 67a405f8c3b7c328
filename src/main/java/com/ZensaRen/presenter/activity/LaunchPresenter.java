/*
 * Fills a local cache at launch without reporting anything to the view. Each method first asks
 * DataManageAPI for a cached JSONObject under a key. Only if that lookup fails does it POST to the
 * given URL and save the reply, parsed as JSON, under the same key. Cache hits and network
 * failures are both ignored, so none of the three methods calls fetchDataFinished or
 * fetchDataFailure. The methods differ only in how the POST's first flag is chosen.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * launch presenter
 */
public class LaunchPresenter extends BasePresenter<ViewInterface> {

    public LaunchPresenter(ViewInterface view){
        super(view);
    }

    /**
     * The flag comes from the stored "denglu" boolean, read inside the cache-miss callback when
     * the miss is reported, not when getHotTips is called.
     */
    public void getHotTips(String key, final String url, final String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {

            // On a cache hit the cached value is left as it is and no network request is made.
            @Override
            public void onComplete(JSONObject result) {
            }

            @Override
            public void onFailure() {
                // Second-stage listener, created only after a cache miss. Its own failure is
                // ignored, so a miss followed by a failed request leaves the key unfilled.
                PDataListener<String> mListenerB = new PDataListener<String>() {
                    @Override
                    public void onComplete(String result) {
                        try {
                            // The String reply must parse as JSON. If it does not, the
                            // JSONException is printed and nothing is saved under key.
                            DataManageAPI.getInstance().saveDataToCache(key, new JSONObject(result));
                            //以json格式缓存数据
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                DataManageAPI.getInstance().loadDataByXUtilsPost(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListenerB, url, params);
            }
        };
        // Order of steps: the cache lookup goes first, and the network request is made only from
        // its failure callback.
        DataManageAPI.getInstance().loadDataFromCache(key, mListener);
    }

    /**
     * Like getHotTips, except that on a cache miss the request is sent only when the stored
     * "denglu" flag is true.
     */
    public void getConcernTheme(String key, final String url, final String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {

            @Override
            public void onComplete(JSONObject result) {
            }

            @Override
            public void onFailure() {
                // If the stored flag is false or absent, a cache miss ends here with no request at
                // all.
                if(PreferenceEngine.getInstance().getBoolean("text", "denglu", false)){
                    PDataListener<String> mListenerB = new PDataListener<String>() {
                        @Override
                        public void onComplete(String result) {
                            try {
                                DataManageAPI.getInstance().saveDataToCache(key, new JSONObject(result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    };
                    // This point is reached only when the stored flag was true, so the constant
                    // true passed here equals the value just read.
                    DataManageAPI.getInstance().loadDataByXUtilsPost(true, mListenerB, url, params);
                }
            }
        };
        DataManageAPI.getInstance().loadDataFromCache(key, mListener);
    }

    /**
     * General form of getHotTips: the caller supplies the POST's first flag as loginJudge instead
     * of it being read from preferences.
     */
    public void fetchDataFromCacheDefault(final boolean loginJudge, final String key, final String url, final String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {

            }

            @Override
            public void onFailure() {
                PDataListener<String> mListenerB = new PDataListener<String>() {
                    @Override
                    public void onComplete(String result) {
                        try {
                            DataManageAPI.getInstance().saveDataToCache(key, new JSONObject(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                // loginJudge, url and params are captured from the enclosing call, so the request
                // matches the arguments given when the cache lookup started.
                DataManageAPI.getInstance().loadDataByXUtilsPost(loginJudge, mListenerB, url, params);
            }
        };
        DataManageAPI.getInstance().loadDataFromCache(key, mListener);
    }
}
