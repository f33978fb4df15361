/*
 * Hides the exit dialog by clearing its shared flag and changes nothing else.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState

class DismissExitDialogAction(
    private val showExitDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showExitDialog.value = false
    }
}
