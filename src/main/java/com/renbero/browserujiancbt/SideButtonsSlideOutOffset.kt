/*
 * A function object passed as the target offset of the side menu's slide-out.
 */
package com.renbero.browserujiancbt

/**
 * The side buttons end one full width to the right, so they slide out past the screen edge.
 */
object SideButtonsSlideOutOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = fullWidth
}
