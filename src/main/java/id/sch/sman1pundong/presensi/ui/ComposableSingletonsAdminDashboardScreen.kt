/*
 * Holds fixed pieces of the admin dashboard UI as top-level composable lambdas: icon-and-label
 * button contents, text field labels and placeholders, and dialog icons, titles and button texts.
 * None takes parameters or captures state, so each renders the same every time and one shared
 * instance can be passed to any slot of matching type. Values typed RowScope.() -> Unit fit
 * row-based slots such as Material3 button content, the ColumnScope one fits column content, and
 * the plain () -> Unit ones fit slots such as text field labels or dialog icons and titles. Tints
 * and muted text colors come from the theme values imported below.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.OpenInBrowser
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.ui.theme.dangerRed
import id.sch.sman1pundong.presensi.ui.theme.warningAmber

/**
 * Lays out a 16.dp icon, a 4.dp gap and the label left to right inside the caller's row. The
 * icon's content description is null, so accessibility services skip it and announce only the text
 * beside it.
 */
internal val webButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.OpenInBrowser, contentDescription = null, modifier = Modifier.size(size = 16.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Web", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * This icon has no text beside it, so it carries its own content description for screen readers.
 */
internal val closeIconContent: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.Close, contentDescription = "Tutup", modifier = Modifier.size(size = 16.dp))
}

internal val allClassesText: @Composable () -> Unit = {
  Text(text = "Semua Kelas", fontSize = 12.sp)
}

/**
 * Same 16.dp icon, 4.dp gap and 12.sp text pattern as the web button, but the text has no SemiBold
 * weight.
 */
internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.Refresh, contentDescription = null, modifier = Modifier.size(size = 16.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Muat Ulang", fontSize = 12.sp)
}

/**
 * Text without size or color inherits the ambient text style of whatever slot it is placed in.
 */
internal val nisOrEmailPlaceholder: @Composable () -> Unit = {
  Text(text = "NIS atau Email Siswa")
}

internal val sampleHintText: @Composable () -> Unit = {
  Text(text = "Contoh: 1001 atau siswa@sekolah.example")
}

internal val badgeIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.Badge, contentDescription = null)
}

internal val notesLabel: @Composable () -> Unit = {
  Text(text = "Keterangan / Catatan (Opsional)")
}

internal val notesPlaceholder: @Composable () -> Unit = {
  Text(text = "Misal: Surat keterangan dokter / Izin keluarga")
}

internal val searchPlaceholder: @Composable () -> Unit = {
  Text(text = "Cari Siswa (Nama, NIS, Kelas)")
}

internal val searchIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
}

/**
 * Uses the same Close icon as closeIconContent but a different content description, so swapping
 * the two changes what screen readers announce.
 */
internal val deleteCloseIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.Close, contentDescription = "Hapus")
}

/**
 * The icon is 18.dp, larger than the 16.dp and 14.dp icons elsewhere in this file.
 */
internal val addButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.PersonAdd, contentDescription = null, modifier = Modifier.size(size = 18.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Tambah", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * The ColumnScope receiver means it must be used as column content. It pads the message 16.dp on
 * every side and draws it in brandMuted at 13.sp.
 */
internal val emptyResultText: @Composable ColumnScope.() -> Unit = {
  Text(text = "Tidak ada data siswa yang cocok.", modifier = Modifier.padding(all = 16.dp), color = brandMuted, fontSize = 13.sp)
}

/**
 * The per-student action buttons from here through deleteButtonContent share 14.dp icons, a 4.dp
 * gap and 11.sp text, so changing one size without the others makes that row uneven.
 */
internal val resetPhoneButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.PhoneAndroid, contentDescription = null, modifier = Modifier.size(size = 14.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Reset HP", fontSize = 11.sp)
}

/**
 * Text only, with no icon and no spacer, unlike the other action buttons.
 */
internal val piketButtonContent: @Composable RowScope.() -> Unit = {
  Text(text = "Input Piket", fontSize = 11.sp)
}

internal val editButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.Edit, contentDescription = null, modifier = Modifier.size(size = 14.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Edit", fontSize = 11.sp)
}

internal val resetAttendanceButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.RestartAlt, contentDescription = null, modifier = Modifier.size(size = 14.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Reset Presensi", fontSize = 11.sp)
}

internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = null, modifier = Modifier.size(size = 14.dp))
  Spacer(modifier = Modifier.width(width = 4.dp))
  Text(text = "Hapus", fontSize = 11.sp)
}

/**
 * Each confirmation dialog tints its icon with a different theme color: brandBlue here,
 * warningAmber and dangerRed further down.
 */
internal val resetPhoneDialogIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.PhoneAndroid, contentDescription = null, tint = brandBlue)
}

internal val resetPhoneDialogTitle: @Composable () -> Unit = {
  Text(text = "Reset Kunci Perangkat?", fontWeight = FontWeight.Bold)
}

/**
 * The dialogs and the form each declare their own "Batal" value. They are separate instances, so
 * editing one leaves the others unchanged.
 */
internal val resetPhoneCancelText: @Composable RowScope.() -> Unit = {
  Text(text = "Batal")
}

internal val resetPhoneConfirmText: @Composable RowScope.() -> Unit = {
  Text(text = "Ya, Reset HP")
}

internal val resetAttendanceDialogIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.RestartAlt, contentDescription = null, tint = warningAmber)
}

internal val resetAttendanceDialogTitle: @Composable () -> Unit = {
  Text(text = "Reset Data Presensi?", fontWeight = FontWeight.Bold)
}

/**
 * Declared before its cancel counterpart, unlike the reset-phone pair. The order of declaration
 * has no effect on where the dialog places each button.
 */
internal val resetAttendanceConfirmText: @Composable RowScope.() -> Unit = {
  Text(text = "Ya, Reset Presensi")
}

internal val resetAttendanceCancelText: @Composable RowScope.() -> Unit = {
  Text(text = "Batal")
}

internal val deleteStudentDialogIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = null, tint = dangerRed)
}

internal val deleteStudentDialogTitle: @Composable () -> Unit = {
  Text(text = "Hapus Siswa Permanen?", fontWeight = FontWeight.Bold)
}

internal val deleteStudentConfirmText: @Composable RowScope.() -> Unit = {
  Text(text = "Ya, Hapus")
}

internal val deleteStudentCancelText: @Composable RowScope.() -> Unit = {
  Text(text = "Batal")
}

/**
 * Form field labels are plain Text and take their styling from the text field slot that hosts
 * them.
 */
internal val nisLabel: @Composable () -> Unit = {
  Text(text = "NIS")
}

internal val emailLabel: @Composable () -> Unit = {
  Text(text = "Email Siswa")
}

internal val fullNameLabel: @Composable () -> Unit = {
  Text(text = "Nama Lengkap")
}

internal val classLabel: @Composable () -> Unit = {
  Text(text = "Kelas")
}

/**
 * The optional marker lives only in this label text. Nothing in this value enforces whether the
 * field may be left empty.
 */
internal val parentPhoneLabel: @Composable () -> Unit = {
  Text(text = "No. WA Orang Tua (Opsional)")
}

internal val studentFormCancelText: @Composable RowScope.() -> Unit = {
  Text(text = "Batal")
}
