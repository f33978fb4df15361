package com.renbero.browserujiancbt

import android.webkit.JsResult

/**
 * A page's alert() call, waiting for the app's dialog to confirm its JsResult.
 */
data class JsAlertData(
    val message: String,
    val result: JsResult
)
