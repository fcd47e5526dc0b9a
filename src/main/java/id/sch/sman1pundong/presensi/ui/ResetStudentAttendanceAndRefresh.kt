/*
 * Resets attendance for one student id. On success it shows the returned message and refreshes the
 * dashboard and then the student list, keeping the current search text. On failure it sends an
 * "UNAUTHORIZED" error to onSessionExpired and shows any other error, or a fixed fallback text, as
 * negative feedback.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AdminDashboardData
import id.sch.sman1pundong.presensi.data.AdminStudentItem
import id.sch.sman1pundong.presensi.data.resetStudentAttendanceRequest
import kotlinx.coroutines.CoroutineScope

internal suspend fun resetStudentAttendanceAndRefresh(
    context: Context,
    id: Int,
    scope: CoroutineScope,
    feedback: MutableState<Pair<Boolean, String>?>,
    snackbarHostState: SnackbarHostState,
    loadingDash: MutableState<Boolean>,
    selectedClass: MutableState<String>,
    dashboard: MutableState<AdminDashboardData?>,
    onSessionExpired: () -> Unit,
    studentQuery: MutableState<String>,
    loadingStudents: MutableState<Boolean>,
    students: MutableState<List<AdminStudentItem>>,
) {
    context.resetStudentAttendanceRequest(id)
        .onSuccess { msg ->
            showFeedback(scope, feedback, snackbarHostState, true, msg)
            // The dashboard is reloaded before the student list here, which is the reverse of the
            // order used after a delete or a save.
            loadDashboard(scope, loadingDash, context, selectedClass, dashboard, onSessionExpired, feedback)
            loadStudents(scope, studentQuery, loadingStudents, context, students, onSessionExpired, feedback, studentQuery.value)
        }
        .onFailure { e ->
            if (e.message == "UNAUTHORIZED") {
                // An expired session gets no snackbar; only the callback runs.
                onSessionExpired()
            } else {
                showFeedback(scope, feedback, snackbarHostState, false, e.message ?: "Gagal mereset presensi")
            }
        }
}
