/*
 * Sorts a parsed result into one of three listener calls: code 0 is success, any other code is an
 * error, and a null result is a network error.
 */
package com.draveno.www.http;

public class ResultHandler {
    public static <T extends BaseResult> void handler(T result, OnHandleListener<T> onHandleListener) {
        if (result != null) {
            if (result.getCode() == 0) {
                if (onHandleListener != null)
                    onHandleListener.onSuccess(result);
            } else if (onHandleListener != null) {
                // The code is sent as text, so 401 becomes "401"; with a null listener nothing is
                // called.
                onHandleListener.onError(result.getCode() + "",result.getMsg());
            }
        } else if (onHandleListener != null)
            onHandleListener.onNetError();
    }

    public interface OnHandleListener<T> {
        void onSuccess(T result);

        void onError(String code , String msg);

        void onNetError();
    }

}
