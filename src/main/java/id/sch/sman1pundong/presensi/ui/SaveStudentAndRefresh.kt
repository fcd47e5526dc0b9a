/*
 * Submits the student form and passes the edited student's id, or null when nothing is being
 * edited. On success it closes the dialog, shows the returned message, and reloads the student
 * list and the dashboard. An expired session also closes the dialog, but any other failure keeps
 * it open with the entered values and shows a negative message.
 */
package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AdminDashboardData
import id.sch.sman1pundong.presensi.data.AdminStudentItem
import id.sch.sman1pundong.presensi.data.saveAdminStudentRequest
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveStudentAndRefresh(
    context: Context,
    editing: AdminStudentItem?,
    formNis: MutableState<String>,
    formEmail: MutableState<String>,
    formName: MutableState<String>,
    formClass: MutableState<String>,
    formPhone: MutableState<String>,
    formPass: MutableState<String>,
    showStudentFormDialog: MutableState<Boolean>,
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
    formSaving: MutableState<Boolean>,
) {
    // Each form field is read as its value at call time, so typing that happens while the request
    // is running is not sent.
    context.saveAdminStudentRequest(
        studentId = editing?.id,
        nis = formNis.value,
        email = formEmail.value,
        name = formName.value,
        className = formClass.value,
        parentPhone = formPhone.value,
        password = formPass.value,
    ).onSuccess { msg ->
        showStudentFormDialog.value = false
        showFeedback(scope, feedback, snackbarHostState, true, msg)
        loadStudents(scope, studentQuery, loadingStudents, context, students, onSessionExpired, feedback, studentQuery.value)
        loadDashboard(scope, loadingDash, context, selectedClass, dashboard, onSessionExpired, feedback)
    }.onFailure { e ->
        if (e.message == "UNAUTHORIZED") {
            // The dialog is closed before onSessionExpired runs, so it is not left open after the
            // session ends.
            showStudentFormDialog.value = false
            onSessionExpired()
        } else {
            showFeedback(scope, feedback, snackbarHostState, false, e.message ?: "Gagal menyimpan siswa")
        }
    }
    // This line sits after both result branches, so the saving flag is cleared whether the request
    // succeeded or failed.
    formSaving.value = false
}
