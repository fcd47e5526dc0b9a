/*
 * Creates or updates a student record for an admin, sending trimmed profile fields as JSON with
 * the saved session's bearer token. A null studentId selects a POST to the collection, while an id
 * selects a PUT to that student's path, and the same choice picks the default success text. Work
 * runs on the IO dispatcher. A 401 clears the session and returns "UNAUTHORIZED", and other
 * outcomes, including thrown exceptions, become a Result carrying the server's message or error.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun Context.saveAdminStudentRequest(
    studentId: Int?,
    nis: String,
    email: String,
    name: String,
    className: String,
    parentPhone: String,
    password: String,
): Result<String> = withContext(Dispatchers.IO) {
    return@withContext try {
        val session = PresensiApi.getSavedSession(this@saveAdminStudentRequest)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        // Whitespace around each profile field is removed before sending, so " 12345 " goes out as
        // "12345".
        val json = JSONObject().apply {
            put("nis", nis.trim())
            put("email", email.trim())
            put("name", name.trim())
            put("className", className.trim())
            put("parentPhone", parentPhone.trim())
            // An empty password keeps the current one.
            if (password.isNotEmpty()) {
                // The password is sent as typed, without trimming, so a value made only of spaces
                // is still sent.
                put("password", password)
            }
        }

        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val builder = Request.Builder()
            .header("Authorization", "Bearer ${session.first}")

        // No id creates a new student, an id updates that student.
        val request = if (studentId == null) {
            builder.url("https://attendance.example/api/admin/students").post(body).build()
        } else {
            builder.url("https://attendance.example/api/admin/students/$studentId").put(body).build()
        }

        PresensiApi.client.newCall(request).execute().use { response ->
            // The stored token is no longer accepted, so the session is dropped.
            if (response.code == 401) {
                PresensiApi.clearSession(this@saveAdminStudentRequest)
                return@use Result.failure(Exception("UNAUTHORIZED"))
            }

            val responseBody = response.body?.string().orEmpty()
            val parsed = JSONObject(responseBody)
            if (!response.isSuccessful) {
                Result.failure(Exception(parsed.optString("error", "Gagal menyimpan data siswa")))
            } else {
                // The server's message wins; without it the text depends on whether a student was
                // added or updated.
                Result.success(
                    parsed.optString(
                        "message",
                        if (studentId == null) "Siswa berhasil ditambahkan." else "Data siswa berhasil diperbarui."
                    )
                )
            }
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal menyimpan data siswa"))
    }
}
