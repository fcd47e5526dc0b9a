/*
 * Pairs a status label with its background, foreground and border colors.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.ui.graphics.Color

data class StatusStyle(val label: String, val bg: Color, val fg: Color, val border: Color)
