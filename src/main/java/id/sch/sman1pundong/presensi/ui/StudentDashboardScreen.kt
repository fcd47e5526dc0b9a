package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import id.sch.sman1pundong.presensi.data.StudentProfile

/** The student's screen. */
@Composable
fun StudentDashboardScreen(profile: StudentProfile, onLogout: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(profile.name, "NIS ${profile.nis} • ${profile.className}", onLogout)
    }
}
