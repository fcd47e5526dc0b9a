/*
 * Holds two padded badges, two plain field labels and two 12sp button labels as top-level
 * composable lambdas, so each is built once rather than on every call.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.successGreen

internal val tickerBadgeLabel =
    @Composable {
        Text(
            "AGENDA SEKOLAH",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            color = brandInk,
        )
    }

/**
 * It uses 3dp vertical padding and SemiBold weight, making it slightly taller and lighter than the
 * agenda badge above.
 */
internal val ssoBadgeLabel =
    @Composable {
        Text(
            "1x Login Aktif",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = successGreen,
        )
    }

/**
 * This is plain Text with no styling of its own, so it takes the style that the surrounding slot
 * provides, such as a text field's label style.
 */
internal val destinationFieldLabel =
    @Composable {
        Text("Tujuan (Opsional)")
    }

internal val reasonFieldLabel =
    @Composable {
        Text("Alasan Izin")
    }

/**
 * Only these two labels have a RowScope receiver, which matches slots that lay out their content
 * in a Row.
 */
internal val guideButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text("Panduan", fontSize = 12.sp)
    }

internal val homeButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text("Portal Web →", fontSize = 12.sp)
    }
