/*
 * Fetches the admin list of students on the IO dispatcher, optionally filtered by a search text.
 * The saved session token is sent as a bearer header. A 401 response clears the session and fails
 * with "UNAUTHORIZED". Any other error status fails with the server's "error" text. A successful
 * body's items are mapped to AdminStudentItem, with a missing "items" array giving an empty list.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun PresensiApi.fetchAdminStudents(
    context: Context,
    query: String,
): Result<List<AdminStudentItem>> = withContext(Dispatchers.IO) {
    try {
        val saved = PresensiApi.getSavedSession(context)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        // A blank query sends no parameter; otherwise the query is trimmed and form-encoded, so "
        // ab c " becomes "?q=ab+c".
        val suffix = if (query.isBlank()) "" else "?q=${URLEncoder.encode(query.trim(), "UTF-8")}"
        val req = Request.Builder()
            .url("https://presensi.example/api/admin/students$suffix")
            .header("Authorization", "Bearer ${saved.first}")
            .get()
            .build()

        PresensiApi.client.newCall(req).execute().use { resp ->
            if (resp.code == 401) {
                PresensiApi.clearSession(context)
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }

            val body = resp.body?.string() ?: ""
            // An empty or non-JSON body throws and is turned into a failure by the catch below.
            val data = JSONObject(body)
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(data.optString("error", "Gagal memuat daftar siswa")))
            }

            val itemsArr = data.optJSONArray("items") ?: JSONArray()
            val items = buildList {
                for (index in 0 until itemsArr.length()) {
                    val item = itemsArr.getJSONObject(index)
                    // id is required and a missing one fails the whole list; deviceLocked is true
                    // only when device_locked is exactly 1, so a missing value reads as unlocked.
                    add(
                        AdminStudentItem(
                            id = item.getInt("id"),
                            nis = item.optString("nis", ""),
                            email = item.optString("email", ""),
                            name = item.optString("name", ""),
                            className = item.optString("class_name", ""),
                            parentPhone = item.optString("parent_phone", ""),
                            activationCode = item.optString("activation_code", ""),
                            deviceLocked = item.optInt("device_locked", 0) == 1,
                        )
                    )
                }
            }
            Result.success(items)
        }
    } catch (exception: Exception) {
        Result.failure(Exception(exception.message ?: "Gagal memuat data siswa"))
    }
}
