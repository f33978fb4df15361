/*
 * Routes the page's alert() and confirm() calls into Compose state, so the UI can show its own
 * dialogs and resolve each stored JsResult later.
 */
package com.renbero.browserujiancbt

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState

class BrowserUjianWebChromeClient(
    private val jsConfirmDialog: MutableState<JsConfirmData?>,
    private val jsAlertDialog: MutableState<JsAlertData?>
) : WebChromeClient() {

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (message != null && result != null) {
            jsConfirmDialog.value = JsConfirmData(message, result)
        }
        // Returning true tells the WebView that the app shows the dialog itself, so the stored
        // JsResult must later be confirmed or cancelled before the page's script can continue.
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (message != null && result != null) {
            jsAlertDialog.value = JsAlertData(message, result)
        }
        return true
    }
}
