package id.sch.sman1pundong.presensi

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableState
import id.sch.sman1pundong.presensi.data.AttendanceRecord
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.SatudataOverview
import id.sch.sman1pundong.presensi.data.SchoolConfig
import id.sch.sman1pundong.presensi.data.StudentChartData
import id.sch.sman1pundong.presensi.data.StudentGatePassItem
import id.sch.sman1pundong.presensi.data.fetchConfig
import id.sch.sman1pundong.presensi.data.fetchHistory
import id.sch.sman1pundong.presensi.data.fetchSatudataOverview
import id.sch.sman1pundong.presensi.data.fetchStudentSatudata
import id.sch.sman1pundong.presensi.ui.currentWibMinutes
import id.sch.sman1pundong.presensi.ui.parseHmToMinutes
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads the student's screen: the school's config (and with it the distance of the current fix and,
 * unless the student picked one, the type), history and chart, the Smart System overview and the
 * student's gate passes. A session the server rejects ends in onSessionExpired.
 */
internal fun refreshData(
    scope: CoroutineScope,
    context: Context,
    schoolConfig: MutableState<SchoolConfig?>,
    gpsLat: MutableState<Double?>,
    gpsLng: MutableState<Double?>,
    isMockGps: MutableState<Boolean>,
    distanceMeters: MutableState<Int?>,
    gpsInside: MutableState<Boolean?>,
    gpsAcc: MutableState<Float?>,
    gpsBanner: MutableState<String?>,
    autoPickedType: MutableState<Boolean>,
    selectedType: MutableState<String>,
    history: MutableState<List<AttendanceRecord>>,
    studentChart: MutableState<StudentChartData?>,
    onSessionExpired: () -> Unit,
    gatePasses: MutableState<List<StudentGatePassItem>>,
    satudataOverview: MutableState<SatudataOverview?>,
) {
    scope.launch {
        PresensiApi.fetchConfig().onSuccess { config ->
            schoolConfig.value = config
            if (autoPickedType.value) {
                selectedType.value = if (currentWibMinutes() >= parseHmToMinutes(config.checkoutStart)) "PULANG" else "MASUK"
            }
            updateSchoolDistance(config, gpsLat, gpsLng, gpsAcc, distanceMeters, gpsInside, gpsBanner)
        }
        PresensiApi.fetchHistory(context)
            .onSuccess {
                history.value = it.items
                studentChart.value = it.chart
            }
            .onFailure { if (it.message == "UNAUTHORIZED") return@launch onSessionExpired() }
        PresensiApi.fetchSatudataOverview().onSuccess { satudataOverview.value = it }
        PresensiApi.fetchStudentSatudata(context)
            .onSuccess {
                gatePasses.value = it.gatePasses
                // The student's own tickers and services, where the server gives them, replace the
                // public ones.
                if (it.services.isNotEmpty()) satudataOverview.value = SatudataOverview(it.tickers, it.services)
            }
            .onFailure { if (it.message == "UNAUTHORIZED") onSessionExpired() }
    }
}

/**
 * Sets the distance of the current fix to the school, whether it lies within the school's radius, and
 * the banner that tells it. Nothing changes until both a fix and the config are there.
 */
internal fun updateSchoolDistance(
    config: SchoolConfig?,
    gpsLat: MutableState<Double?>,
    gpsLng: MutableState<Double?>,
    gpsAcc: MutableState<Float?>,
    distanceMeters: MutableState<Int?>,
    gpsInside: MutableState<Boolean?>,
    gpsBanner: MutableState<String?>,
) {
    val lat = gpsLat.value ?: return
    val lng = gpsLng.value ?: return
    if (config == null) return
    val result = FloatArray(1)
    Location.distanceBetween(lat, lng, config.schoolLat, config.schoolLng, result)
    val meters = result[0].roundToInt()
    val inside = meters <= config.radiusMeters
    distanceMeters.value = meters
    gpsInside.value = inside
    val accuracy = gpsAcc.value?.let { " (akurasi ±${it.roundToInt()} m)" }.orEmpty()
    gpsBanner.value = if (inside) {
        "Di dalam radius sekolah: $meters m dari ${config.schoolName}$accuracy."
    } else {
        "Di luar radius sekolah: $meters m dari ${config.schoolName}, batas ${config.radiusMeters} m$accuracy."
    }
}
