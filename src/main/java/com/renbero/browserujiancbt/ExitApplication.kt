/*
 * Hides the exit dialog and the side menu and raises the loading overlay at once. A coroutine then
 * awaits logoutWebView and only after it returns calls the activity's exitApplication, so the
 * close never comes before the logout.
 */
package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun exitApplication(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    webView: WebView,
    context: Context,
    activity: MainActivity,
    showSideButtons: MutableState<Boolean>,
    showExitDialog: MutableState<Boolean>
) {
    showExitDialog.value = false
    showSideButtons.value = false
    isLoading.value = true
    coroutineScope.launch {
        logoutWebView(webView, context)
        activity.exitApplication()
    }
}
