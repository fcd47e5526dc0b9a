/*
 * Draws the account tab: a student card, buttons that open school pages, and a password-change
 * form. Each page button builds its address from a path and the NIS through resolveServiceUrl,
 * then passes the title and address to onOpenUrl. The form keeps its values in MutableState
 * holders rather than delegated vars, so the holders themselves can be handed to
 * changeStudentPassword. That call runs in this screen's coroutine scope with the old and new
 * password, the feedback, onSessionExpired and the busy flag.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.data.StudentProfile
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandBorder
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import kotlinx.coroutines.launch

/**
 * The student's account part: the student card with the school's emblem and its print version, the
 * pas foto and KBM schedule pages (opened through onOpenUrl, with the NIS where resolveServiceUrl
 * adds it), and the password change.
 */
@Composable
fun StudentAccountScreen(profile: StudentProfile, onOpenUrl: (String, String) -> Unit, onSessionExpired: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as MutableState objects, with reads and writes through .value, because
    // changeStudentPassword receives the holders, not their values.
    val oldPass = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    // Starts as a success with a blank message, which the banner check below treats as nothing to
    // show.
    val passFeedback = remember { mutableStateOf(true to "") }
    val changing = remember { mutableStateOf(false) }
    // The emblem image, the button contents and the field labels are taken from
    // ComposableSingletonsStudentAccountScreen as they stand.
    val parts = ComposableSingletonsStudentAccountScreen
    // For example, open("Pas Foto", "/pas-foto/") calls onOpenUrl with "Pas Foto" and whatever
    // resolveServiceUrl returns for that path and profile.nis.
    val open = { title: String, path: String -> onOpenUrl(title, resolveServiceUrl(path, profile.nis)) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, brandBorder),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(Modifier.size(64.dp)) { parts.emblemImage() }
                    Column(Modifier.weight(1f)) {
                        Text("KARTU PELAJAR", color = brandBlue, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Text(profile.name, color = brandInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("NIS ${profile.nis} • ${profile.className}", color = brandMuted, fontSize = 12.sp)
                    }
                }
                // Uses the same open helper as the two buttons below, so the print page's address
                // is built from the path and the NIS in the same way.
                OutlinedButton(onClick = { open("Kartu Pelajar", "/kartu-pelajar/cetak/") }, content = parts.printVersionButtonContent)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) on both buttons splits the row evenly between the two pages.
            OutlinedButton(onClick = { open("Pas Foto", "/pas-foto/") }, modifier = Modifier.weight(1f), content = parts.passPhotoButtonContent)
            OutlinedButton(onClick = { open("Jadwal KBM", "/jadwal-kbm/") }, modifier = Modifier.weight(1f), content = parts.lessonScheduleButtonContent)
        }
        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, brandBorder),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Ganti Password", color = brandInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = oldPass.value,
                    onValueChange = { oldPass.value = it },
                    label = parts.currentPasswordLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = newPass.value,
                    onValueChange = { newPass.value = it },
                    label = parts.newPasswordLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // A blank message hides the banner whatever the success flag; a non-blank message
                // shows green or red according to the flag.
                if (passFeedback.value.second.isNotBlank()) FeedbackBanner(passFeedback.value)
                // changing is set before the coroutine starts, so the button is disabled from the
                // next frame and a double tap cannot launch two changes; changeStudentPassword
                // receives the changing holder along with the others.
                Button(
                    onClick = {
                        changing.value = true
                        scope.launch { changeStudentPassword(context, oldPass, newPass, passFeedback, onSessionExpired, changing) }
                    },
                    enabled = !changing.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (changing.value) "Menyimpan..." else "Simpan Password") }
            }
        }
    }
}
