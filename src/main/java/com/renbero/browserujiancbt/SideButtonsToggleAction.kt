/*
 * Flips side-button visibility on each call and ignores the tap Offset, so the tap position does
 * not matter.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class SideButtonsToggleAction(
    private val showSideButtons: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showSideButtons.value = !showSideButtons.value
    }
}
