/*
 * State and actions of the account switcher: adding a profile (with an interactive login, or
 * followed by a WeChat or Alipay sign-in), switching to another profile, the error dialog and the
 * header menu.
 */
package com.draveno.www.ui.viewModel

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.draveno.www.MainActivity
import com.draveno.www.alipay.ALiLoginUtils
import com.draveno.www.http.BaseResult
import com.draveno.www.http.Constants
import com.draveno.www.http.HttpCallBack
import com.draveno.www.http.ResultHandler
import com.draveno.www.http.UserLogin
import com.draveno.www.ui.model.IpnLocal
import com.draveno.www.ui.view.ErrorDialogType
import com.draveno.www.ui.util.set
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserSwitcherViewModel : IpnViewModel() {
    val errorDialog = MutableStateFlow<ErrorDialogType?>(null)
    val showHeaderMenu = MutableStateFlow(false)

    /** Adds an empty profile; with newLogin, the engine is started and an interactive login begins. */
    fun addProfile(newLogin: Boolean = true, onResult: (Result<Any?>) -> Unit) {
        client.addProfile { result ->
            if (result.isFailure || !newLogin) onResult(result) else client.start(LoginStartCallback(this, onResult, client))
        }
    }

    /** Stops the VPN, switches to the profile and starts the VPN again. */
    fun switchProfile(user: IpnLocal.LoginProfile, onResult: (Result<Any?>) -> Unit) {
        client.editPrefs(
            mapOf("WantRunning" to false, "WantRunningSet" to true),
            SwitchProfileResultHandler({ client.switchProfile(user, SwitchProfileVpnStartHandler(this, onResult)) }, this),
        )
    }

    fun canStartWechatLogin(activity: Activity?): Boolean = activity != null && !activity.isFinishing

    fun canStartAlipayLogin(activity: Activity?): Boolean = activity != null && !activity.isFinishing

    fun alipayLoginAction(activity: Activity?) {
        ALiLoginUtils().getAlipayUserData(activity)
    }

    /** Asks the login server for a WeChat login code and hands it to the external sign-in screen. */
    fun wechatLoginAction(activity: Activity?) {
        val url = System.getProperty("draveno.wechatLoginURL") ?: Constants.BASE
        Retrofit.Builder()
            .baseUrl(HttpUrl.get(url).resolve("/")!!)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(UserLogin::class.java)
            .wechatLogin(url)
            .enqueue(
                HttpCallBack(
                    object : ResultHandler.OnHandleListener<BaseResult> {
                        override fun onSuccess(result: BaseResult) {
                            val context = activity ?: return
                            context.startActivity(
                                Intent(context, MainActivity::class.java)
                                    .putExtra("external_login_provider", "wechatapp")
                                    .putExtra("external_login_code", result.data),
                            )
                        }

                        override fun onError(code: String, msg: String?) {
                            ShowLoginToastAction(activity, msg ?: code).invoke()
                        }

                        override fun onNetError() {
                            errorDialog.set(ErrorDialogType.ADD_PROFILE_FAILED)
                        }
                    },
                    HttpCallBack.OnFailureListener { errorDialog.set(ErrorDialogType.ADD_PROFILE_FAILED) },
                ),
            )
    }
}
