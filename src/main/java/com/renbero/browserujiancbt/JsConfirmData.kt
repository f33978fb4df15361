package com.renbero.browserujiancbt

import android.webkit.JsResult

/**
 * A page's confirm() call, waiting for the app's dialog to answer its JsResult.
 */
data class JsConfirmData(
    val message: String,
    val result: JsResult
)
