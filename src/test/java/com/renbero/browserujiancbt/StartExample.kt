/*
 * Launches the app once under Robolectric and prints the visible texts and the last URL given to
 * the WebView. It then draws the decor view into a bitmap and writes it as a PNG.
 */
package com.renbero.browserujiancbt

import android.graphics.Bitmap
import android.graphics.Canvas

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: plays the launcher's part under Robolectric, which stands in for the device and the
 * WebView engine, so no page is fetched. Prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        val activity = launch()
        println("Screen shows: " + activity.screen().texts())
        println("WebView loaded: " + activity.shadowWebView().lastLoadedUrl)
        val decor = activity.window.decorView
        // Native graphics mode lets draw put real pixels into this bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Fails if target does not exist in the working directory; PNG ignores the quality value.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
