/*
 * Confirms the pending JavaScript confirm, so the page's confirm() returns true, then clears the
 * dialog state.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState

class ConfirmDialogAction(
    private val confirmData: JsConfirmData,
    private val jsConfirmDialog: MutableState<JsConfirmData?>
) : () -> Unit {
    override fun invoke() {
        confirmData.result.confirm()
        jsConfirmDialog.value = null
    }
}
