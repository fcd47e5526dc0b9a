/*
 * Sends a device reset for one student id through resetStudentDeviceRequest and reports the result
 * through showFeedback, which also takes the snackbar host. On success it reloads the student list
 * with loadStudents.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AdminStudentItem
import id.sch.sman1pundong.presensi.data.resetStudentDeviceRequest
import kotlinx.coroutines.CoroutineScope

internal suspend fun resetStudentDeviceAndRefresh(
    scope: CoroutineScope,
    context: Context,
    id: Int,
    feedback: MutableState<Pair<Boolean, String>?>,
    snackbarHostState: SnackbarHostState,
    studentQuery: MutableState<String>,
    loadingStudents: MutableState<Boolean>,
    students: MutableState<List<AdminStudentItem>>,
    onSessionExpired: () -> Unit,
) {
    context.resetStudentDeviceRequest(id).onSuccess { message ->
        showFeedback(scope, feedback, snackbarHostState, true, message)
        // Passes the current search text, so the reloaded list keeps the user's filter.
        loadStudents(scope, studentQuery, loadingStudents, context, students, onSessionExpired, feedback, studentQuery.value)
    }.onFailure {
        // A message of exactly "UNAUTHORIZED" calls onSessionExpired and shows no feedback. Any
        // other failure shows an error, using the default text when the message is null.
        if (it.message == "UNAUTHORIZED") onSessionExpired() else showFeedback(scope, feedback, snackbarHostState, false, it.message ?: "Gagal mereset perangkat")
    }
}
