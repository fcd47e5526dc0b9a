/*
 * Loads the parent summary once on entry and again on each reload press. From it the screen draws
 * the child's header, today's records, the optional chart and the history. Until the first
 * success, the header falls back to the profile passed in. A failure whose message is UNAUTHORIZED
 * ends the session through onLogout. Any other failure shows a banner while the last loaded
 * summary stays on screen.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.data.ParentSummaryData
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.StudentProfile
import id.sch.sman1pundong.presensi.data.fetchParentSummary
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import kotlinx.coroutines.launch

/**
 * The parent's screen for the child whose profile the parent session holds: today's records, the
 * history and the 30-day chart, from fetchParentSummary.
 */
@Composable
fun ParentDashboardScreen(profile: StudentProfile, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var summary by remember { mutableStateOf<ParentSummaryData?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Sets loading before launching, so the reload button stays disabled for the whole request;
    // error is cleared only by a success.
    val load = {
        loading = true
        scope.launch {
            PresensiApi.fetchParentSummary(context)
                .onSuccess {
                    summary = it
                    error = null
                }
                .onFailure { if (it.message == "UNAUTHORIZED") onLogout() else error = it.message ?: "Gagal memuat data" }
            loading = false
        }
    }
    // Keyed on Unit, so it runs on first composition only; later loads come from the reload
    // button.
    LaunchedEffect(Unit) { load() }

    // Once loaded, the server's copy of the student wins; before that, the session's profile fills
    // the header.
    val student = summary?.student ?: profile
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(student.name, "NIS ${student.nis} • ${student.className}", onLogout, badge = parentPortalBadge)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(summary?.schoolName ?: "Memuat...", modifier = Modifier.weight(1f), color = brandInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                OutlinedButton(onClick = { load() }, enabled = !loading) { Text("Muat Ulang", fontSize = 12.sp) }
            }
            error?.let { FeedbackBanner(false to it) }
            summary?.let { data ->
                Text("Presensi Hari Ini (${data.todayDate})", color = brandInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The empty message and the record list never both appear, since forEach draws
                // nothing for an empty list.
                if (data.todayRecords.isEmpty()) Text("Belum ada presensi hari ini.", color = brandMuted, fontSize = 13.sp)
                data.todayRecords.forEach { AttendanceRecordRow(it) }
                // The chart card appears only when the summary carries chart data.
                data.chart?.let { StudentAttendanceChartCard(it) }
                Text("Riwayat Presensi", color = brandInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                data.history.forEach { AttendanceRecordRow(it) }
            }
        }
    }
}
