/*
 * Sends a manual attendance entry for one identifier to the server as JSON on the IO dispatcher
 * and wraps the reply in a Result. The saved session token is read first. A missing session gives
 * a failure with the message UNAUTHORIZED. A 401 reply also gives that failure, after clearSession
 * is called. Other error replies carry the server's error field or a fixed fallback text.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

suspend fun submitManualAttendance(
    context: Context,
    identifier: String,
    type: String,
    status: String,
    notes: String,
    date: String?
): Result<String> = withContext(Dispatchers.IO) {
    return@withContext try {
        val (token, _) = PresensiApi.getSavedSession(context)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        val body = JSONObject().apply {
            put("identifier", identifier.trim())
            put("type", type)
            put("status", status)
            put("notes", notes.trim())
            // notifyParent is sent as true on every call, because no parameter controls it.
            put("notifyParent", true)
            // The date key is left out when date is null, empty or only whitespace; for example, "
            // " sends no date.
            if (!date.isNullOrBlank()) {
                put("date", date)
            }
        }
        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("https://presensi.example/api/admin/attendance/manual")
            .header("Authorization", "Bearer $token")
            .post(requestBody)
            .build()

        PresensiApi.client.newCall(request).execute().use { response ->
            if (response.code == 401) {
                PresensiApi.clearSession(context)
                return@use Result.failure(Exception("UNAUTHORIZED"))
            }
            val text = response.body?.string() ?: ""
            // An empty or non-JSON body makes this throw, and the catch below turns that into a
            // failure.
            val json = JSONObject(text)
            if (!response.isSuccessful) {
                return@use Result.failure(Exception(json.optString("error", "Gagal menyimpan presensi manual")))
            }
            Result.success(json.optString("message", "Presensi manual berhasil disimpan."))
        }
    } catch (e: Exception) {
        // Exceptions without a message fall back to this text.
        Result.failure(Exception(e.message ?: "Gagal menyimpan presensi manual"))
    }
}
