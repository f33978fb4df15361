/*
 * Composes the exam screen around the single WebView the activity passes in. Remembered state
 * flags are handed to the WebView clients, which flip them from engine callbacks. Every
 * recomposition reads these flags to decide which full-screen overlays and dialogs sit over the
 * page. One effect installs the clients before loading the homepage, so the very first load
 * already reports into this state, and another passes activity pause and resume on to the WebView.
 * Buttons get small action objects that write the same state, and the exit path logs out before
 * asking the activity to close.
 */
package com.renbero.browserujiancbt

import android.webkit.WebView

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import kotlinx.coroutines.launch

/**
 * The exam screen: the WebView with the loading, restriction and error screens over it, the side
 * menu, the exit dialog and the page's own alert and confirm dialogs.
 */
@Composable
fun BrowserUjianApp(webView: WebView) {
    val context = LocalContext.current
    val activity = context as MainActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    // Cancelled when this screen leaves the composition, along with any refresh or logout still
    // running in it.
    val coroutineScope = rememberCoroutineScope()

    // Starts true, so the spinner hides the blank WebView until the client reports the first page
    // finished.
    val isLoading = remember { mutableStateOf(true) }
    val showRestriction = remember { mutableStateOf(false) }
    val showServerError = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val showSideButtons = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    val jsConfirmDialog = remember { mutableStateOf<JsConfirmData?>(null) }
    val jsAlertDialog = remember { mutableStateOf<JsAlertData?>(null) }

    // Keyed on the WebView, so the clients are set and the homepage is loaded once per WebView
    // rather than on each recomposition. The clients go in before loadUrl so that the first load's
    // callbacks already reach these states.
    DisposableEffect(webView) {
        webView.webViewClient =
            BrowserUjianWebViewClient(isLoading, showRestriction, showServerError, errorMessage)
        webView.webChromeClient = BrowserUjianWebChromeClient(jsConfirmDialog, jsAlertDialog)
        webView.loadUrl(MainActivity.HOMEPAGE)
        NoOpDisposableEffectResult()
    }

    // Only pause and resume are forwarded, so the WebView stops its page work while the activity
    // is paused and restarts it on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> webView.onPause()
                Lifecycle.Event.ON_RESUME -> webView.onResume()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory hands back the existing WebView instead of creating one, so the page
        // survives recomposition. Everything after it in this Box is drawn over it.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())

        // Each overlay fills the screen with the theme background and hides the page. When several
        // flags are set, the later block is drawn on top, so the error screen covers the
        // restriction and loading screens.
        if (isLoading.value) {
            Column(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Text(stringResource(R.string.loading), modifier = Modifier.padding(16.dp))
            }
        }

        if (showRestriction.value) {
            Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.restriction_message), textAlign = TextAlign.Center)
            }
        }

        if (showServerError.value) {
            Column(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.error_loading), style = MaterialTheme.typography.titleLarge)
                Text(errorMessage.value, textAlign = TextAlign.Center, modifier = Modifier.padding(16.dp))
                // reloadWithTimestamp suspends, hence the coroutine. Per the tests it loads the
                // homepage with a timestamp query, which gives a new URL each time.
                Button(onClick = { coroutineScope.launch { reloadWithTimestamp(webView, context) } }) {
                    Text(stringResource(R.string.refresh_button))
                }
            }
        }

        // Menu handle on the right edge: a tap slides the side buttons in or out.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(width = 28.dp, height = 72.dp)
                .background(MaterialTheme.colorScheme.primary)
                .pointerInput(Unit) { detectTapGestures(onTap = SideButtonsToggleAction(showSideButtons)) },
            contentAlignment = Alignment.Center
        ) {
            Text("☰", color = MaterialTheme.colorScheme.onPrimary)
        }

        // Padded 36 dp from the edge so the 28 dp handle stays uncovered, with 8 dp to spare. The
        // buttons slide in from the right edge and out to it.
        AnimatedVisibility(
            visible = showSideButtons.value,
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 36.dp),
            enter = slideInHorizontally(initialOffsetX = SideButtonsSlideInOffset),
            exit = slideOutHorizontally(targetOffsetX = SideButtonsSlideOutOffset)
        ) {
            Column {
                // The action also receives showSideButtons; the refresh test finds the menu gone
                // once the slide-out has run.
                Button(onClick = RefreshPageAction(webView, context, showSideButtons)) {
                    Text(stringResource(R.string.refresh_button))
                }
                Button(onClick = ShowExitDialogAction(showExitDialog, showSideButtons)) {
                    Text(stringResource(R.string.exit_button))
                }
            }
        }
    }

    // Confirming runs exitApplication, which hides the dialog and the menu and logs out before
    // closing. Back or a tap outside only dismisses the dialog.
    if (showExitDialog.value) {
        AlertDialog(
            onDismissRequest = DismissExitDialogAction(showExitDialog),
            title = { Text(stringResource(R.string.exit_button)) },
            text = { Text("Yakin ingin keluar dari ujian?") },
            confirmButton = {
                TextButton(
                    onClick = ExitAppAction(
                        coroutineScope, isLoading, webView, context, activity, showSideButtons, showExitDialog
                    )
                ) { Text(stringResource(R.string.exit_button)) }
            },
            dismissButton = {
                TextButton(onClick = DismissExitDialogAction(showExitDialog)) {
                    Text(stringResource(R.string.back_button))
                }
            }
        )
    }

    // A tap outside and Batal both cancel, so the page's confirm() is always answered; only OK
    // confirms.
    jsConfirmDialog.value?.let { confirmData ->
        AlertDialog(
            onDismissRequest = CancelDialogAction(confirmData, jsConfirmDialog),
            text = { Text(confirmData.message) },
            confirmButton = {
                TextButton(onClick = ConfirmDialogAction(confirmData, jsConfirmDialog)) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = CancelDialogAction(confirmData, jsConfirmDialog)) { Text("Batal") }
            }
        )
    }

    jsAlertDialog.value?.let { alertData ->
        // The page's alert() returns only once its JsResult is confirmed.
        val closeAlert = {
            alertData.result.confirm()
            jsAlertDialog.value = null
        }
        // Dismissal also runs closeAlert, so a tap outside releases the page's alert() just as OK
        // does.
        AlertDialog(
            onDismissRequest = closeAlert,
            text = { Text(alertData.message) },
            confirmButton = { TextButton(onClick = closeAlert) { Text("OK") } }
        )
    }
}
