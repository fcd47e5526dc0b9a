/*
 * Declares the app's palette as top-level Compose colors. The theme's light color scheme maps some
 * of them onto Material roles, and screens can import the rest directly.
 */
package id.sch.sman1pundong.presensi.ui.theme

import androidx.compose.ui.graphics.Color

val brandBlue = Color(0xFF01438F)
val brandBlueDark = Color(0xFF002B61)
val brandBlueSoft = Color(0xFFEEF4FC)
val brandAmber = Color(0xFFFF9B24)
val brandAmberSoft = Color(0xFFFFF4E5)
val brandInk = Color(0xFF12173D)
val brandMuted = Color(0xFF697586)
val brandBg = Color(0xFFF4F7FB)
val brandBorder = Color(0xFFE2E8F0)

/**
 * Status colors come in sets of three for success, danger and warning: a strong tone, a soft fill
 * and a border.
 */
val successGreen = Color(0xFF0F766E)
val successSoft = Color(0xFFECFDF5)
val successBorder = Color(0xFFA7F3D0)
val dangerRed = Color(0xFFB91C1C)
val dangerSoft = Color(0xFFFEF2F2)
val dangerBorder = Color(0xFFFECACA)
val warningAmber = Color(0xFFB45309)
val warningSoft = Color(0xFFFFF7ED)
val warningBorder = Color(0xFFFED7AA)
