package com.ZensaRen.presenter;

import com.ZensaRen.ui.ViewInterface;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Presenter的基类。做为中介，可以获取view实例以供调用，同时持有model实例，
 * 以供获取数据。
 * @param <V>
 */
public abstract class BasePresenter <V extends ViewInterface> {

    protected V mView;//持有接口的实现类对象的引用

    protected Reference<V> mViewRef;//持有view层的弱引用

    //构造方法
    public BasePresenter(V view){
        attachView(view);
        mView = getView();
    }

    //绑定view
    public void attachView(V view){
        mViewRef = new WeakReference<>(view);
    }

    //获得view
    public V getView(){
        return mViewRef.get();
    }

    //该view还活着吗？
    public boolean isViewAttached(){
        return mViewRef != null && mViewRef.get() != null;
    }

    public void detachView(){
        if(mViewRef != null){
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * notifying view to fetching data call failure,
     * you can choose its failure type
     */
    protected void fetchDataFailure(int failureCode){
        if(isViewAttached()){
            mView.fetchDataFailure(failureCode);
        }
    }

    /**
     * notifying view to fetching data call completed
     * @param resultType
     */
    protected void fetchDataFinished(Object result,int resultType){
        if(isViewAttached()){
            mView.fetchDataFinished(result, resultType);
        }
    }
}
