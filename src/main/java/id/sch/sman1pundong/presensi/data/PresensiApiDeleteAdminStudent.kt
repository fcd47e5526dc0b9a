/*
 * Deletes one student through the admin endpoint on the IO dispatcher and returns the server's
 * message as a Result, never throwing.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun deleteAdminStudent(context: Context, studentId: Int): Result<String> = withContext(Dispatchers.IO) {
    try {
        val session = PresensiApi.getSavedSession(context) ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))
        val req = Request.Builder().url("https://presensi.example/api/admin/students/$studentId")
            .header("Authorization", "Bearer ${session.first}").delete().build()
        PresensiApi.client.newCall(req).execute().use { resp ->
            if (resp.code == 401) { PresensiApi.clearSession(context); return@withContext Result.failure(Exception("UNAUTHORIZED")) }
            // An empty or non-JSON body throws here and is turned into a failure by the catch.
            val json = JSONObject(resp.body?.string() ?: "")
            if (!resp.isSuccessful) return@withContext Result.failure(Exception(json.optString("error", "Gagal menghapus siswa")))
            Result.success(json.optString("message", "Data siswa berhasil dihapus."))
        }
    } catch (e: Exception) { Result.failure(Exception(e.message ?: "Gagal menghapus siswa")) }
}
