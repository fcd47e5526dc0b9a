/*
 * Holds one chart slice: its label, an integer amount and its drawing colour.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.ui.graphics.Color

data class ChartSegment(val label: String, val value: Int, val color: Color)
