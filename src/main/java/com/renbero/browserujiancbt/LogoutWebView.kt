package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView

suspend fun logoutWebView(webView: WebView, context: Context) {
    // Stored data is cleared before the logout script is queued.
    clearWebViewDataCompletely(webView, context)
    // Posted to the WebView's thread.
    webView.post {
        // Ask the server to end the session and wipe the page's web storage
        val js = "(function() {" +
            "fetch('https://cbt.school.example/logout', {" +
            "  method: 'POST'," +
            "  credentials: 'include'," +
            "  mode: 'no-cors'" +
            "}).catch(() => {});" +
            "localStorage.clear();" +
            "sessionStorage.clear();" +
            "})()"
        // Runs in the current page. With no-cors the response is opaque, and catch ignores network
        // failures.
        webView.loadUrl("javascript:$js")
    }
}
