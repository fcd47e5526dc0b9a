package id.sch.sman1pundong.presensi.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Literals are ARGB, so the leading FF is full alpha and every color here is opaque.
 */
val BrandBlue = Color(0xFF01438F)
val BrandBlueDark = Color(0xFF002B61)
val BrandBlueSoft = Color(0xFFEEF4FC)
val BrandAmber = Color(0xFFFF9B24)
val BrandAmberSoft = Color(0xFFFFF4E5)
val BrandInk = Color(0xFF12173D)
val BrandMuted = Color(0xFF697586)
val BrandBg = Color(0xFFF4F7FB)
val BrandBorder = Color(0xFFE2E8F0)

val SuccessGreen = Color(0xFF0F766E)
val SuccessSoft = Color(0xFFECFDF5)
val SuccessBorder = Color(0xFFA7F3D0)
val DangerRed = Color(0xFFB91C1C)
val DangerSoft = Color(0xFFFEF2F2)
val DangerBorder = Color(0xFFFECACA)
val WarningAmber = Color(0xFFB45309)
val WarningSoft = Color(0xFFFFF7ED)
val WarningBorder = Color(0xFFFED7AA)
