// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth; not served): a QQ call's callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
