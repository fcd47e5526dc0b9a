/*
 * Defines the fixed set of admin screen tabs. Each tab pairs an on-screen label with a rounded
 * Material icon.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Dashboard
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.People
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The order of the constants sets each tab's ordinal and the order returned by entries and
 * values().
 */
enum class AdminTab(val label: String, val icon: ImageVector) {
    OVERVIEW("Kehadiran", Icons.Rounded.Dashboard),
    MANUAL("Input Piket", Icons.Rounded.EditNote),
    STUDENTS("Siswa", Icons.Rounded.People),
    SMART("Smart System", Icons.Rounded.Apps)
}
