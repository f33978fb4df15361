/*
 * Helpers that launch MainActivity under Robolectric and read or drive its Compose UI through the
 * semantics tree. start builds and settles the activity. views flattens the view hierarchy so the
 * WebView and the Compose root can be found. The ViewRootForTest extensions collect texts or act
 * on the first node showing a given text. Every action ends with idle, so callers see the
 * recomposed state.
 */
package com.renbero.browserujiancbt

import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity as the launcher does and lets it settle. */
fun launch(): MainActivity = start().get()

fun start(): ActivityController<MainActivity> {
    // Animations end at once, so the endless loading spinner does not keep the looper busy.
    Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    // setup takes the activity through create, start and resume; idle then lets the composition
    // and its effects run.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Depth-first, with each parent before its children; a view that is not a group yields only
 * itself.
 */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

fun MainActivity.webView(): WebView = views(window.decorView).filterIsInstance<WebView>().first()

fun MainActivity.shadowWebView(): ShadowWebView = shadowOf(webView())

/** The Compose screen of the activity, or of the latest dialog when [dialog] is set. */
fun MainActivity.screen(dialog: Boolean = false): ViewRootForTest =
    views(if (dialog) ShadowDialog.getLatestDialog().window!!.decorView else window.decorView)
        .filterIsInstance<ViewRootForTest>().first()

fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

fun ViewRootForTest.texts(): List<String> = semanticsOwner.rootSemanticsNode.all().flatMap { it.texts() }

fun ViewRootForTest.click(text: String) {
    semanticsOwner.rootSemanticsNode.all()
        .first { text in it.texts() && SemanticsActions.OnClick in it.config }
        .config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** A finger tap on the node showing [text], for the handlers that read touches themselves. */
fun ViewRootForTest.tap(text: String) {
    // DOWN then UP at the node's centre, with the same point and time, which the tap detector
    // reads as one tap.
    val center = semanticsOwner.rootSemanticsNode.all().first { text in it.texts() }.boundsInRoot.center
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, center.x, center.y, 0))
    }
    idle()
}
