/*
 * Signs in a parent with an identifier and secret, both trimmed, on the IO dispatcher, and sends
 * no device id. On success it stores the token under role "parent" together with the child's
 * student JSON, then returns UserSession.Parent built from that student's profile. Every error
 * becomes a Result.failure.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun PresensiApi.loginParent(identifier: String, secret: String, context: Context): Result<UserSession> = withContext(Dispatchers.IO) {
    try {
        val json = JSONObject().apply {
            put("identifier", identifier.trim())
            put("secret", secret.trim())
        }
        val request = Request.Builder()
            .url("https://presensi.example/api/auth/parent/login")
            .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            // The body is parsed before the status check so the server's "error" message can be
            // returned. An empty body throws and is caught.
            val respJson = JSONObject(body)

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(respJson.optString("error", "Login Orang Tua gagal")))
            }

            val token = respJson.getString("token")
            val studentData = respJson.getJSONObject("student")
            // The session holds the child's data, so later requests use the parent's token for
            // that student.
            saveSession(context, token, "parent", studentData)

            val studentProfile = parseStudentProfile(studentData)
            Result.success(UserSession.Parent(studentProfile))
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal terhubung ke server"))
    }
}
