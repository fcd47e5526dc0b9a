/*
 * Deletes one student by id, then acts on the result. On success it shows the returned message as
 * positive feedback and reloads the student list and the dashboard. On failure it either calls the
 * session-expiry callback or shows the error as negative feedback.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AdminDashboardData
import id.sch.sman1pundong.presensi.data.AdminStudentItem
import id.sch.sman1pundong.presensi.data.deleteAdminStudent
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteStudentAndRefresh(
    context: Context,
    id: Int,
    scope: CoroutineScope,
    feedback: MutableState<Pair<Boolean, String>?>,
    snackbarHostState: SnackbarHostState,
    studentQuery: MutableState<String>,
    loadingStudents: MutableState<Boolean>,
    students: MutableState<List<AdminStudentItem>>,
    onSessionExpired: () -> Unit,
    loadingDash: MutableState<Boolean>,
    selectedClass: MutableState<String>,
    dashboard: MutableState<AdminDashboardData?>,
) {
    deleteAdminStudent(context, id)
        .onSuccess { msg ->
            showFeedback(scope, feedback, snackbarHostState, true, msg)
            // Passes the query's current value, so the reloaded list keeps the search text the
            // user already entered.
            loadStudents(scope, studentQuery, loadingStudents, context, students, onSessionExpired, feedback, studentQuery.value)
            loadDashboard(scope, loadingDash, context, selectedClass, dashboard, onSessionExpired, feedback)
        }
        .onFailure { e ->
            if (e.message == "UNAUTHORIZED") {
                // Only the exact message "UNAUTHORIZED" counts as an expired session, and no
                // feedback is shown then; any other error, or a missing message, goes to the
                // negative snackbar.
                onSessionExpired()
            } else {
                showFeedback(scope, feedback, snackbarHostState, false, e.message ?: "Gagal menghapus siswa")
            }
        }
}
