/*
 * Asks the server to reset one student's attendance data with an authenticated POST. The blocking
 * call runs on the IO dispatcher, and every outcome is folded into a Result<String>. The saved
 * session supplies the bearer token and a 401 clears that session. Other replies yield the body's
 * "message" or "error" field, with fixed text when the field is absent.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun Context.resetStudentAttendanceRequest(studentId: Int): Result<String> = withContext(Dispatchers.IO) {
    return@withContext try {
        // With no saved session the call fails as "UNAUTHORIZED" before any network request is
        // made.
        val session = PresensiApi.getSavedSession(this@resetStudentAttendanceRequest)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        // OkHttp's post needs a request body, so an empty JSON object is sent.
        val requestBody = "{}".toRequestBody("application/json; charset=utf-8".toMediaType())
        
        val request = Request.Builder()
            .url("https://attendance.example/api/admin/students/$studentId/reset-attendance")
            .header("Authorization", "Bearer ${session.first}")
            .post(requestBody)
            .build()
            
        PresensiApi.client.newCall(request).execute().use { response ->
            // The stored token is no longer accepted, so the session is dropped.
            if (response.code == 401) {
                PresensiApi.clearSession(this@resetStudentAttendanceRequest)
                return@use Result.failure(Exception("UNAUTHORIZED"))
            }
            val body = response.body?.string().orEmpty()
            // An empty or non-JSON body makes this throw, and the catch below turns that into a
            // failure even after a 2xx status.
            val json = JSONObject(body)
            if (!response.isSuccessful) {
                Result.failure(Exception(json.optString("error", "Gagal mereset data presensi")))
            } else {
                Result.success(json.optString("message", "Data presensi siswa berhasil direset."))
            }
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal mereset data presensi"))
    }
}
