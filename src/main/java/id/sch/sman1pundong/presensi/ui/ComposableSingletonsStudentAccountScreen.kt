/*
 * Holds fixed composable lambdas for the student account screen: a school emblem image, three
 * icon-and-label button contents and two password field labels. Keeping each lambda in one object
 * lets every use refer to the same instance, so callers pass a stable value instead of building a
 * new lambda on each recomposition. The RowScope receivers place the button contents inside a Row,
 * which lays them out left to right.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.R

object ComposableSingletonsStudentAccountScreen {
    /**
     * Fit scales the drawable to lie within the available space while keeping its aspect ratio,
     * and the 4dp padding shrinks that space on each side.
     */
    internal val emblemImage: @Composable () -> Unit = {
        Image(painter = painterResource(R.drawable.emblem_sekolah), contentDescription = "Lambang Sekolah Contoh", modifier = Modifier.padding(4.dp), contentScale = ContentScale.Fit)
    }

    /**
     * This is a smaller variant of the other two button contents: a 14dp icon, 4dp gap and 11sp
     * text, against 16dp, 6dp and 12sp. The icons have no content description because the text
     * beside them already names the button.
     */
    internal val printVersionButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.Print, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "Versi Cetak", fontSize = 11.sp)
    }

    internal val passPhotoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.PhotoCamera, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Pas Foto", fontSize = 12.sp)
    }

    internal val lessonScheduleButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.CalendarMonth, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Jadwal KBM", fontSize = 12.sp)
    }

    internal val currentPasswordLabel: @Composable () -> Unit = {
        Text(text = "Password Saat Ini")
    }

    /**
     * This lambda only shows text, so the six-character minimum it states is not checked here.
     */
    internal val newPasswordLabel: @Composable () -> Unit = {
        Text(text = "Password Baru (min. 6 karakter)")
    }
}
