/*
 * Starts an Alipay account authorization on a background thread, then handles the result on
 * mHandler: it either launches MainActivity with the auth code or shows a toast. getAlipayUserData
 * stores the caller's Activity and its application context in fields, builds the auth string and
 * passes it to getAuthInfo. The worker thread in getAuthInfo posts the result map back to
 * mHandler, which then reads those fields. Calling getAuthInfo directly skips that setup, so a
 * successful authorization finds no context and only logs an error.
 */
package com.draveno.www.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.draveno.www.MainActivity;

import java.util.Map;
import java.util.UUID;

public class ALiLoginUtils extends Activity {

    private static final int SDK_AUTH_FLAG = 2;
    private Activity activity;
    private Context appContext;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object. Messages sent from the worker thread run there, which is why
     * startActivity and the toasts happen here rather than in the runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // 构造AuthResult对象
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功

                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        String authCode = authResult.getAuthCode();
                        // 上下文优先用 Activity，否则用 ApplicationContext
                        Context ctx = (ALiLoginUtils.this.activity != null) ? ALiLoginUtils.this.activity : ALiLoginUtils.this.appContext;
                        if (ctx == null) {
                            Log.e("ALiLoginUtils", "Context is null after Alipay auth success");
                            break;
                        }
                        Intent intent = new Intent(ctx, MainActivity.class);
                        // NEW_TASK lets the start succeed when ctx is the application context
                        // rather than an Activity, and CLEAR_TOP removes any activities above an
                        // existing MainActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("external_login_provider", "alipayapp");
                        // Carries the authorization code returned by authV2 under this extra key.
                        intent.putExtra("external_login_code", authCode);
                        ctx.startActivity(intent);
                        showToast(ctx, "授权成功");
                    } else {
                        // 没有授权码视为取消，否则为授权失败
                        if (TextUtils.isEmpty(authResult.getAuthCode())) {
                            showToast(ALiLoginUtils.this.appContext, "授权取消");
                        } else {
                            showToast(ALiLoginUtils.this.appContext, "授权失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void getAlipayUserData(Activity act) {
        this.activity = act;
        this.appContext = (act != null) ? act.getApplicationContext() : null;
        // A new random UUID is made on each call, so every request carries a different target_id.
        String tempUserInfo = "&target_id=" + UUID.randomUUID().toString();
        String authInfo = "apiname=com.alipay.account.auth&app_id=YOUR_ALIPAY_APP_ID&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=YOUR_ALIPAY_PID&product_id=APP_FAST_LOGIN&scope=auth_user&sign_type=RSA" + tempUserInfo + "&sign=YOUR_AUTH_INFO_SIGN";
        getAuthInfo(authInfo, act);
    }

    public void getAuthInfo(final String authInfo, Activity act) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 启动授权流程
                AuthTask authTask = new AuthTask(act);
                // authV2 blocks until the user finishes in Alipay, which is why it runs on this
                // worker thread and not on the caller's thread.
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    private void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("ALiLoginUtils", "Context is null when trying to show toast: " + text);
        }
    }

}
