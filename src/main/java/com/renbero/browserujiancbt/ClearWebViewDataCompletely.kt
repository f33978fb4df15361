/*
 * Removes cookies, web storage, the HTTP cache including its disk files, back history, saved form
 * data and everything under the app cache directory. The cookie removal is awaited through its
 * callback, so the later steps, and the caller, run only after it has completed.
 */
package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun clearWebViewDataCompletely(webView: WebView, context: Context) {
    val cookieManager = CookieManager.getInstance()
    // Resumes once every cookie is gone, so the next request carries no session.
    suspendCoroutine { continuation ->
        cookieManager.removeAllCookies { continuation.resume(Unit) }
    }
    cookieManager.flush()
    WebStorage.getInstance().deleteAllData()
    webView.clearCache(true)
    webView.clearHistory()
    webView.clearFormData()
    context.cacheDir.deleteRecursively()
}
