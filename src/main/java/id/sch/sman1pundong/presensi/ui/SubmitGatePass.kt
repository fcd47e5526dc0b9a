package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.PresensiApi

suspend fun `submitGatePass`(context: Context, gpType: MutableState<String>, gpReason: MutableState<String>, gpDest: MutableState<String>, onGatePassCreated: (() -> Unit)?, gpFeedback: MutableState<Pair<Boolean, String>?>, onSessionExpired: (() -> Unit)?, gpSaving: MutableState<Boolean>) {
    // Fields are read once before the suspend call, so edits made while the request runs are not
    // sent.
    val t = gpType.value
    val r = gpReason.value
    val d = gpDest.value
    val result = PresensiApi.submitStudentGatePass(context, t, r, d)
    result.onSuccess { message -> gpFeedback.value = true to message; gpReason.value = ""; gpDest.value = ""; if (onGatePassCreated != null) onGatePassCreated() }
    // UNAUTHORIZED shows no feedback and only hands off to onSessionExpired.
    result.onFailure { e -> if (e.message == "UNAUTHORIZED") { onSessionExpired?.invoke() } else { gpFeedback.value = false to (e.message ?: "Gagal mengajukan izin") } }
    // Cleared after either outcome.
    gpSaving.value = false
}
