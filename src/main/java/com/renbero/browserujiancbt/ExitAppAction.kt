/*
 * Bundles the coroutine scope, WebView, context, activity and three state holders so that
 * exitApplication can be passed as a no-argument callback. Invoking it forwards them in
 * constructor order.
 */
package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class ExitAppAction(
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val webView: WebView,
    private val context: Context,
    private val activity: MainActivity,
    private val showSideButtons: MutableState<Boolean>,
    private val showExitDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        exitApplication(
            coroutineScope,
            isLoading,
            webView,
            context,
            activity,
            showSideButtons,
            showExitDialog
        )
    }
}
