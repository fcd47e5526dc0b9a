package id.sch.sman1pundong.presensi.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Sends no Authorization header. An error status fails with the server's "error" text; any other
 * JSON body yields a config, with each missing field replaced by its default.
 */
suspend fun PresensiApi.fetchConfig(): Result<SchoolConfig> = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("https://presensi.example/api/attendance/config")
            .get()
            .build()

        PresensiApi.client.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            val data = JSONObject(body)
            if (!resp.isSuccessful) return@withContext Result.failure(Exception(data.optString("error", "Gagal memuat konfigurasi sekolah")))
            Result.success(
                SchoolConfig(
                    schoolName = data.optString("schoolName", "Sekolah Contoh"),
                    schoolLat = data.optDouble("schoolLat", -7.957681),
                    schoolLng = data.optDouble("schoolLng", 110.346210),
                    radiusMeters = data.optInt("radiusMeters", 100),
                    checkinDeadline = data.optString("checkinDeadline", "07:15"),
                    checkoutStart = data.optString("checkoutStart", "14:00"),
                )
            )
        }
    } catch (exception: Exception) {
        // The exception is passed through as-is, not rewrapped with a fallback message.
        Result.failure(exception)
    }
}
