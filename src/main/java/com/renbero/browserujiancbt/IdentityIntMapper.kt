package com.renbero.browserujiancbt

/**
 * Returns the key unchanged and never returns null.
 */
object IdentityIntMapper : (Int) -> Int {
    override fun invoke(key: Int): Int = key
}
