/*
 * Submits a gate pass request as JSON on the IO dispatcher and returns a Result holding the
 * server's message. The request carries the pass type and the trimmed reason and destination. A
 * missing saved session gives a failure with the message UNAUTHORIZED. A 401 reply gives the same
 * failure after clearSession is called. Other error replies use the server's error field or a
 * fixed fallback.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

suspend fun submitStudentGatePass(
    context: Context,
    passType: String,
    reason: String,
    destination: String
): Result<String> = withContext(Dispatchers.IO) {
    try {
        val (token, _) = PresensiApi.getSavedSession(context)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        val body = JSONObject().apply {
            put("pass_type", passType)
            put("reason", reason.trim())
            put("destination", destination.trim())
        }

        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("https://presensi.example/api/attendance/gate-pass")
            .header("Authorization", "Bearer $token")
            .post(requestBody)
            .build()

        PresensiApi.client.newCall(request).execute().use { response ->
            if (response.code == 401) {
                PresensiApi.clearSession(context)
                return@use Result.failure(Exception("UNAUTHORIZED"))
            }
            // An empty or non-JSON body makes the next line throw, which the catch turns into a
            // failure.
            val responseText = response.body?.string().orEmpty()
            val json = JSONObject(responseText)
            if (!response.isSuccessful) {
                return@use Result.failure(Exception(json.optString("error", "Gagal mengajukan surat izin")))
            }
            Result.success(json.optString("message", "Surat izin berhasil diajukan ke Satu Data."))
        }
    } catch (e: Exception) {
        // Exceptions without a message get this fallback, which differs from the error-reply
        // fallback above.
        Result.failure(Exception(e.message ?: "Gagal mengirim pengajuan izin"))
    }
}
