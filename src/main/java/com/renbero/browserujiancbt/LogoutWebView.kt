package com.renbero.browserujiancbt

import android.content.Context
import android.webkit.WebView

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun logoutWebView(webView: WebView, context: Context) {
    // Posted to the WebView's thread. Resumes once the logout script has run.
    suspendCoroutine { continuation ->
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
            // Runs in the current page. With no-cors the response is opaque, and catch ignores
            // network failures.
            webView.evaluateJavascript(js) { continuation.resume(Unit) }
        }
    }
    // Stored data is cleared after the logout script has run, so its request still carries the
    // session.
    clearWebViewDataCompletely(webView, context)
}
