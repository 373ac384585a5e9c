/*
 * Stand-in for the Alipay sign-in SDK's AuthTask. There is no Alipay app or server here: every
 * request is approved, and the result map has the SDK's shape (resultStatus, result, memo), with an
 * auth code made from the request's target_id.
 */
package com.alipay.sdk.app

import android.app.Activity

class AuthTask(private val activity: Activity?) {
    fun authV2(authInfo: String, isShowLoading: Boolean): Map<String, String> {
        val targetId = authInfo.split('&').firstOrNull { it.startsWith("target_id=") }?.substringAfter('=') ?: ""
        return mapOf(
            "resultStatus" to "9000",
            "result" to "success=true&result_code=200&auth_code=auth-$targetId&user_id=2088000000000000",
            "memo" to "",
        )
    }
}
