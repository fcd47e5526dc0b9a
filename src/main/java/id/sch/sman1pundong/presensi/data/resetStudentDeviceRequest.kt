/*
 * Clears the device lock of one student on the server through an authenticated POST on the IO
 * dispatcher. It returns the server's message on success and its error text on failure. It follows
 * the same session, 401 and parsing path as the attendance reset: the saved session's first value
 * is the bearer token, and a 401 removes the stored session.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun Context.resetStudentDeviceRequest(studentId: Int): Result<String> = withContext(Dispatchers.IO) {
    return@withContext try {
        val session = PresensiApi.getSavedSession(this@resetStudentDeviceRequest)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val requestBody = "{}".toRequestBody("application/json; charset=utf-8".toMediaType())
        
        val request = Request.Builder()
            .url("https://attendance.example/api/admin/students/$studentId/reset-device")
            .header("Authorization", "Bearer ${session.first}")
            .post(requestBody)
            .build()
            
        // execute blocks the thread, which is why the whole body runs in
        // withContext(Dispatchers.IO); use closes the response on every path.
        PresensiApi.client.newCall(request).execute().use { response ->
            // The stored token is no longer accepted, so the session is dropped.
            if (response.code == 401) {
                PresensiApi.clearSession(this@resetStudentDeviceRequest)
                // return@use ends only the lambda, so this failure becomes the value of use and of
                // the try.
                return@use Result.failure(Exception("UNAUTHORIZED"))
            }
            val body = response.body?.string().orEmpty()
            val json = JSONObject(body)
            if (!response.isSuccessful) {
                Result.failure(Exception(json.optString("error", "Gagal mereset device")))
            } else {
                Result.success(json.optString("message", "Device lock siswa berhasil direset."))
            }
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal mereset device"))
    }
}
