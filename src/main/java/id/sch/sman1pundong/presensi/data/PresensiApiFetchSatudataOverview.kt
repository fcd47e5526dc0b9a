/*
 * Loads the public Satu Data overview on the IO dispatcher, with no session or auth header, and
 * maps its "tickers" and "services" arrays into item lists. Missing arrays become empty lists and
 * missing fields fall back to defaults. Parsing therefore fails only on a non-JSON body, an array
 * element that is not an object, or a network error.
 */
package id.sch.sman1pundong.presensi.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun PresensiApi.fetchSatudataOverview(): Result<SatudataOverview> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("https://portal.example/api/integration/satudata-public")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string() ?: ""
            // A non-JSON body throws and becomes a failure, and so does an error status.
            val json = JSONObject(bodyStr)
            if (!response.isSuccessful) return@withContext Result.failure(Exception(json.optString("error", "Gagal memuat layanan Satu Data")))
            // optJSONArray returns null when "tickers" is missing or is not an array. The empty
            // JSONArray then makes the map yield an empty list.
            val tickersArr = json.optJSONArray("tickers") ?: JSONArray()
            val tickers = (0 until tickersArr.length()).map { index ->
                val obj = tickersArr.getJSONObject(index)
                SatudataTickerItem(
                    title = obj.optString("title", ""),
                    dateInfo = obj.optString("date_info", ""),
                    location = obj.optString("location", "")
                )
            }
            val servicesArr = json.optJSONArray("services") ?: JSONArray()
            // A service without an "id" takes its array position as its id, so the third entry
            // gets 2.
            val services = (0 until servicesArr.length()).map { index ->
                val obj = servicesArr.getJSONObject(index)
                SatudataServiceItem(
                    id = obj.optInt("id", index),
                    title = obj.optString("title", ""),
                    description = obj.optString("description", ""),
                    category = obj.optString("category", "Layanan"),
                    url = obj.optString("url", ""),
                    icon = obj.optString("icon", "")
                )
            }
            Result.success(SatudataOverview(tickers = tickers, services = services))
        }
    } catch (e: Exception) {
        // Every exception is rewrapped with only its message kept, and the default text is used
        // when that message is null.
        Result.failure(Exception(e.message ?: "Gagal memuat layanan Satu Data"))
    }
}
