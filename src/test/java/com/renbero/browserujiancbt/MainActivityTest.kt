/*
 * Checks MainActivity's own guards under Robolectric. Back is refused with a warning, and split
 * screen logs out and schedules a single close. Kiosk mode pins the task, hides the bars again
 * when focus returns and logs out when the user leaves. As in the screen tests, the WebView's
 * script callback is answered by hand, so the logout can be checked both before and after.
 */
package com.renbero.browserujiancbt

import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import android.view.WindowInsets
import android.webkit.CookieManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Runs what is due, so no Compose dispatch is left queued when Robolectric resets the looper. */
    @After
    fun settle() = idle()

    @Test
    fun backIsBlockedWithAWarning() {
        val activity = launch()
        // The press goes through the dispatcher, so the activity's registered callback decides,
        // and the activity must not finish.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("⚠️ Tidak dapat keluar selama ujian berlangsung!", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun splitScreenLogsOutAndSchedulesTheCloseOnce() {
        val controller = start()
        val activity = controller.get()
        CookieManager.getInstance().setCookie(MainActivity.HOMEPAGE, "session=1")
        shadowOf(activity).setInMultiWindowMode(true)
        activity.onMultiWindowModeChanged(true, Configuration())
        // The pause and resume after the mode change could run the check again; a single toast
        // shows the exit starts only once.
        controller.pause().resume()

        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("⚠️ Mode 2 layar tidak diizinkan! Aplikasi akan keluar.", ShadowToast.getTextOfLatestToast())
        val webView = activity.shadowWebView()
        assertTrue(webView.lastEvaluatedJavascript.contains("indexedDB.deleteDatabase"))
        // Data is cleared and the page left only once the engine has run the logout script.
        assertTrue(CookieManager.getInstance().hasCookies())
        // Before the callback, the cookies and the page are untouched. After it, the cookies are
        // gone and about:blank is loaded.
        assertEquals(MainActivity.HOMEPAGE, webView.lastLoadedUrl)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertFalse(CookieManager.getInstance().hasCookies())
        assertEquals("about:blank", webView.lastLoadedUrl)
        // The close and kill are posted for 400 ms later; the test never lets them run.
        assertEquals(400L, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())
    }

    @Test
    fun kioskPinsTheTaskKeepsBarsHiddenAndLogsOutOnLeaving() {
        val controller = start()
        val activity = controller.get()
        val webView = activity.shadowWebView()
        assertTrue(activity.checkKioskStatus())

        val insetsController = activity.window.insetsController!!
        val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        insetsController.show(bars)
        assertEquals(bars, insetsController.requestedVisibleTypes and bars)
        // Bars shown by hand must be hidden again when focus returns; the mask keeps only the two
        // bar types.
        activity.onWindowFocusChanged(true)
        assertEquals(0, insetsController.requestedVisibleTypes and bars)

        controller.userLeaving()
        assertTrue(webView.lastEvaluatedJavascript.contains("localStorage.clear()"))
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals("about:blank", webView.lastLoadedUrl)

        // Destroying the activity ends kiosk mode and destroys the WebView.
        controller.pause().stop().destroy()
        assertFalse(activity.checkKioskStatus())
        assertTrue(webView.wasDestroyCalled())
    }
}
