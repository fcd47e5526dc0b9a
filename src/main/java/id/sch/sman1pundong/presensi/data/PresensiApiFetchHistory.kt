/*
 * Loads the signed-in student's attendance history from the portal API on the IO dispatcher and
 * returns the records and chart data as a Result. It sends the saved session token as a bearer
 * header, then passes the "items" array and the "chart" object to the shared parsers
 * parseAttendanceList and parseStudentChart.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Any other error status comes back as a failure with the server's "error" text. A body that isn't
 * JSON throws and comes back as a failure.
 */
internal suspend fun PresensiApi.fetchHistory(context: Context): Result<StudentHistoryResponse> = withContext(Dispatchers.IO) {
    try {
        // Without a saved session no request is sent, and the caller gets the same "UNAUTHORIZED"
        // failure that a 401 reply produces.
        val saved = getSavedSession(context) ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val request = Request.Builder()
            .url("https://portal.example/api/attendance/my")
            .header("Authorization", "Bearer ${saved.first}")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (response.code == 401) {
                // A 401 clears the stored session, so later calls fail at once with "UNAUTHORIZED"
                // instead of sending a rejected token again.
                clearSession(context)
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }
            val bodyStr = response.body?.string() ?: ""
            val json = JSONObject(bodyStr)
            if (!response.isSuccessful) return@withContext Result.failure(Exception(json.optString("error", "Gagal memuat riwayat presensi")))
            val records = parseAttendanceList(json.optJSONArray("items"))
            val chart = parseStudentChart(json.optJSONObject("chart"))
            Result.success(StudentHistoryResponse(records, chart))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
