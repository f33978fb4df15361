/*
 * Reloads the WebView's current page, hides the side buttons and shows a short toast. Like any
 * WebView call, it must run on the UI thread.
 */
package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView
import android.widget.Toast

import androidx.compose.runtime.MutableState

class RefreshPageAction(
    private val webView: WebView,
    private val context: Context,
    private val showSideButtons: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Reloads the current URL without clearing data first, unlike reloadWithTimestamp.
        webView.reload()
        showSideButtons.value = false
        Toast.makeText(context, "Halaman direfresh", Toast.LENGTH_SHORT).show()
    }
}
