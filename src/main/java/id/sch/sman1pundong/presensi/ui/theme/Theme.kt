package id.sch.sman1pundong.presensi.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep the Material 3 baseline light values.
 */
private val LightColorScheme = lightColorScheme(
    primary = BrandBlue,
    onPrimary = Color.White,
    primaryContainer = BrandBlueSoft,
    onPrimaryContainer = BrandInk,
    secondary = BrandAmber,
    onSecondary = BrandInk,
    background = BrandBg,
    onBackground = BrandInk,
    surface = Color.White,
    onSurface = BrandInk,
    outline = BrandBorder,
)

@Composable
fun PresensiSMAN1PundongTheme(
    content: @Composable () -> Unit,
) {
    // Always uses the light scheme, whatever the system dark-mode setting.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content,
    )
}
