/*
 * Loads the admin dashboard summary on the IO dispatcher, with optional date and class filters. It
 * authenticates with the token from the saved session. A 401 response clears that session and
 * fails with "UNAUTHORIZED". Any other error status fails with the server's "error" text. A
 * successful body is parsed into AdminDashboardData, including its trend and recent lists. Any
 * thrown exception, including a JSON parse error, becomes a failure that carries its message.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun PresensiApi.fetchAdminDashboard(
    context: Context,
    date: String?,
    className: String?,
): Result<AdminDashboardData> = withContext(Dispatchers.IO) {
    try {
        // The first element of the saved pair is sent as the bearer token; with no saved session
        // the call fails before any network request is made.
        val saved = PresensiApi.getSavedSession(context)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        val params = mutableListOf<String>()
        // A null or blank filter is left out of the query rather than sent empty; values are
        // form-encoded, so className "X A" becomes "class_name=X+A".
        if (!date.isNullOrBlank()) {
            params.add("date=${URLEncoder.encode(date, "UTF-8")}")
        }
        if (!className.isNullOrBlank()) {
            params.add("class_name=${URLEncoder.encode(className, "UTF-8")}")
        }
        // With no filters the URL gets no trailing "?"; with both filters the parts are joined as
        // "?date=…&class_name=…".
        val query = if (params.isNotEmpty()) "?${params.joinToString("&")}" else ""

        val req = Request.Builder()
            .url("https://presensi.example/api/admin/dashboard$query")
            .header("Authorization", "Bearer ${saved.first}")
            .get()
            .build()

        // execute blocks the thread, which is why the function runs on Dispatchers.IO; use closes
        // the response on every return path.
        PresensiApi.client.newCall(req).execute().use { resp ->
            if (resp.code == 401) {
                // The 401 check comes before body parsing, so a non-JSON 401 body still yields
                // "UNAUTHORIZED", and later calls fail at getSavedSession.
                PresensiApi.clearSession(context)
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }

            val body = resp.body?.string() ?: ""
            // An empty or non-JSON body throws here and ends in the catch below; parsing happens
            // before the status check so an error body's "error" field can be used.
            val data = JSONObject(body)
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(data.optString("error", "Gagal memuat dashboard")))
            }

            val classesArr = data.optJSONArray("classes") ?: JSONArray()
            val classes = buildList {
                for (index in 0 until classesArr.length()) add(classesArr.getString(index))
            }

            // Missing statusCounts gives zero for all five totals; trend points carry a combined
            // izinSakit count, while the totals keep IZIN and SAKIT separate.
            val statusCounts = data.optJSONObject("statusCounts") ?: JSONObject()
            val trendArr = data.optJSONArray("trend") ?: JSONArray()
            val trend = buildList {
                for (index in 0 until trendArr.length()) {
                    val point = trendArr.getJSONObject(index)
                    add(
                        AdminTrendPoint(
                            date = point.optString("date", ""),
                            label = point.optString("label", ""),
                            tepatWaktu = point.optInt("tepatWaktu", 0),
                            terlambat = point.optInt("terlambat", 0),
                            izinSakit = point.optInt("izinSakit", 0),
                            alpa = point.optInt("alpa", 0),
                            totalMasuk = point.optInt("totalMasuk", 0),
                        )
                    )
                }
            }

            // In each recent item, id, date, type, status and created_at are required, so one
            // missing field fails the whole call; distance_meters is null when JSON null or
            // absent, and notes become null when JSON null or blank.
            val recentArr = data.optJSONArray("recent") ?: JSONArray()
            val recent = buildList {
                for (index in 0 until recentArr.length()) {
                    val item = recentArr.getJSONObject(index)
                    add(
                        AdminAttendanceItem(
                            id = item.getInt("id"),
                            date = item.getString("date"),
                            type = item.getString("type"),
                            status = item.getString("status"),
                            distanceMeters = if (item.isNull("distance_meters")) null else item.getInt("distance_meters"),
                            source = item.optString("source", "WEB"),
                            notes = if (item.isNull("notes")) null else item.optString("notes", "").ifBlank { null },
                            createdAt = item.getString("created_at"),
                            nis = item.optString("nis", ""),
                            email = item.optString("email", ""),
                            name = item.optString("name", ""),
                            className = item.optString("class_name", ""),
                        )
                    )
                }
            }

            Result.success(
                AdminDashboardData(
                    date = data.optString("date", ""),
                    classes = classes,
                    totalStudents = data.optInt("totalStudents", 0),
                    totalMasuk = data.optInt("totalMasuk", 0),
                    belumMasuk = data.optInt("belumMasuk", 0),
                    totalPulang = data.optInt("totalPulang", 0),
                    tepatWaktu = statusCounts.optInt("TEPAT_WAKTU", 0),
                    terlambat = statusCounts.optInt("TERLAMBAT", 0),
                    izin = statusCounts.optInt("IZIN", 0),
                    sakit = statusCounts.optInt("SAKIT", 0),
                    alpa = statusCounts.optInt("ALPA", 0),
                    trend = trend,
                    recent = recent,
                )
            )
        }
    } catch (exception: Exception) {
        // The original exception message is kept; the fallback text is used only when that message
        // is null.
        Result.failure(Exception(exception.message ?: "Gagal memuat dashboard admin"))
    }
}
