/*
 * Raises the restriction flag; it is passed to handleUrlLoading as its callback.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.MutableState

class ShowRestrictionAction(
    private val showRestriction: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRestriction.value = true
    }
}
