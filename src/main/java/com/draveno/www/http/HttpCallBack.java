/*
 * Retrofit callback that forwards each response body to ResultHandler, which picks success, error
 * or network error on the supplied listener. Transport failures are logged and go to an optional
 * OnFailureListener. Listeners are fixed at construction, and constructors that omit one leave it
 * null.
 */
package com.draveno.www.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpCallBack<T extends BaseResult> implements Callback<T> {
    private static final String TAG = "OkHttpLog";
    private ResultHandler.OnHandleListener<T> onHandleListener;
    private OnFailureListener onFailureListener;
    private boolean showToast;

    public HttpCallBack(ResultHandler.OnHandleListener<T> onHandleListener, OnFailureListener onFailureListener) {
        this.onHandleListener = onHandleListener;
        this.onFailureListener = onFailureListener;
    }

    public HttpCallBack(ResultHandler.OnHandleListener<T> onHandleListener, OnFailureListener onFailureListener, boolean showToast) {
        this.onHandleListener = onHandleListener;
        this.onFailureListener = onFailureListener;
        this.showToast = showToast;
    }

    public HttpCallBack(ResultHandler.OnHandleListener<T> onHandleListener) {
        this.onHandleListener = onHandleListener;
    }

    public HttpCallBack(ResultHandler.OnHandleListener<T> onHandleListener, boolean showToast) {
        this.onHandleListener = onHandleListener;
        this.showToast = showToast;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit gives a null body for non-2xx responses, which ResultHandler reports as
        // onNetError.
        ResultHandler.handler(response.body(), onHandleListener);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Logs before notifying, and the failure listener receives no details of the error.
        AppLogger.e(t.getMessage());
        if (onFailureListener != null)
            onFailureListener.onFailure();
    }

    public interface OnFailureListener {
        void onFailure();
    }
}
