/*
 * Cancels the pending JavaScript confirm, so the page's confirm() returns false, then clears the
 * dialog state.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState

class CancelDialogAction(
    private val confirmData: JsConfirmData,
    private val jsConfirmDialog: MutableState<JsConfirmData?>
) : () -> Unit {
    override fun invoke() {
        confirmData.result.cancel()
        jsConfirmDialog.value = null
    }
}
