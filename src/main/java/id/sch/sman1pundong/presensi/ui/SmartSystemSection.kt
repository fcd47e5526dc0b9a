/*
 * Renders the school's Smart System panel in Compose: a short list of ticker items, a staff
 * shortcut card, a gate-pass request form with the user's history, and a list of service links.
 * The caller controls which cards appear through the nullable overview, role, showIzinForm and
 * gatePasses parameters. Every link goes through onOpenUrl when one is supplied and otherwise
 * opens as an ACTION_VIEW intent. Service URLs are first made absolute and, for the
 * student-specific pages, given the student's NIS by resolveServiceUrl. Form state lives in
 * remembered Compose state inside SmartSystemSection and is updated from the callbacks passed to
 * submitGatePass.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apartment
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.MeetingRoom
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.data.SatudataOverview
import id.sch.sman1pundong.presensi.data.SatudataServiceItem
import id.sch.sman1pundong.presensi.data.StudentGatePassItem
import id.sch.sman1pundong.presensi.ui.theme.brandAmber
import id.sch.sman1pundong.presensi.ui.theme.brandBg
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandBlueSoft
import id.sch.sman1pundong.presensi.ui.theme.brandBorder
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.ui.theme.dangerBorder
import id.sch.sman1pundong.presensi.ui.theme.dangerRed
import id.sch.sman1pundong.presensi.ui.theme.dangerSoft
import id.sch.sman1pundong.presensi.ui.theme.successBorder
import id.sch.sman1pundong.presensi.ui.theme.successGreen
import id.sch.sman1pundong.presensi.ui.theme.successSoft
import kotlinx.coroutines.launch

/**
 * Maps a free-form icon name to a Material icon by case-insensitive substring match; the first
 * matching branch wins, so order matters: a name holding both "calendar" and "tool" gets
 * CalendarMonth, and "box-arrow-in" gets MeetingRoom. Any name matching no branch, including an
 * empty one, falls back to Apps.
 */
private fun iconForService(iconName: String): ImageVector {
    val lower = iconName.lowercase()
    return when {
        lower.contains("calendar") -> Icons.Rounded.CalendarMonth
        lower.contains("building") -> Icons.Rounded.Apartment
        lower.contains("tool") -> Icons.Rounded.Build
        lower.contains("door") || lower.contains("box-arrow") -> Icons.Rounded.MeetingRoom
        lower.contains("vcard") || lower.contains("people") -> Icons.Rounded.Badge
        lower.contains("camera") || lower.contains("image") -> Icons.Rounded.PhotoCamera
        lower.contains("tv") -> Icons.Rounded.Tv
        lower.contains("geo") -> Icons.Rounded.LocationOn
        lower.contains("phone") -> Icons.Rounded.Smartphone
        lower.contains("news") || lower.contains("journal") || lower.contains("patch") -> Icons.Rounded.Article
        else -> Icons.Rounded.Apps
    }
}

internal fun resolveServiceUrl(rawUrl: String, studentNis: String?): String {
    var url = rawUrl.trim()
    // Only a leading slash counts as relative; a path such as "kartu-pelajar" without it is
    // returned unchanged, apart from a possible NIS parameter.
    if (url.startsWith("/")) {
        url = "https://smart.example$url"
    }
    // The NIS is appended only when it is non-blank and the URL contains one of the three student
    // page paths; a null or blank NIS leaves every URL untouched.
    if (!studentNis.isNullOrBlank() && (url.contains("/kartu-pelajar") || url.contains("/pas-foto") || url.contains("/izin-siswa"))) {
        val delimiter = if (url.contains("?")) "&" else "?"
        // Any existing "nis=" substring anywhere in the URL suppresses the append, so a URL is
        // never given a second nis parameter; the value is percent-encoded with Uri.encode.
        if (!url.contains("nis=")) {
            url = "$url${delimiter}nis=${Uri.encode(studentNis)}"
        }
    }
    return url
}

