/*
 * Fetches the parent dashboard summary on the IO dispatcher, using the saved session token as a
 * bearer header, and maps the reply into ParentSummaryData. Session handling matches the history
 * fetch: a missing session or a 401 reply gives "UNAUTHORIZED", and a 401 also clears the stored
 * session.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun PresensiApi.fetchParentSummary(context: Context): Result<ParentSummaryData> = withContext(Dispatchers.IO) {
    try {
        val saved = getSavedSession(context) ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val request = Request.Builder()
            .url("https://portal.example/api/parent/summary")
            .header("Authorization", "Bearer ${saved.first}")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (response.code == 401) {
                clearSession(context)
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }
            val bodyStr = response.body?.string() ?: ""
            val json = JSONObject(bodyStr)

            if (!response.isSuccessful) {
                return@withContext Result.failure(
                    Exception(json.optString("error", "Gagal memuat data")),
                )
            }

            // Only "student" is required, because getJSONObject throws when it is missing. The
            // other fields fall back to the given defaults or to whatever the shared parsers
            // return for a missing array or object.
            Result.success(
                ParentSummaryData(
                    schoolName = json.optString("schoolName", "Sekolah Contoh"),
                    todayDate = json.optString("todayDate", ""),
                    student = parseStudentProfile(json.getJSONObject("student")),
                    todayRecords = parseAttendanceList(json.optJSONArray("todayRecords")),
                    history = parseAttendanceList(json.optJSONArray("history")),
                    chart = parseStudentChart(json.optJSONObject("chart")),
                ),
            )
        }
    } catch (e: Exception) {
        // Each thrown exception, such as one from a non-JSON body or a missing "student", is
        // rewrapped with only its message kept. The default text is used only when that message is
        // null.
        Result.failure(Exception(e.message ?: "Gagal memuat ringkasan orang tua"))
    }
}
