/*
 * Signs in a staff or student account by sending the identifier, password and device id, on the IO
 * dispatcher. On success it stores the token, role and profile JSON through saveSession and
 * returns the UserSession subtype chosen by the role. Later calls such as fetchStudentSatudata
 * read that stored session. Failed HTTP responses, missing fields and network errors come back as
 * Result.failure.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun PresensiApi.login(identifier: String, password: String, context: Context): Result<UserSession> = withContext(Dispatchers.IO) {
    try {
        val deviceId = getDeviceId(context)
        val json = JSONObject().apply {
            // Only the identifier is trimmed. The password is sent exactly as typed.
            put("identifier", identifier.trim())
            put("password", password)
            put("deviceId", deviceId)
        }
        val request = Request.Builder()
            .url("https://presensi.example/api/auth/login")
            .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            val respJson = JSONObject(body)

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(respJson.optString("error", "Login gagal")))
            }

            val role = respJson.optString("role", "")
            // getString throws if "token" is missing, and the catch turns that into a failure.
            val token = respJson.getString("token")

            // An unrecognised role, such as "" when the field is absent, returns a failure without
            // saving any session.
            when (role) {
                "superadmin", "piket" -> {
                    // Staff data comes from "user" first and from "admin" only when "user" is
                    // absent. If neither exists, getJSONObject throws.
                    val adminData = respJson.optJSONObject("user") ?: respJson.getJSONObject("admin")
                    // The session is stored before the profile is built, so it stays saved even if
                    // the next step throws.
                    saveSession(context, token, role, adminData)
                    // staffId stays null when the key is missing or JSON null. The name fallback
                    // depends on the role.
                    val staffProfile = StaffProfile(
                        staffId = if (adminData.has("staffId") && !adminData.isNull("staffId")) adminData.getInt("staffId") else null,
                        username = adminData.optString("username", identifier.trim()),
                        name = adminData.optString("name", if (role == "superadmin") "Super Admin" else "Petugas Piket"),
                        role = adminData.optString("role", role)
                    )
                    Result.success(UserSession.Staff(staffProfile))
                }
                "student" -> {
                    val studentData = respJson.getJSONObject("student")
                    saveSession(context, token, "student", studentData)
                    val studentProfile = parseStudentProfile(studentData)
                    Result.success(UserSession.Student(studentProfile))
                }
                else -> Result.failure(Exception("Peran akun ($role) tidak dikenali."))
            }
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal terhubung ke server"))
    }
}
