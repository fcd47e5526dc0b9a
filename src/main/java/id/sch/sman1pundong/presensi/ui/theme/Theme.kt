/*
 * Wraps content in a Material 3 theme that always uses one light color scheme built from the brand
 * palette, plus the shared Typography, with no dark or dynamic variant.
 */
package id.sch.sman1pundong.presensi.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep the Material 3 light defaults, such as error and tertiary.
 */
private val LightColorScheme = lightColorScheme(
    primary = brandBlue,
    onPrimary = Color.White,
    primaryContainer = brandBlueSoft,
    onPrimaryContainer = brandInk,
    secondary = brandAmber,
    onSecondary = brandInk,
    background = brandBg,
    onBackground = brandInk,
    surface = Color.White,
    onSurface = brandInk,
    outline = brandBorder,
)

@Composable
fun PresensiSMAN1PundongTheme(
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content,
    )
}
