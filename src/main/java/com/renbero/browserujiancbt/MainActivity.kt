package com.renbero.browserujiancbt

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {

    private lateinit var webView: WebView
    /**
     * Per activity instance, so a recreated activity may warn again.
     */
    private var hasShownKioskWarning = false
    private var isExitingDueToMultiWindow = false

    companion object {
        const val HOMEPAGE = "https://exam.school.example"
        const val ALLOWED_DOMAIN = HOMEPAGE
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. SECURITY: Prevent screenshots and screen recording
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // 2. IMMEDIATE CHECK: If launched in Split Screen mode, exit to logout immediately
        try {
            // isInMultiWindowMode needs API 24. Any failure is treated as single-window.
            if (isInMultiWindowMode) {
                exitBecauseMultiWindow()
                // Returning here skips the WebView and setContent, so webView stays uninitialised.
                // onDestroy and clearAllAppData must tolerate that.
                return
            }
        } catch (e: Exception) {
            // ignore and continue
        }

        // 3. Block back navigation
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Toast.makeText(
                    this@MainActivity,
                    "⚠️ Tidak dapat keluar selama ujian berlangsung!",
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        // 4. Hide UI immediately on startup
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // A swipe shows the bars only briefly, then they hide again on their own.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // Initialize WebView
        webView = WebView(this).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
                displayZoomControls = false
                builtInZoomControls = true
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = true
                // Every page is fetched from the network, so no exam content is served from disk
                // cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                allowFileAccess = false
                allowContentAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // API 26+ only. Removes Share and Web search from the text-selection menu, so
                    // selected text cannot be sent to another app.
                    setDisabledActionModeMenuItems(
                        WebSettings.MENU_ITEM_SHARE or
                                WebSettings.MENU_ITEM_WEB_SEARCH
                    )
                }
            }
        }

        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = Color(0xFF6200EE),
                    secondary = Color(0xFF03DAC5),
                    tertiary = Color(0xFFBB86FC)
                ),
                typography = Typography()
            ) {
                BrowserUjianApp(webView)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If we detect multi-window on resume, exit immediately
        try {
            if (isInMultiWindowMode) {
                exitBecauseMultiWindow()
                return
            }
        } catch (e: Exception) {
            // ignore
        }

        try {
            // This runs on every resume because the user can leave pinning. A SecurityException
            // means lock task is not allowed here, and the warning shows once per activity
            // instance.
            startLockTask()
        } catch (e: SecurityException) {
            if (!hasShownKioskWarning) {
                hasShownKioskWarning = true
                Toast.makeText(
                    this,
                    "⚠️ Mode Kiosk tidak didukung penuh di perangkat ini. Harap jangan keluar dari aplikasi.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isInMultiWindowMode) {
            exitBecauseMultiWindow()
        }
    }

    /**
     * Robust exit path used when multi-window (split screen) is detected.
     * - Shows Toast (on UI thread)
     * - Attempts to clear web data / logout on UI thread
     * - Tries to stop lock task if possible
     * - Waits shortly then finishAndRemoveTask() and kills the process
     */
    private fun exitBecauseMultiWindow() {
        // Multi-window can be reported by onCreate, onResume and onMultiWindowModeChanged
        // together. This flag makes only the first call show the toast and schedule the kill;
        // later calls return at once.
        if (isExitingDueToMultiWindow) return
        isExitingDueToMultiWindow = true

        runOnUiThread {
            Toast.makeText(
                this,
                "⚠️ Mode 2 layar tidak diizinkan! Aplikasi akan keluar.",
                Toast.LENGTH_LONG
            ).show()

            // Start the logout and data clearing, and attempt stopLockTask if kiosk is active
            try {
                // Run clear on UI thread (we are already on UI thread via runOnUiThread)
                forceLogoutAndClearData()
            } catch (e: Exception) {
                // swallow
            }

            // Give the system a tiny bit of time to process UI and the logout JS, then close hard
            Handler(mainLooper).postDelayed({
                // Runs 400 ms later, after the toast and logout have been dispatched on the main
                // looper.
                try {
                    if (checkKioskStatus()) {
                        try {
                            stopLockTask()
                        } catch (e: Exception) {
                            // may not be allowed on some devices/roms
                        }
                    }
                } catch (e: Exception) {
                    // ignore
                }

                // Use finishAndRemoveTask to ensure recent task removed, then kill process
                finishAndRemoveTask()
                // finishAndRemoveTask drops the task from recents. Killing the process then ends
                // it even if the finish is delayed.
                Process.killProcess(Process.myPid())
                System.exit(0)
            }, 400) // small delay to let previous operations complete (short)
        }
    }

    fun checkKioskStatus(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val lockTaskModeState = activityManager.lockTaskModeState
        // Both full lock task (LOCKED) and user screen pinning (PINNED) count as kiosk, so every
        // kiosk-gated step runs in either mode.
        return lockTaskModeState == ActivityManager.LOCK_TASK_MODE_LOCKED ||
                lockTaskModeState == ActivityManager.LOCK_TASK_MODE_PINNED
    }

    /**
     * Logout, bersihkan data, lalu keluar dari aplikasi.
     */
    fun exitApplication() {
        // Posted to the UI thread because WebView and lock-task calls must run there, so callers
        // may use any thread.
        runOnUiThread {
            try {
                forceLogoutAndClearData()
                // Beri waktu pembersihan selesai sebelum lepas kunci aplikasi
                Handler(mainLooper).postDelayed({
                    try {
                        // This needs webView. If it is uninitialised, the access throws inside
                        // clearAllAppData's own catch and the exit still goes on.
                        clearAllAppData()
                        if (checkKioskStatus()) {
                            stopLockTask()
                        }
                        // bersihkan riwayat task dan akhiri proses agar dikeluarkan dari recents
                        finishAndRemoveTask()
                        Process.killProcess(Process.myPid()) // kill process to ensure removal
                        System.exit(0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Fallback if cleanup or unpinning throws: finishAffinity closes every
                        // activity in the task before exit.
                        finishAffinity()
                        System.exit(0)
                    }
                }, 500) // 0.5 detik cukup untuk JS logout dan pembersihan cepat
            } catch (e: Exception) {
                e.printStackTrace()
                finishAffinity()
                System.exit(0)
            }
        }
    }

    private fun forceLogoutAndClearData() {
        // runOnUiThread runs the block at once when already on the UI thread. So from
        // exitBecauseMultiWindow the logout script is queued before the delayed close is posted.
        runOnUiThread {
            try {
                // The script runs inside the current page, so it reaches that origin's
                // localStorage, sessionStorage, IndexedDB and script-visible cookies.
                val logoutScript = """
                    (function() {
                        try {
                            localStorage.clear();
                            sessionStorage.clear();
                            if (window.indexedDB) {
                                const dbs = ['_pouch', '_pouch_CBT', 'cbt_session', 'cbt_data'];
                                dbs.forEach(db => {
                                    try { indexedDB.deleteDatabase(db); } catch(e) {}
                                });
                            }
                            fetch('$HOMEPAGE/logout', {
                                method: 'POST',
                                credentials: 'include',
                                mode: 'no-cors'
                            }).catch(() => {});
                            document.cookie.split(";").forEach(cookie => {
                                const eqPos = cookie.indexOf("=");
                                const name = eqPos > -1 ? cookie.substr(0, eqPos) : cookie;
                                document.cookie = name + "=;expires=Thu, 01 Jan 1970 00:00:00 GMT;path=/;domain=.${ALLOWED_DOMAIN.replace("https://", "")}";
                                document.cookie = name + "=;expires=Thu, 01 Jan 1970 00:00:00 GMT;path=/";
                            });
                            window.location.replace('$HOMEPAGE?logout=' + Date.now());
                        } catch(e) { console.error('Logout error:', e); }
                    })();
                """.trimIndent()

                // The WebView is cleared and sent to about:blank only once the script has run,
                // so its logout request still carries the session.
                webView.evaluateJavascript(logoutScript) {
                    webView.clearCache(true)
                    webView.clearHistory()
                    webView.clearFormData()
                    webView.clearSslPreferences()

                    val cookieManager = CookieManager.getInstance()
                    // flush() writes the cookie removal to disk, so a process killed soon after
                    // does not keep old cookies.
                    cookieManager.removeAllCookies(null)
                    cookieManager.flush()
                    cookieManager.removeSessionCookies(null)

                    WebStorage.getInstance().deleteAllData()
                    webView.loadUrl("about:blank")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called when the user leaves with Home or Recents. Data is cleared only in kiosk mode, so a
     * pinned session cannot be resumed logged in.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (checkKioskStatus()) {
            forceLogoutAndClearData()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a swipe showed the bars, hides them again. This
        // happens only while kiosk is active.
        if (hasFocus && checkKioskStatus()) {
            // keep system bars hidden when focus regained
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (checkKioskStatus()) {
                stopLockTask()
            }
        } catch (e: Exception) {
            // ignore potential lock task exceptions
        }
        // onCreate may return before the WebView is created (split screen launch)
        if (::webView.isInitialized) {
            webView.destroy()
        }
    }

    override fun onStop() {
        super.onStop()
        // Jika activity sedang diakhiri dalam mode kiosk, logout dan bersihkan data
        if (isFinishing && checkKioskStatus()) {
            forceLogoutAndClearData()
        }
    }

    fun clearAllAppData() {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()
            webView.clearSslPreferences()
            WebStorage.getInstance().deleteAllData()

            webView.loadUrl("about:blank")

            try {
                cacheDir.deleteRecursively()
                applicationContext.cacheDir.deleteRecursively()
                applicationContext.externalCacheDir?.deleteRecursively()
            } catch (e: Exception) { e.printStackTrace() }

            try {
                // deleteDatabase returns false when the name is absent, so listing several name
                // variants is harmless.
                deleteDatabase("webview.db")
                deleteDatabase("webviewCache.db")
                deleteDatabase("WebView.db")
            } catch (e: Exception) { e.printStackTrace() }

            try {
                getSharedPreferences("webview", Context.MODE_PRIVATE).edit().clear().apply()
            } catch (e: Exception) { e.printStackTrace() }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
