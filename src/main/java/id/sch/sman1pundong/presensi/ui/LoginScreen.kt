/*
 * Collects credentials in one of two modes and trades them for a UserSession. The parentMode flag
 * only swaps the field labels, the blank-check message and which PresensiApi call runs; both modes
 * share the same two text fields. On press, blank fields are refused locally. Otherwise a
 * coroutine runs the login and then either hands the session to onLoggedIn or shows the failure
 * through FeedbackBanner.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.sch.sman1pundong.presensi.R
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.UserSession
import id.sch.sman1pundong.presensi.data.login
import id.sch.sman1pundong.presensi.data.loginParent
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import kotlinx.coroutines.launch

/**
 * Students and staff log in with their identifier (NIS, email or username) and password; parents with
 * their child's NIS and the child's activation code. Blank fields are refused before any request.
 */
@Composable
fun LoginScreen(onLoggedIn: (UserSession) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var parentMode by remember { mutableStateOf(false) }
    var identifier by remember { mutableStateOf("") }
    var secret by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    // A pair of success flag and message for FeedbackBanner; this screen only ever sets it to a
    // failure (false) or to null.
    var feedback by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(painterResource(R.drawable.logo_sekolah), contentDescription = "Logo Sekolah", modifier = Modifier.size(88.dp))
        Text("Presensi Sekolah", color = brandInk, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Masuk untuk melanjutkan", color = brandMuted, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Switching mode clears any message but keeps what was typed, so the same text is sent
            // under the other mode's meaning.
            FilterChip(selected = !parentMode, onClick = { parentMode = false; feedback = null }, label = { Text("Siswa / Petugas") })
            FilterChip(selected = parentMode, onClick = { parentMode = true; feedback = null }, label = { Text("Orang Tua") })
        }
        OutlinedTextField(
            value = identifier,
            onValueChange = { identifier = it },
            label = { Text(if (parentMode) "NIS Siswa" else "NIS / Email / Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Masked in both modes, so the activation code is hidden like a password.
        OutlinedTextField(
            value = secret,
            onValueChange = { secret = it },
            label = { Text(if (parentMode) "Kode Aktivasi" else "Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        FeedbackBanner(feedback)
        Button(
            onClick = {
                if (identifier.isBlank() || secret.isBlank()) {
                    // isBlank also catches whitespace-only input: a field holding only spaces
                    // counts as empty, and no request is made.
                    feedback = false to (if (parentMode) "NIS dan kode aktivasi wajib diisi." else "Identitas dan password wajib diisi.")
                    return@Button
                }
                loading = true
                feedback = null
                scope.launch {
                    // The mode is read when the coroutine runs, right after the press; the scope
                    // belongs to this composition, so leaving the screen cancels the request.
                    val result = if (parentMode) {
                        PresensiApi.loginParent(identifier, secret, context)
                    } else {
                        PresensiApi.login(identifier, secret, context)
                    }
                    // Cleared before the result is handled, so the button is enabled again whether
                    // the login succeeded or failed.
                    loading = false
                    // A failure without a message falls back to a generic text; success passes the
                    // session straight on and shows nothing here.
                    result.onSuccess(onLoggedIn).onFailure { feedback = false to (it.message ?: "Login gagal") }
                }
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While loading, the button is also disabled, so a second press cannot start a
            // parallel login.
            Text(if (loading) "Memproses..." else "Masuk")
        }
    }
}
