/*
 * Turns WebView load events into Compose state shared with the UI. A start sets isLoading, and a
 * finish clears it along with the restriction flag. A main-frame HTTP or network error also clears
 * it, writes errorMessage and raises showServerError. The error callbacks set mainFrameFailed,
 * which the next onPageFinished reads and resets, so an error raised during a load survives that
 * load's finish. Each finished page also gets a script that blocks selection and clipboard
 * actions, and then the cache is cleared.
 */
package com.renbero.browserujiancbt

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

class BrowserUjianWebViewClient(
    private val isLoading: MutableState<Boolean>,
    private val showRestriction: MutableState<Boolean>,
    private val showServerError: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) : WebViewClient() {

    /** Set by a main-document error and read by the onPageFinished of that same load. */
    private var mainFrameFailed = false

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request makes the safe call yield null, and toString() then passes the text
        // "null". The boolean from handleUrlLoading is returned unchanged, and true stops the
        // WebView from loading the URL itself.
        return handleUrlLoading(request?.url.toString(), ShowRestrictionAction(showRestriction))
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        // The older string-URL overload skips handleUrlLoading and keeps the default behaviour.
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * A finished load hides the loading and restriction states. The server-error state hides too,
     * unless this load's main document failed, so an earlier error screen goes away and a new one
     * stays.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        isLoading.value = false
        showRestriction.value = false
        if (!mainFrameFailed) showServerError.value = false
        // Resetting the flag here limits a failure to the finish of its own load: a failed load
        // keeps its error screen, and a successful reload after it hides that screen.
        mainFrameFailed = false

        // Block context menu, text selection, clipboard, drag and copy/paste shortcuts on the page
        view?.evaluateJavascript(
            """
            document.addEventListener('contextmenu', function(e) { e.preventDefault(); return false; });
            document.addEventListener('selectstart', function(e) { e.preventDefault(); return false; });
            document.addEventListener('copy', function(e) { e.preventDefault(); return false; });
            document.addEventListener('cut', function(e) { e.preventDefault(); return false; });
            document.addEventListener('paste', function(e) { e.preventDefault(); return false; });
            document.addEventListener('dragstart', function(e) { e.preventDefault(); return false; });
            var style = document.createElement('style');
            style.type = 'text/css';
            style.innerHTML = '* { -webkit-user-select: none !important; -moz-user-select: none !important; -ms-user-select: none !important; user-select: none !important; }';
            document.head.appendChild(style);
            document.addEventListener('keydown', function(e) {
                if (e.ctrlKey && (e.keyCode == 67 || e.keyCode == 86 || e.keyCode == 88 || e.keyCode == 65)) { e.preventDefault(); return false; }
                if (e.keyCode === 93) { e.preventDefault(); return false; }
            });
        """.trimIndent(), null
        )

        // This runs after every finished page, and true also removes the disk cache, so later
        // loads do not reuse cached files.
        view?.clearCache(true)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Set on every start, and cleared only by finish or a main-frame error.
        isLoading.value = true
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame == true) {
            isLoading.value = false
            // A missing response gives status 0 and "Unknown Error", while a 503 reply shows
            // "Status: 503" followed by its reason phrase.
            val statusCode = errorResponse?.statusCode ?: 0
            val reason = errorResponse?.reasonPhrase ?: "Unknown Error"
            errorMessage.value = "Gagal memuat halaman server.\n\nStatus: $statusCode\nPesan: $reason"
            showServerError.value = true
            mainFrameFailed = true
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Subresource failures are ignored, and only the main document's failure switches the UI
        // to the error state.
        if (request?.isForMainFrame == true) {
            isLoading.value = false
            errorMessage.value =
                "Gagal terhubung ke server.\n\nPesan: ${error?.description ?: "Koneksi bermasalah"}"
            showServerError.value = true
            mainFrameFailed = true
        }
    }
}
