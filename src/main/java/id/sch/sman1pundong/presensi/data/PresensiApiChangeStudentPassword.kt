/*
 * Sends a student's old and new password to the change-password endpoint on the IO dispatcher and
 * returns the outcome as a Result instead of throwing. The saved session supplies the bearer
 * token. A missing session, or a 401 about the token, yields "UNAUTHORIZED", and the 401 case also
 * clears the stored session.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun changeStudentPassword(context: Context, oldPassword: String, newPassword: String): Result<String> = withContext(Dispatchers.IO) {
    try {
        val session = PresensiApi.getSavedSession(context) ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val obj = JSONObject().apply {
            put("oldPassword", oldPassword); put("newPassword", newPassword)
        }
        val req = Request.Builder().url("https://presensi.example/api/auth/student/change-password")
            .header("Authorization", "Bearer ${session.first}")
            .post(obj.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        PresensiApi.client.newCall(req).execute().use { resp ->
            // The body can only be read once, so it is kept for both the token check and the JSON parse
            val bodyText = resp.body?.string()
            // A 401 whose body does not mention "Token" is not treated as a lost session and falls
            // through to the server's error message.
            if (resp.code == 401 && bodyText?.contains("Token") == true) {
                PresensiApi.clearSession(context); return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }
            // An empty or non-JSON body throws here and ends in the catch, which wraps the
            // exception message.
            val json = JSONObject(bodyText ?: "")
            if (!resp.isSuccessful) return@withContext Result.failure(Exception(json.optString("error", "Gagal mengubah password")))
            Result.success(json.optString("message", "Password berhasil diperbarui."))
        }
    } catch (e: Exception) { Result.failure(Exception(e.message ?: "Gagal mengubah password")) }
}
