/*
 * Provides a single bold amber badge with the parent-portal caption, held as a top-level
 * composable lambda so that one instance is reused.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.ui.theme.brandAmber

/**
 * Padding of 8dp by 2dp around 10sp text keeps the badge compact.
 */
internal val parentPortalBadge =
    @Composable {
        Text(
            text = "PORTAL ORANG TUA",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            color = brandAmber,
        )
    }
