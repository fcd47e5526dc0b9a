/*
 * Defines back, reload and open-in-browser icons plus Yes and Cancel text labels as top-level
 * composable lambdas. Each one is created once, when the file's values are initialised, so the
 * same instance can be passed to any composable slot.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.OpenInBrowser
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted

/**
 * The contentDescription string is what screen readers announce, and each icon takes its own tint
 * from the theme colours.
 */
internal val backIcon =
    @Composable {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Kembali",
            tint = brandInk,
        )
    }

internal val refreshIcon =
    @Composable {
        Icon(
            Icons.Rounded.Refresh,
            contentDescription = "Muat Ulang",
            tint = brandBlue,
        )
    }

internal val openInBrowserIcon =
    @Composable {
        Icon(
            Icons.Rounded.OpenInBrowser,
            contentDescription = "Buka di Browser",
            tint = brandMuted,
        )
    }

/**
 * Unlike the icons, this has a RowScope receiver, so its type matches row-based slots such as
 * Material3 button content.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit =
    {
        Text("Ya")
    }

internal val cancelLabel: @Composable RowScope.() -> Unit =
    {
        Text("Batal")
    }
