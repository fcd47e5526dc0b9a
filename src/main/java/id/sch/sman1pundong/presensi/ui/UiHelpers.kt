/*
 * Maps attendance status codes to badge labels and colors, and works with clock values in
 * Asia/Jakarta time. StatusBadge looks up its label and colors through styleForStatus. The minute
 * helpers turn the current Jakarta time, or an "HH:mm" string, into minutes since midnight so the
 * two can be compared as plain integers. formatTimestampWib rewrites an ISO-like timestamp into a
 * day-month-year display string with Indonesian month abbreviations.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.ui.theme.brandAmberSoft
import id.sch.sman1pundong.presensi.ui.theme.brandBg
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandBlueSoft
import id.sch.sman1pundong.presensi.ui.theme.brandBorder
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.ui.theme.dangerBorder
import id.sch.sman1pundong.presensi.ui.theme.dangerRed
import id.sch.sman1pundong.presensi.ui.theme.dangerSoft
import id.sch.sman1pundong.presensi.ui.theme.successBorder
import id.sch.sman1pundong.presensi.ui.theme.successGreen
import id.sch.sman1pundong.presensi.ui.theme.successSoft
import id.sch.sman1pundong.presensi.ui.theme.warningAmber
import id.sch.sman1pundong.presensi.ui.theme.warningBorder
import id.sch.sman1pundong.presensi.ui.theme.warningSoft
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Codes are matched case-insensitively through a root-locale uppercase. Unknown codes get muted
 * colors and a label with underscores turned into spaces, so "DINAS_LUAR" shows as "DINAS LUAR".
 */
fun styleForStatus(status: String): StatusStyle = when (status.uppercase(Locale.ROOT)) {
    "TEPAT_WAKTU" -> StatusStyle("Tepat Waktu", successSoft, successGreen, successBorder)
    "TERLAMBAT" -> StatusStyle("Terlambat", warningSoft, warningAmber, warningBorder)
    "PULANG" -> StatusStyle("Pulang", brandBlueSoft, brandBlue, Color(0xFFBFDBFE))
    "ALPA" -> StatusStyle("Alpa", dangerSoft, dangerRed, dangerBorder)
    "IZIN" -> StatusStyle("Izin", brandBlueSoft, brandBlue, Color(0xFFBFDBFE))
    "SAKIT" -> StatusStyle("Sakit", brandAmberSoft, warningAmber, warningBorder)
    else -> StatusStyle(status.replace('_', ' '), brandBg, brandMuted, brandBorder)
}

@Composable
fun StatusBadge(status: String, modifier: Modifier = Modifier) {
    val style = styleForStatus(status)
    // RoundedCornerShape(50) means 50 percent of the height, which gives fully rounded pill ends.
    Surface(shape = RoundedCornerShape(50), color = style.bg, border = BorderStroke(1.dp, style.border), modifier = modifier) {
        Text(
            style.label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = style.fg,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

fun todayWibDate(): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Setting the zone explicitly makes the date follow Jakarta time whatever the device's own
    // zone is.
    fmt.timeZone = TimeZone.getTimeZone("Asia/Jakarta")
    return fmt.format(Date())
}

fun currentWibMinutes(): Int {
    val fmt = SimpleDateFormat("HH:mm", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("Asia/Jakarta")
    val parts = fmt.format(Date()).split(":")
    // If the formatted time cannot be parsed, the hour falls back to 7. For 13:45 the result is
    // 13*60+45 = 825.
    val h = parts.getOrNull(0)?.toIntOrNull() ?: 7
    val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
    return h * 60 + m
}

fun parseHmToMinutes(hm: String): Int {
    val parts = hm.trim().split(":")
    // An unparseable hour defaults to 14, so an empty string gives 840. "08:30" gives 510, and "9"
    // gives 540 because missing minutes count as 0.
    val h = parts.getOrNull(0)?.toIntOrNull() ?: 14
    val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
    return h * 60 + m
}

fun formatTimestampWib(raw: String): String {
    val s = raw.trim()
    // A string needs at least the 16 characters of "yyyy-MM-ddTHH:mm"; shorter input is returned
    // trimmed but otherwise unchanged. The character at index 10 is skipped without being checked.
    if (s.length < 16) return s
    val datePart = s.substring(0, 10)
    val timePart = s.substring(11, 16)
    val months = mapOf(
        "01" to "Jan", "02" to "Feb", "03" to "Mar",
        "04" to "Apr", "05" to "Mei", "06" to "Jun",
        "07" to "Jul", "08" to "Agu", "09" to "Sep",
        "10" to "Okt", "11" to "Nov", "12" to "Des",
    )
    val parts = datePart.split("-")
    if (parts.size != 3) return s
    // A month code not in the map is kept as it is. The time is only labelled WIB; it is not
    // converted to another zone.
    val month = months[parts[1]] ?: parts[1]
    val day = parts[2]
    val year = parts[0]
    return "$day $month $year • $timePart WIB"
}
