package id.sch.sman1pundong.presensi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.UserSession
import id.sch.sman1pundong.presensi.ui.AdminDashboardScreen
import id.sch.sman1pundong.presensi.ui.InAppWebViewScreen
import id.sch.sman1pundong.presensi.ui.LoginScreen
import id.sch.sman1pundong.presensi.ui.ParentDashboardScreen
import id.sch.sman1pundong.presensi.ui.StudentDashboardScreen
import id.sch.sman1pundong.presensi.ui.theme.PresensiSMAN1PundongTheme
import id.sch.sman1pundong.presensi.ui.theme.brandBg

/**
 * The saved session picks the screen; with none, or once the user logs out or the server rejects the
 * session ("UNAUTHORIZED"), the login screen shows. Links from the screens open in the in-app web view.
 */
@Composable
fun App() {
    val context = LocalContext.current
    var session by remember { mutableStateOf(PresensiApi.getSavedSession(context)?.second) }
    val logout = {
        PresensiApi.clearSession(context)
        session = null
    }
    // A link opened from a screen (title to URL) shows in the in-app web view, above that screen.
    var openLink by remember { mutableStateOf<Pair<String, String>?>(null) }
    val openUrl = { title: String, url: String -> openLink = title to url }
    PresensiSMAN1PundongTheme {
        Box(Modifier.fillMaxSize().background(brandBg).safeDrawingPadding()) {
            when (val current = session) {
                null -> LoginScreen(onLoggedIn = { session = it })
                is UserSession.Student -> StudentDashboardScreen(current.profile, onLogout = logout, onOpenUrl = openUrl)
                is UserSession.Parent -> ParentDashboardScreen(current.profile, onLogout = logout)
                is UserSession.Staff -> AdminDashboardScreen(current.profile, onLogout = logout, onOpenUrl = openUrl)
            }
            openLink?.let { (title, url) -> InAppWebViewScreen(title, url, onClose = { openLink = null }) }
        }
    }
}