/**
 * Builds the whole section in one Column. Each card depends on its own input: tickers on
 * overview.tickers being non-empty, the staff card on a non-blank role, and the form on
 * showIzinForm. The service card is always shown. onRefresh, onSubmitted and the form state are
 * handed to submitGatePass when the form is sent.
 */
@Composable
fun SmartSystemSection(
    overview: SatudataOverview?,
    studentNis: String? = null,
    role: String? = null,
    showIzinForm: Boolean = false,
    gatePasses: List<StudentGatePassItem> = emptyList(),
    onRefresh: (() -> Unit)? = null,
    onOpenUrl: ((String, String) -> Unit)? = null,
    onSubmitted: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // "Semua" is the sentinel for no category filter. The selection is remembered across
    // recompositions and is not reset if a later overview no longer has that category.
    var selectedCategory by remember { mutableStateOf("Semua") }
    // Gate pass type codes are "KELUAR" and "MASUK"; the form starts on "KELUAR".
    var selectedType by remember { mutableStateOf("KELUAR") }
    var destination by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // Set before launching the submission and cleared only by the last callback given to
    // submitGatePass; while true, the submit button is disabled, which blocks a second submission.
    var submitting by remember { mutableStateOf(false) }
    // First value is the success flag and picks the green or red styling; second is the message
    // shown. Null hides the banner.
    var feedbackMsg by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    // Removes entries whose lowercased URL ends in "/login", "/presensi" or the bare site root
    // (with or without a trailing slash). A null overview yields an empty list.
    val services = overview?.services.orEmpty()
        .filter { item ->
            val url = item.url.lowercase()
            !url.endsWith("/login") &&
                !url.endsWith("/presensi") &&
                !url.endsWith("smart.example/") &&
                !url.endsWith("smart.example")
        }
    // Categories are taken from the unfiltered service list, deduplicated in first-seen order,
    // with blanks dropped. A category whose only services were removed above still gets a chip and
    // then shows the empty-list text.
    val categories = listOf("Semua") + overview?.services.orEmpty().map { it.category }.distinct().filter { it.isNotBlank() }
    // Recomputed on every recomposition from the current selection; "Semua" passes every remaining
    // service.
    val filteredServices = services.filter { selectedCategory == "Semua" || it.category == selectedCategory }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Live Tickers
        val tickers = overview?.tickers
        // Null or empty ticker lists skip the whole banner rather than drawing an empty box.
        if (!tickers.isNullOrEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = brandBlueSoft,
                border = BorderStroke(1.dp, Color(0xFFD5E4F7))
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = brandAmber
                    ) {
                        tickerBadgeLabel()
                    }
                    // At most the first three tickers are listed, each clipped to two lines.
                    tickers.take(3).forEach { ticker ->
                        Text(
                            text = "• ${ticker.title} (${ticker.dateInfo})",
                            color = brandInk,
                            fontSize = 12.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        // Quick SSO Panel for Staff
        if (!role.isNullOrBlank()) {
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, brandBorder)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "AKSES CEPAT PETUGAS (SSO)",
                                color = brandBlue,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                "Portal Admin & Panduan SOP",
                                color = brandInk,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Surface(
                            shape = RoundedCornerShape(50),
                            color = successSoft
                        ) {
                            ssoBadgeLabel()
                        }
                    }

                    // Dynamic Staff Menu items
                    val staffMenuItems = mutableListOf<Pair<String, String>>()
                    // The four shared shortcuts are relative paths; the click handler below
                    // prefixes the site origin to each.
                    staffMenuItems.add("Portal Admin CMS" to "/portal-admin/")
                    staffMenuItems.add("Panduan SOP" to "/portal-admin/?view=guide")
                    staffMenuItems.add("Izin Siswa" to "/portal-admin/portal/studentgatepass/")
                    staffMenuItems.add("Ruang & Alat" to "/portal-admin/portal/facilityreservation/")
                    // Exact, case-sensitive match: only role "superadmin" adds the two extra
                    // entries, giving six items instead of four.
                    if (role == "superadmin") {
                        staffMenuItems.add("Banner Carousel" to "/portal-admin/portal/announcementbanner/")
                        staffMenuItems.add("Pengguna & Grup" to "/portal-admin/auth/")
                    }

                    // Split staff menu items in groups of 2 for grid
                    val chunked = staffMenuItems.chunked(2)
                    // Items are laid out two per row via chunked(2); with four or six items every
                    // row holds a pair.
                    chunked.forEach { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowItems.forEach { (title, path) ->
                                OutlinedButton(
                                    onClick = {
                                        val absoluteUrl = "https://smart.example$path"
                                        if (onOpenUrl != null) {
                                            onOpenUrl(title, absoluteUrl)
                                        } else {
                                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(absoluteUrl)))
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(10.dp),
                                    border = BorderStroke(1.dp, brandBorder),
                                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
                                ) {
                                    Text(
                                        title,
                                        color = brandInk,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                            // A lone item in the last row gets an equal-weight spacer so it keeps
                            // half the width instead of stretching across the card.
                            if (rowItems.size == 1) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }

        // Gate Pass Form
        if (showIzinForm) {
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, brandBorder)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            "Ajukan Surat Izin (Gate Pass Satu Data)",
                            color = brandInk,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            "Terhubung SSO • Pemohon & Guru Piket tercatat otomatis di sistem",
                            color = brandMuted,
                            fontSize = 11.sp
                        )
                    }

                    // Destructures the pair into the success flag and text; nothing is drawn while
                    // the message is null.
                    feedbackMsg?.let { (success, msg) ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = if (success) successSoft else dangerSoft,
                            border = BorderStroke(1.dp, if (success) successBorder else dangerBorder)
                        ) {
                            Text(
                                text = msg,
                                modifier = Modifier.padding(10.dp),
                                color = if (success) successGreen else dangerRed,
                                fontSize = 12.sp
                            )
                        }
                    }

                    // Select Jenis
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each pair is the type code stored in selectedType and the label shown;
                        // the selected option is shown with the blue fill and border.
                        listOf("KELUAR" to "Izin Keluar", "MASUK" to "Izin Terlambat").forEach { (type, label) ->
                            val selected = selectedType == type
                            OutlinedButton(
                                onClick = { selectedType = type },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    containerColor = if (selected) brandBlueSoft else Color.White,
                                    contentColor = if (selected) brandBlue else brandInk
                                ),
                                border = BorderStroke(1.dp, if (selected) brandBlue else brandBorder)
                            ) {
                                Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }

                    // Destination & Reason
                    OutlinedTextField(
                        value = destination,
                        onValueChange = { destination = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { destinationFieldLabel() },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { reasonFieldLabel() },
                        singleLine = true
                    )

                    // Submit Button
                    Button(
                        onClick = {
                            if (reason.isBlank()) {
                                // Only the reason is required; a blank or whitespace-only reason
                                // stops here with an error banner, while destination may stay
                                // empty.
                                feedbackMsg = false to "Alasan izin wajib diisi."
                                return@Button
                            }
                            submitting = true
                            scope.launch {
                                // The feedback callback stores the result and clears both text
                                // fields only on success, so a failed attempt keeps the user's
                                // input. The trailing lambda re-enables the button. The selected
                                // type, reason and destination are read at click time.
                                submitGatePass(context, selectedType, reason, destination, onRefresh, { success, msg -> feedbackMsg = success to msg; if (success) { reason = ""; destination = "" } }, onSubmitted) { submitting = false }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting,
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        // The label follows the submitting flag, so it reads "Mengirim..." for
                        // exactly as long as the button is disabled.
                        Text(if (submitting) "Mengirim..." else "Kirim Pengajuan Surat Izin")
                    }

                    // Existing Passes
                    if (gatePasses.isNotEmpty()) {
                        HorizontalDivider(color = brandBorder)
                        Text(
                            "Riwayat Surat Izin Anda",
                            color = brandInk,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The history shows at most the first five passes in list order, so any
                        // sorting must be done by the caller.
                        gatePasses.take(5).forEach { pass ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                                    Text(
                                        "${pass.passNumber} (${pass.passType})",
                                        color = brandInk,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    // The destination is appended after a bullet only when
                                    // non-blank; otherwise just the reason is shown.
                                    Text(
                                        "${pass.reason}${if (!pass.destination.isNullOrBlank()) " • ${pass.destination}" else ""}",
                                        color = brandMuted,
                                        fontSize = 11.sp,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                                StatusBadge(pass.status)
                            }
                        }
                    }
                }
            }
        }

        // Service Grid
        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, brandBorder)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "SMART SYSTEM • SATU DATA",
                            color = brandBlue,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            "Aplikasi Tersedia",
                            color = brandInk,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Staff, meaning any non-blank role, get the admin guide view; everyone
                        // else gets the public guide page.
                        TextButton(onClick = {
                            val guideUrl = if (!role.isNullOrBlank()) "https://smart.example/portal-admin/?view=guide" else "https://smart.example/panduan/"
                            if (onOpenUrl != null) {
                                onOpenUrl("Panduan SOP Layanan", guideUrl)
                            } else {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(guideUrl)))
                            }
                        }) {
                            guideButtonLabel()
                        }
                        TextButton(onClick = {
                            val rootUrl = "https://smart.example/"
                            if (onOpenUrl != null) {
                                onOpenUrl("Smart System Sekolah Contoh", rootUrl)
                            } else {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(rootUrl)))
                            }
                        }) {
                            homeButtonLabel()
                        }
                    }
                }

                // The chip row needs more than two entries, meaning "Semua" plus at least two real
                // categories; with a single category, filtering would change nothing.
                if (categories.size > 2) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        categories.forEach { category ->
                            FilterChip(
                                selected = selectedCategory == category,
                                onClick = { selectedCategory = category },
                                label = { Text(category, fontSize = 11.sp) }
                            )
                        }
                    }
                }

                // An empty list shows the loading text whether the overview is still null, has no
                // services, or the chosen category matches none.
                if (filteredServices.isEmpty()) {
                    Text(
                        "Memuat daftar layanan Smart System...",
                        color = brandMuted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                } else {
                    // URLs ending in ".apk" always go to an external ACTION_VIEW intent, even when
                    // onOpenUrl is set; other URLs use onOpenUrl with the service title, falling
                    // back to the intent.
                    filteredServices.forEach { item ->
                        ServiceRowCard(item, studentNis) { targetUrl ->
                            if (targetUrl.endsWith(".apk")) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)))
                            } else if (onOpenUrl != null) {
                                onOpenUrl(item.title, targetUrl)
                            } else {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tappable service row. The icon comes from iconForService, and the URL is resolved with the
 * student's NIS at click time before being passed to onOpen.
 */
@Composable
private fun ServiceRowCard(item: SatudataServiceItem, studentNis: String?, onOpen: (String) -> Unit) {
    // clip comes before clickable, so the touch ripple stays inside the rounded corners; the
    // Surface shape repeats the radius for its background and border.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable { onOpen(resolveServiceUrl(item.url, studentNis)) },
        shape = RoundedCornerShape(12.dp),
        color = brandBg,
        border = BorderStroke(1.dp, brandBorder)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(brandBlueSoft),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = iconForService(item.icon),
                    contentDescription = null,
                    tint = brandBlue,
                    modifier = Modifier.size(20.dp)
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    color = brandInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // A null or blank description falls back to the category text, so the second line
                // is never left empty when a category exists.
                Text(
                    text = if (item.description.isNullOrBlank()) item.category else item.description,
                    color = brandMuted,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Icon(
                Icons.Rounded.ChevronRight,
                contentDescription = "Buka",
                tint = brandBlue
            )
        }
    }
}
