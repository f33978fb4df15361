/*
 * Opens the exit dialog and hides the side buttons together, so the buttons close when the dialog
 * appears.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState

class ShowExitDialogAction(
    private val showExitDialog: MutableState<Boolean>,
    private val showSideButtons: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showExitDialog.value = true
        showSideButtons.value = false
    }
}
