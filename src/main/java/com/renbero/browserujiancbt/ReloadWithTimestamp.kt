/*
 * Clears stored WebView data, then loads a fixed URL with the current epoch milliseconds as a
 * query value, so that each request URL differs.
 */
package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView

suspend fun reloadWithTimestamp(webView: WebView, context: Context) {
    clearWebViewDataCompletely(webView, context)
    webView.loadUrl("https://cbt.school.example?timestamp=${System.currentTimeMillis()}")
}
