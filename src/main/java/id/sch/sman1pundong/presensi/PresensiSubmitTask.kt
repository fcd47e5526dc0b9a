/*
 * Turns the check-in form's shared Compose state into one request and writes the outcome back into
 * that same state. The caller sets submitting to true and calls submit() from a coroutine. The
 * method reads the type, GPS and photo holders, awaits the Result from submitCheckinRequest, and
 * always clears submitting before it branches. Most constructor parameters are only forwarded to
 * refreshData on success.
 */
package id.sch.sman1pundong.presensi

import android.content.Context
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AttendanceRecord
import id.sch.sman1pundong.presensi.data.SatudataOverview
import id.sch.sman1pundong.presensi.data.SchoolConfig
import id.sch.sman1pundong.presensi.data.StudentChartData
import id.sch.sman1pundong.presensi.data.StudentGatePassItem
import id.sch.sman1pundong.presensi.data.submitCheckinRequest
import kotlinx.coroutines.CoroutineScope

// PresensiSubmitTask.submit() sends a check-in to the backend; on success it
// refreshes dashboard data, and in either case it updates UI state based on the outcome.

internal class PresensiSubmitTask(
    private val context: Context,
    private val selectedType: MutableState<String>,
    private val gpsLat: MutableState<Double?>,
    private val gpsLng: MutableState<Double?>,
    private val gpsAcc: MutableState<Float?>,
    private val isMockGps: MutableState<Boolean>,
    private val capturedJpeg: MutableState<ByteArray?>,
    private val gpsProvider: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val feedbackMsg: MutableState<Pair<Boolean, String>?>,
    private val successDialogMsg: MutableState<String?>,
    private val scope: CoroutineScope,
    private val schoolConfig: MutableState<SchoolConfig?>,
    private val distanceMeters: MutableState<Int?>,
    private val gpsInside: MutableState<Boolean?>,
    private val gpsBanner: MutableState<String?>,
    private val autoPickedType: MutableState<Boolean>,
    private val history: MutableState<List<AttendanceRecord>>,
    private val studentChart: MutableState<StudentChartData?>,
    private val onSessionExpired: () -> Unit,
    private val gatePasses: MutableState<List<StudentGatePassItem>>,
    private val satudataOverview: MutableState<SatudataOverview?>,
) {
    suspend fun submit() {
        // gpsLat, gpsLng and capturedJpeg must be non-null, or the !! throws NullPointerException
        // before any request is sent and submitting stays true. A missing accuracy is sent as 15f.
        val result = context.submitCheckinRequest(
            type              = selectedType.value,
            latitude          = gpsLat.value!!,
            longitude         = gpsLng.value!!,
            accuracy          = gpsAcc.value ?: 15f,
            isMock            = isMockGps.value,
            jpegBytes         = capturedJpeg.value!!,
            gpsProvider       = gpsProvider.value,
        )
        // This is cleared before either branch, so the submit control is re-enabled on both
        // success and failure.
        submitting.value = false

        result.onSuccess { msg ->
            feedbackMsg.value = true to msg
            successDialogMsg.value = msg
            // Dropping the photo means a second check-in needs a fresh capture, since submit()
            // reads capturedJpeg with !!.
            capturedJpeg.value = null
            refreshData(
                scope = scope,
                context = context,
                schoolConfig = schoolConfig,
                gpsLat = gpsLat,
                gpsLng = gpsLng,
                isMockGps = isMockGps,
                distanceMeters = distanceMeters,
                gpsInside = gpsInside,
                gpsAcc = gpsAcc,
                gpsBanner = gpsBanner,
                autoPickedType = autoPickedType,
                selectedType = selectedType,
                history = history,
                studentChart = studentChart,
                onSessionExpired = onSessionExpired,
                gatePasses = gatePasses,
                satudataOverview = satudataOverview,
            )
        }
        result.onFailure { e ->
            if (e.message == "UNAUTHORIZED") {
                onSessionExpired()
            } else {
                feedbackMsg.value = false to (e.message ?: "Gagal mengirim presensi")
            }
        }
    }
}
