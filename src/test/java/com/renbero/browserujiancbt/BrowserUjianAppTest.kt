/*
 * Exercises the exam screen under Robolectric by acting as the WebView engine. Tests call the
 * installed client's callbacks directly and idle the main looper so state changes recompose. They
 * then read the Compose semantics texts, the shadow WebView's records, toasts and dialogs.
 * Requests are built by hand with a chosen main-frame flag, and page dialogs get real JsResult
 * objects. The logout path is driven by invoking the last evaluateJavascript callback by hand, so
 * the state can be checked both before and after the script completes.
 */
package com.renbero.browserujiancbt

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJsResult
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserUjianAppTest {

    /** Runs what is due, so no Compose dispatch is left queued when Robolectric resets the looper. */
    @After
    fun settle() = idle()

    /**
     * Only the URL and the main-frame flag vary. The client uses the flag to tell a failed page
     * from a failed image or script.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A page script's JsResult, recording a confirm (Robolectric's shadow records a cancel). */
    private class PageResult {
        /**
         * Stays null until the receiver runs; after OK on a confirm or an alert it is true.
         */
        var answer: Boolean? = null
        val result = JsResult(object : JsResult.ResultReceiver {
            override fun onJsResultComplete(result: JsResult) {
                answer = result.result
            }
        })
    }

    /**
     * The client that BrowserUjianApp installed, taken from the shadow so tests can call its
     * callbacks as the engine would.
     */
    private fun MainActivity.client() = shadowWebView().webViewClient

    @Test
    fun opensTheExamLockedDown() {
        val activity = launch()
        val webView = activity.webView()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(webView.settings.javaScriptEnabled)
        assertFalse(webView.settings.allowFileAccess)
        assertTrue(activity.client() is BrowserUjianWebViewClient)
        assertTrue(shadowOf(webView).webChromeClient is BrowserUjianWebChromeClient)
        assertEquals(MainActivity.HOMEPAGE, shadowOf(webView).lastLoadedUrl)
        // No page has finished yet, so the loading overlay must still be on screen.
        assertTrue(activity.getString(R.string.loading) in activity.screen().texts())
    }

    @Test
    fun finishedPageIsLockedDownAndShownWithoutLoading() {
        val activity = launch()
        val webView = activity.webView()
        // Reporting the homepage finished must drop the overlay, run a script dealing with the
        // context menu and clear the cache.
        activity.client().onPageFinished(webView, MainActivity.HOMEPAGE)
        idle()
        assertFalse(activity.getString(R.string.loading) in activity.screen().texts())
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("contextmenu"))
        assertTrue(shadowOf(webView).wasClearCacheCalled())

        // A new page start brings the overlay back, so the overlay follows every navigation and
        // not only the first.
        activity.client().onPageStarted(webView, MainActivity.HOMEPAGE, null)
        idle()
        assertTrue(activity.getString(R.string.loading) in activity.screen().texts())
    }

    @Test
    fun linksOffTheExamSiteAreRefused() {
        val activity = launch()
        val webView = activity.webView()
        // false means the WebView loads the URL, here with the same scheme and host and a deeper
        // path. The next URL only starts with the homepage text, so its host differs and it is
        // refused.
        assertFalse(activity.client().shouldOverrideUrlLoading(webView, request("${MainActivity.HOMEPAGE}/soal/2")))
        assertTrue(activity.client().shouldOverrideUrlLoading(webView, request("${MainActivity.HOMEPAGE}.evil.example/")))
        idle()
        assertTrue(activity.getString(R.string.restriction_message) in activity.screen().texts())
        assertTrue(activity.client().shouldOverrideUrlLoading(webView, request("http://exam.school.example/")))
    }

    @Test
    fun mainFrameServerErrorsShowTheErrorScreenWithReload() {
        val activity = launch()
        val webView = activity.webView()
        // A 404 on a subresource, marked as not main frame, must leave the page without the error
        // screen.
        activity.client().onReceivedHttpError(
            webView, request("${MainActivity.HOMEPAGE}/logo.png", mainFrame = false),
            WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null)
        )
        idle()
        assertFalse(activity.getString(R.string.error_loading) in activity.screen().texts())

        activity.client().onReceivedHttpError(
            webView, request(MainActivity.HOMEPAGE), WebResourceResponse("text/html", "utf-8", 503, "Busy", null, null)
        )
        // The engine still reports the failed load as finished; the error screen stays.
        activity.client().onPageFinished(webView, MainActivity.HOMEPAGE)
        idle()
        val texts = activity.screen().texts()
        assertTrue(activity.getString(R.string.error_loading) in texts)
        // The message is assembled from the response's status code and reason phrase.
        assertTrue("Gagal memuat halaman server.\n\nStatus: 503\nPesan: Busy" in texts)
        assertFalse(activity.getString(R.string.loading) in texts)

        // Refresh loads the homepage with a timestamp query; once that URL reports finished, the
        // error screen is gone.
        activity.screen().click(activity.getString(R.string.refresh_button))
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://cbt.school.example?timestamp="))
        activity.client().onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        idle()
        assertFalse(activity.getString(R.string.error_loading) in activity.screen().texts())
    }

    @Test
    fun sideMenuSlidesInAndRefreshes() {
        val activity = launch()
        val refresh = activity.getString(R.string.refresh_button)
        // tap rather than click, because the handle reads raw touches through pointerInput and has
        // no click action.
        activity.screen().tap("☰")
        assertTrue(refresh in activity.screen().texts())

        activity.screen().click(refresh)
        assertEquals(1, activity.shadowWebView().reloadInvocations)
        assertEquals("Halaman direfresh", ShadowToast.getTextOfLatestToast())
        // The extra 100 ms lets the slide-out animation end, so the buttons leave the tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(refresh in activity.screen().texts())
    }

    @Test
    fun exitDialogCancelsOrLogsOutAndExits() {
        val activity = launch()
        val exit = activity.getString(R.string.exit_button)
        activity.screen().tap("☰")
        activity.screen().click(exit)
        // Back only closes the dialog. A session cookie is then set so the test can follow the
        // order of the logout steps.
        activity.screen(dialog = true).click(activity.getString(R.string.back_button))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        CookieManager.getInstance().setCookie(MainActivity.HOMEPAGE, "session=1")
        activity.screen().tap("☰")
        activity.screen().click(exit)
        activity.screen(dialog = true).click(exit)
        val webView = activity.shadowWebView()
        // The logout request goes out with the session; data is cleared once the engine has run it.
        assertTrue(webView.lastEvaluatedJavascript.startsWith("(function() {fetch('https://cbt.school.example/logout'"))
        assertTrue(CookieManager.getInstance().hasCookies())
        // Invoking the saved callback is what the engine does when the logout script ends. Only
        // after that are the cookies removed and the storage scripts run.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        idle()
        assertFalse(CookieManager.getInstance().hasCookies())
        assertTrue(webView.lastEvaluatedJavascript.contains("indexedDB.deleteDatabase"))
        // MainActivity.exitApplication has posted the close for 500 ms later (frames since then have
        // moved the clock a little); the test never lets it run.
        assertTrue(shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() in 400..500)
        // The posted close never runs, so the activity is still open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun pageAlertAndConfirmAreAnsweredByTheAppsDialogs() {
        val activity = launch()
        val webView = activity.webView()
        val chrome = shadowOf(webView).webChromeClient

        val confirm = PageResult()
        // idle lets the state change recompose, so the dialog window exists before screen(dialog =
        // true) looks it up.
        chrome.onJsConfirm(webView, MainActivity.HOMEPAGE, "Kumpulkan jawaban?", confirm.result)
        idle()
        activity.screen(dialog = true).apply { assertTrue("Kumpulkan jawaban?" in texts()) }.click("OK")
        assertEquals(true, confirm.answer)

        val cancel = PageResult()
        chrome.onJsConfirm(webView, MainActivity.HOMEPAGE, "Hapus?", cancel.result)
        idle()
        activity.screen(dialog = true).click("Batal")
        // The cancel is read from the shadow, because PageResult's receiver does not record it
        // here.
        assertTrue(Shadow.extract<ShadowJsResult>(cancel.result).wasCancelled())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val alert = PageResult()
        chrome.onJsAlert(webView, MainActivity.HOMEPAGE, "Waktu habis", alert.result)
        idle()
        activity.screen(dialog = true).apply { assertTrue("Waktu habis" in texts()) }.click("OK")
        // Confirming the alert's JsResult is what lets the page's alert() call return.
        assertEquals(true, alert.answer)
    }

    @Test
    fun webViewFollowsTheActivityLifecycle() {
        val controller = start()
        val webView = controller.get().shadowWebView()
        // start() resumed the activity and the observer passed that on to the WebView. Pausing
        // through the controller must reach the WebView too.
        assertTrue(webView.wasOnResumeCalled())
        assertFalse(webView.wasOnPauseCalled())
        controller.pause()
        assertTrue(webView.wasOnPauseCalled())
    }
}
