/*
 * Submits one manual attendance entry built from the form's state values. It then writes feedback
 * straight into the feedback state, with no snackbar, and on success reloads the dashboard.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AdminDashboardData
import id.sch.sman1pundong.presensi.data.submitManualAttendance
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitManualAttendanceAndRefresh(
    scope: CoroutineScope,
    context: Context,
    manualIdentifier: MutableState<String>,
    manualType: MutableState<String>,
    manualStatus: MutableState<String>,
    manualNotes: MutableState<String>,
    feedback: MutableState<Pair<Boolean, String>?>,
    loadingDash: MutableState<Boolean>,
    selectedClass: MutableState<String>,
    dashboard: MutableState<AdminDashboardData?>,
    onSessionExpired: () -> Unit,
    manualSaving: MutableState<Boolean>,
) {
    // On failure, a message of exactly "UNAUTHORIZED" calls onSessionExpired instead of setting
    // feedback.
    submitManualAttendance(
        context,
        manualIdentifier.value,
        manualType.value,
        manualStatus.value,
        manualNotes.value,
        null,
    ).onSuccess { message ->
        feedback.value = true to message
        // Only the identifier and notes are cleared, so the chosen type and status stay set for
        // the next entry.
        manualIdentifier.value = ""
        manualNotes.value = ""
        // Reloads the dashboard for the current selectedClass and reuses the same feedback state.
        loadDashboard(scope, loadingDash, context, selectedClass, dashboard, onSessionExpired, feedback)
    }.onFailure { error ->
        if (error.message == "UNAUTHORIZED") onSessionExpired() else feedback.value = false to (error.message ?: "Gagal menyimpan")
    }
    // Runs after both success and failure, so the saving flag is always cleared.
    manualSaving.value = false
}
