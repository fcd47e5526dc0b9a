/*
 * Fetches the signed-in student's gate passes, tickers and service list from the attendance API on
 * the IO dispatcher and turns them into a StudentSatudataResponse. It reads the bearer token that
 * login or loginParent stored through saveSession, so one of those must have succeeded first. A
 * 401 clears that stored session. Network, HTTP and JSON parse errors all come back as
 * Result.failure instead of being thrown.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PresensiApi.fetchStudentSatudata(context: Context): Result<StudentSatudataResponse> = withContext(Dispatchers.IO) {
    try {
        // With no saved session, no request is sent. The same "UNAUTHORIZED" message is used for a
        // 401, so callers can handle both cases the same way.
        val (token, _) = getSavedSession(context) ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val request = Request.Builder()
            .url("https://presensi.example/api/attendance/satudata")
            .header("Authorization", "Bearer $token")
            .get()
            .build()

        // use closes the response on every exit path, including the early returns inside the
        // block.
        client.newCall(request).execute().use { response ->
            if (response.code == 401) {
                // The server rejected the stored token, so the token is removed before
                // UNAUTHORIZED is reported.
                clearSession(context)
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }
            val body = response.body?.string() ?: ""
            // The body is parsed before the status check so an error response can supply its own
            // "error" text. An empty body makes JSONObject throw, and the catch turns that into a
            // failure.
            val json = JSONObject(body)
            if (!response.isSuccessful) return@withContext Result.failure(Exception(json.optString("error", "Gagal memuat layanan siswa")))

            // A missing array gives an empty list. An element that is not an object makes
            // getJSONObject throw, which fails the whole call.
            val passesJson = json.optJSONArray("gatePasses") ?: JSONArray()
            val gatePasses = mutableListOf<StudentGatePassItem>()
            for (i in 0 until passesJson.length()) {
                val obj = passesJson.getJSONObject(i)
                gatePasses.add(StudentGatePassItem(
                    passNumber = obj.optString("pass_number", ""),
                    passType = obj.optString("pass_type", "KELUAR"),
                    reason = obj.optString("reason", ""),
                    destination = obj.optString("destination", ""),
                    status = obj.optString("status", "PENDING"),
                    date = obj.optString("date", ""),
                    timeOut = obj.optString("time_out", "")
                ))
            }

            val tickersJson = json.optJSONArray("tickers") ?: JSONArray()
            val tickers = mutableListOf<SatudataTickerItem>()
            for (i in 0 until tickersJson.length()) {
                val obj = tickersJson.getJSONObject(i)
                tickers.add(SatudataTickerItem(
                    title = obj.optString("title", ""),
                    dateInfo = obj.optString("date_info", ""),
                    location = obj.optString("location", "")
                ))
            }

            val servicesJson = json.optJSONArray("services") ?: JSONArray()
            val services = mutableListOf<SatudataServiceItem>()
            for (i in 0 until servicesJson.length()) {
                val obj = servicesJson.getJSONObject(i)
                services.add(SatudataServiceItem(
                    id = obj.optInt("id", i),
                    title = obj.optString("title", ""),
                    description = obj.optString("description", ""),
                    category = obj.optString("category", "Layanan"),
                    url = obj.optString("url", ""),
                    icon = obj.optString("icon", "")
                ))
            }

            Result.success(StudentSatudataResponse(gatePasses, tickers, services))
        }
    } catch (e: Exception) {
        // An exception with no message is reported with the default text.
        Result.failure(Exception(e.message ?: "Gagal memuat layanan siswa"))
    }
}
