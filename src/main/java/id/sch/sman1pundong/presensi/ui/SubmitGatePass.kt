package id.sch.sman1pundong.presensi.ui

import android.content.Context
import id.sch.sman1pundong.presensi.data.submitStudentGatePass

suspend fun submitGatePass(context: Context, gpType: String, gpReason: String, gpDest: String, onGatePassCreated: (() -> Unit)?, gpFeedback: (Boolean, String) -> Unit, onSessionExpired: (() -> Unit)?, gpSaving: () -> Unit) {
    // The fields arrive as values read when the caller starts the request, so edits made while it
    // runs are not sent. The caller clears its form when the feedback reports success.
    val result = submitStudentGatePass(context, gpType, gpReason, gpDest)
    result.onSuccess { message -> gpFeedback(true, message); if (onGatePassCreated != null) onGatePassCreated() }
    // UNAUTHORIZED shows no feedback and only hands off to onSessionExpired.
    result.onFailure { e -> if (e.message == "UNAUTHORIZED") { onSessionExpired?.invoke() } else { gpFeedback(false, e.message ?: "Gagal mengajukan izin") } }
    // Cleared after either outcome.
    gpSaving()
}
