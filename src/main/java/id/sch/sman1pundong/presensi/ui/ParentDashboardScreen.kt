package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import id.sch.sman1pundong.presensi.data.StudentProfile

/** The parent's screen, for the child whose profile the parent session holds. */
@Composable
fun ParentDashboardScreen(profile: StudentProfile, onLogout: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(profile.name, "NIS ${profile.nis} • ${profile.className}", onLogout, badge = parentPortalBadge)
    }
}
