package com.renbero.browserujiancbt

/**
 * Returns the key unchanged and never returns null.
 */
object IdentityIntMapperTwo : (Int) -> Int {
    override fun invoke(key: Int): Int = key
}
