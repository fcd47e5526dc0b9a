package id.sch.sman1pundong.presensi.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.changeStudentPassword

/** Runs the change-password API call, writes the feedback, clears the
 *  password fields on success and always ends the "changing" state. */
internal suspend fun changeStudentPassword(
    context: Context,
    oldPass: MutableState<String>,
    newPass: MutableState<String>,
    passFeedback: MutableState<Pair<Boolean, String>>,
    onSessionExpired: () -> Unit,
    changing: MutableState<Boolean>,
) {
    changeStudentPassword(context, oldPass.value, newPass.value)
        .onSuccess { msg ->
            passFeedback.value = true to msg
            oldPass.value = ""
            newPass.value = ""
        }
        .onFailure { err ->
            if (err.message == "UNAUTHORIZED") {
                // An "UNAUTHORIZED" failure goes to the session-expiry callback and leaves
                // passFeedback unchanged.
                onSessionExpired()
            } else {
                passFeedback.value = false to (err.message ?: "Gagal mengubah password")
            }
        }
    // Runs after both the success and failure branches, so the form leaves the changing state
    // either way.
    changing.value = false
}
