/*
 * Shows a web page full-screen under a top bar with back, title, reload and open-in-browser
 * actions. The given url is first resolved through fetchPortalSsoUrl in a coroutine, and a spinner
 * fills the body until that returns. Once target is set, the WebView is created with it. The
 * created WebView is kept in state so that the system back handler, the bar's back button and
 * reload all act on the same instance. The browser dialog opens the original url, not the resolved
 * target.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.fetchPortalSsoUrl
import id.sch.sman1pundong.presensi.ui.theme.brandInk

/**
 * A page inside the app: portal links first get the SSO wrapper (fetchPortalSsoUrl), then load in a
 * WebView. Back goes back in the page's history, else closes the screen; opening in the browser asks
 * first.
 */
@Composable
fun InAppWebViewScreen(title: String, url: String, onClose: () -> Unit) {
    val context = LocalContext.current
    // Keyed on url, so a new url resets target to null and brings the spinner back until the
    // effect below resolves it.
    var target by remember(url) { mutableStateOf<String?>(null) }
    // Stays null until the AndroidView factory runs; until then back closes the screen and reload
    // does nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }
    var confirmBrowser by remember { mutableStateOf(false) }
    // Restarts whenever url changes; the coroutine is cancelled if the screen leaves composition
    // before the fetch returns.
    LaunchedEffect(url) { target = PresensiApi.fetchPortalSsoUrl(url, context) }
    // Shared by the system back gesture and the bar's back button, so both walk the page history
    // first: after following two in-page links, back twice returns to the first page and a third
    // back calls onClose.
    val back = {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else onClose()
    }
    BackHandler(onBack = back)

    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = back, content = backIcon)
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = brandInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                IconButton(onClick = { webView?.reload() }, content = refreshIcon)
                IconButton(onClick = { confirmBrowser = true }, content = openInBrowserIcon)
            }
            val loadUrl = target
            if (loadUrl == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                // The factory runs once, when this view enters composition, so the page loads only
                // the target present at that moment; later recompositions do not reload it.
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            // A plain WebViewClient keeps followed links loading inside this
                            // WebView instead of handing them to another app.
                            webViewClient = WebViewClient()
                            loadUrl(loadUrl)
                            webView = this
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
    // Opening externally takes two steps: the bar button only raises this dialog, and the intent
    // is sent only on confirm.
    if (confirmBrowser) {
        AlertDialog(
            onDismissRequest = { confirmBrowser = false },
            title = { Text("Buka di browser?") },
            text = { Text(url) },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmBrowser = false
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    },
                    content = confirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { confirmBrowser = false }, content = cancelLabel) },
        )
    }
}
