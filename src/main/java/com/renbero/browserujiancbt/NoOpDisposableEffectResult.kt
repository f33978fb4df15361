/*
 * Disposable effect result for effects that have nothing to undo.
 */
package com.renbero.browserujiancbt

import androidx.compose.runtime.DisposableEffectResult

@Suppress("EmptyMethod")
class NoOpDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
