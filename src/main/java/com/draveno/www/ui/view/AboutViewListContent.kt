/*
 * Builds the About screen's lazy list as five keyed items: a brand header, an update-check card,
 * and three cards that open web pages through the UriHandler. The update card shares two
 * MutableStates with its caller. checkingState blocks overlapping checks and switches the card's
 * subtitle to a loading text. planState receives the plan when an update is available. Each check
 * runs in the supplied coroutine scope, and its result either stores that plan or shows a short
 * toast.
 */
package com.draveno.www.ui.view

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import com.draveno.www.R
import com.draveno.www.ui.util.AppVersion
import com.draveno.www.update.UpdateCheckResult
import com.draveno.www.update.UpdateChecker
import com.draveno.www.update.UpdatePlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 关于页面内容列表：
 * - 品牌信息；
 * - 检查更新卡片（带加载态）；
 * - 开源声明；
 * - 服务条款；
 * - 隐私协议。
 *
 * @param checkingState 是否正在检查更新的状态
 * @param coroutineScope 协程作用域
 * @param context 用于检查更新和弹出提示的上下文
 * @param planState 本次更新计划的状态
 * @param uriHandler Uri 打开处理器
 */
internal class AboutViewListContent(
    private val checkingState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val planState: MutableState<UpdatePlan?>,
    private val uriHandler: UriHandler
) : (LazyListScope) -> Unit {

    override fun invoke(lazyListScope: LazyListScope) {
        // 基础信息表头：品牌Icon/标识等
        lazyListScope.item(key = "brand") {
            AboutViewBasicInfoHeader()
        }

        // 检查更新：检查进行中时忽略重复点击
        lazyListScope.item(key = "update") {
            // checkingState.value is read inside this item's composable content, so Compose
            // recomposes the item when the flag flips, and the subtitle changes between the
            // loading text and the version text.
            val titleText = stringResource(R.string.check_update)
            val subtitleText = if (checkingState.value) {
                stringResource(R.string.checking_update)
            } else {
                // The version subtitle is the version label, a single space, then the string from
                // AppVersion.Short().
                stringResource(R.string.version) + " " + AppVersion.Short()
            }
            // The click handler sets checkingState to true synchronously, before launching the
            // coroutine, so a second tap made before the check starts already sees the flag and
            // returns early.
            AboutInfoCard(
                title = titleText,
                subtitle = subtitleText,
                iconResId = R.drawable.info,
                iconTint = Color(0xFF4D73E6),
                iconBackground = Color(0xFFEFF4FF),
                onClick = {
                    if (checkingState.value) return@AboutInfoCard
                    checkingState.value = true
                    coroutineScope.launch {
                        // The finally block resets the flag even if the check throws or the
                        // coroutine is cancelled, so the card cannot stay in its loading state and
                        // later clicks are accepted again; an exception still propagates to the
                        // scope.
                        try {
                            // The checker receives the application context, while the toasts below
                            // are built from the context passed to this class.
                            when (val result = UpdateChecker.check(context.applicationContext)) {
                                is UpdateCheckResult.Available -> {
                                    // An available update only stores the plan; no toast is shown,
                                    // and nothing in this class clears planState afterwards.
                                    planState.value = result.plan
                                }
                                is UpdateCheckResult.UpToDate -> {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.already_latest_version),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                is UpdateCheckResult.Failed -> {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.update_check_failed),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } finally {
                            checkingState.value = false
                        }
                    }
                }
            )
        }

        // 开源声明
        lazyListScope.item(key = "licenses") {
            // The three link cards differ only in their text, icon, colours and target page, and a
            // click just passes the address to uriHandler.openUri without touching either shared
            // state.
            AboutInfoCard(
                title = stringResource(R.string.acknowledgements),
                subtitle = stringResource(R.string.about_subtitle_identity_network),
                iconResId = R.drawable.wangye,
                iconTint = Color(0xFF0A825D),
                iconBackground = Color(0xFFEFFEEC),
                onClick = { uriHandler.openUri("https://www.aboutapp.example") }
            )
        }

        // 服务条款
        lazyListScope.item(key = "terms") {
            AboutInfoCard(
                title = stringResource(R.string.terms_of_service),
                subtitle = stringResource(R.string.about_view_terms_subtitle),
                iconResId = R.drawable.about_terms,
                iconTint = Color(0xFF4B70CC),
                iconBackground = Color(0xFFF0F5FF),
                onClick = { uriHandler.openUri("https://www.aboutapp.example/protocoluser.html") }
            )
        }

        // 隐私协议
        lazyListScope.item(key = "privacy") {
            AboutInfoCard(
                title = stringResource(R.string.privacy_policy),
                subtitle = stringResource(R.string.about_view_privacy_subtitle),
                iconResId = R.drawable.about_privacy,
                iconTint = Color(0xFFB36B00),
                iconBackground = Color(0xFFFFF3D8),
                onClick = { uriHandler.openUri("https://www.aboutapp.example/privacy.html") }
            )
        }
    }
}
