/*
 * Small building blocks that the signed-in screens share: a blue header bar, a coloured message
 * banner and record cards. AttendanceRecordRow turns an AttendanceRecord into the title, lines and
 * status that RecordRow lays out, and RecordRow ends each card with StatusBadge. FeedbackBanner
 * takes the same pair of success flag and message that the screens keep in state.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.data.AttendanceRecord
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandBorder
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.ui.theme.dangerBorder
import id.sch.sman1pundong.presensi.ui.theme.dangerRed
import id.sch.sman1pundong.presensi.ui.theme.dangerSoft
import id.sch.sman1pundong.presensi.ui.theme.successBorder
import id.sch.sman1pundong.presensi.ui.theme.successGreen
import id.sch.sman1pundong.presensi.ui.theme.successSoft

/**
 * The header every signed-in screen draws for itself: the user's name, a line under it, an optional
 * badge above, and the logout action.
 */
@Composable
internal fun ScreenHeader(title: String, subtitle: String, onLogout: () -> Unit, badge: (@Composable () -> Unit)? = null) {
    Surface(color = brandBlue, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // RoundedCornerShape(50) is a percentage, so the badge's white backing is
                // pill-shaped at any size.
                if (badge != null) Surface(shape = RoundedCornerShape(50), color = Color.White) { badge() }
                Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = Color.White, fontSize = 12.sp)
            }
            // The weighted column takes only the space left after this button, so a long name
            // wraps instead of pushing the button away.
            TextButton(onClick = onLogout) { Text("Keluar", color = Color.White, fontWeight = FontWeight.SemiBold) }
        }
    }
}

/** A success (green) or failure (red) message; null shows nothing. */
@Composable
internal fun FeedbackBanner(feedback: Pair<Boolean, String>?) {
    // Destructures the pair; a null feedback returns before any layout, so callers can pass their
    // state in directly.
    val (success, message) = feedback ?: return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = if (success) successSoft else dangerSoft,
        border = BorderStroke(1.dp, if (success) successBorder else dangerBorder),
    ) {
        Text(message, modifier = Modifier.padding(10.dp), color = if (success) successGreen else dangerRed, fontSize = 13.sp)
    }
}

/** One attendance record: its type and time, the distance or the notes, and the status badge. */
@Composable
internal fun AttendanceRecordRow(record: AttendanceRecord) {
    // Notes win over distance. With notes null and distanceMeters 120, the line reads "120 m dari
    // sekolah"; with both null there is no detail line.
    val detail = record.notes ?: record.distanceMeters?.let { "$it m dari sekolah" }
    // listOfNotNull drops any null entry, so the card shows between zero and two lines under the
    // type.
    RecordRow(record.type, listOfNotNull(formatTimestampWib(record.createdAt), detail), record.status)
}

/** A record's card: a bold title, the lines under it, and the status badge at the end. */
@Composable
internal fun RecordRow(title: String, lines: List<String>, status: String) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color.White, border = BorderStroke(1.dp, brandBorder)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = brandInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Each line becomes its own muted Text, in the order given.
                lines.forEach { Text(it, color = brandMuted, fontSize = 12.sp) }
            }
            StatusBadge(status)
        }
    }
}
