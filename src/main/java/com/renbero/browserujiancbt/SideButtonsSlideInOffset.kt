/*
 * A function object passed as the initial offset of the side menu's slide-in.
 */
package com.renbero.browserujiancbt

/**
 * The side buttons start one full width to the right, so they slide in from the screen edge.
 */
object SideButtonsSlideInOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = fullWidth
}
