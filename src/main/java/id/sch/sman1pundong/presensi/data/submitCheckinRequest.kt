/*
 * Submits an attendance event of the given type as a multipart form. The form holds location data,
 * device and security flags and a JPEG selfie, and is posted with the saved session's bearer token
 * on the IO dispatcher. The location security pre-check runs first and can stop the call before
 * the session is even read, returning its reason as the failure message. After that the flow
 * matches the other requests: a 401 clears the session, and the reply's "message" or "error"
 * field, or fixed text, becomes the Result.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context

import id.sch.sman1pundong.presensi.security.LocationSecurity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun Context.submitCheckinRequest(
    type: String,
    latitude: Double,
    longitude: Double,
    accuracy: Float,
    isMock: Boolean,
    gpsProvider: String,
    jpegBytes: ByteArray
): Result<String> = withContext(Dispatchers.IO) {
    return@withContext try {
        val securityReport = LocationSecurity.evaluatePreCheck(this@submitCheckinRequest)
        if (!securityReport.allowed) {
            return@withContext Result.failure(Exception(securityReport.reason))
        }

        val session = PresensiApi.getSavedSession(this@submitCheckinRequest)
            ?: return@withContext Result.failure(Exception("UNAUTHORIZED"))

        val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", type)
            .addFormDataPart("latitude", latitude.toString())
            .addFormDataPart("longitude", longitude.toString())
            .addFormDataPart("accuracy", accuracy.toString())
            .addFormDataPart("isMockLocation", isMock.toString())
            .addFormDataPart("isEmulator", LocationSecurity.isEmulatorDevice().toString())
            .addFormDataPart("gpsProvider", gpsProvider)
            .addFormDataPart("securityReason", securityReport.reason)
            .addFormDataPart("deviceId", PresensiApi.getDeviceId(this@submitCheckinRequest))
            .addFormDataPart("source", "MOBILE_ANDROID")
            .addFormDataPart(
                "photo", "selfie.jpg",
                jpegBytes.toRequestBody("image/jpeg".toMediaType())
            )
            .build()

        val request = Request.Builder()
            .url("https://attendance.example/api/attendance/checkin")
            .header("Authorization", "Bearer ${session.first}")
            .post(formBody)
            .build()

        PresensiApi.client.newCall(request).execute().use { response ->
            // The stored token is no longer accepted, so the session is dropped.
            if (response.code == 401) {
                PresensiApi.clearSession(this@submitCheckinRequest)
                // This non-local return leaves withContext directly. Because use is inline with a
                // finally block, the response is still closed.
                return@withContext Result.failure(Exception("UNAUTHORIZED"))
            }

            val body = response.body?.string().orEmpty()
            val json = JSONObject(body)

            if (!response.isSuccessful) {
                Result.failure(Exception(json.optString("error", "Presensi gagal")))
            } else {
                Result.success(json.optString("message", "Presensi berhasil dicatat"))
            }
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal mengirim presensi"))
    }
}
