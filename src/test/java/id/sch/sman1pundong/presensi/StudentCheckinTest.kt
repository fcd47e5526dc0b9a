/*
 * Tests the student check-in screen under Robolectric. Location fixes are fed through the shadow
 * LocationManager. The photo-and-submit path is driven by calling PresensiCaptureCallback and then
 * PresensiSubmitTask directly with Compose state holders. The assertions read feedback,
 * successDialog and history, which those calls write. Before each test, the location and camera
 * permissions are granted, the check-in deadline is set to 23:59 and student 1001 is logged in.
 */
package id.sch.sman1pundong.presensi

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import id.sch.sman1pundong.presensi.data.AttendanceRecord
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.fetchConfig
import id.sch.sman1pundong.presensi.data.fetchHistory
import id.sch.sman1pundong.presensi.data.fetchSatudataOverview
import id.sch.sman1pundong.presensi.data.fetchStudentSatudata
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StudentCheckinTest : AppTest() {
    /**
     * Holds a success flag and a message from capture or submit; it stays null until one of them
     * reports.
     */
    private val feedback = mutableStateOf<Pair<Boolean, String>?>(null)
    private val successDialog = mutableStateOf<String?>(null)
    private val history = mutableStateOf(emptyList<AttendanceRecord>())

    @Before
    fun student() {
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
        )
        // With a deadline of 23:59, a check-in made at any earlier time of day is on time, as the
        // TEPAT_WAKTU assertion expects.
        server.config.put("checkinDeadline", "23:59")
        loginAs("1001", "rahasia1")
    }

    private fun simulateFix(metersNorth: Double, ageMillis: Long = 0, mock: Boolean = false) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            // Takes one degree of latitude as 111,320 m, so metersNorth = 20 moves the fix about
            // 0.00018 degrees north of the school.
            latitude = SCHOOL_LAT + metersNorth / 111_320.0
            longitude = SCHOOL_LNG
            accuracy = 8f
            time = System.currentTimeMillis() - ageMillis
            // Ages the elapsed-realtime stamp by the same amount as the wall-clock time. For 5
            // minutes that is 300,000 ms, or 300,000,000,000 ns.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() - ageMillis * 1_000_000
            isMock = mock
        }
        // Delivers the fix to listeners of the shadowed location service, as a GPS update would.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    /** A real JPEG through PresensiCaptureCallback, then PresensiSubmitTask, as the screen joins them. */
    private fun checkIn(type: String = "MASUK") = runBlocking {
        // Writes a 64 by 48 blue JPEG where the camera would have saved its shot, so onImageSaved
        // reads a real image file.
        val shot = File(context.cacheDir, "shot.jpg")
        shot.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val photo = mutableStateOf<ByteArray?>(null)
        // coroutineScope waits for any work the callback starts in this scope, so photo is filled
        // in before submit reads it.
        coroutineScope {
            PresensiCaptureCallback(this, shot, photo, mutableStateOf(true), mutableStateOf(true), mutableStateOf(true), feedback)
                .onImageSaved(ImageCapture.OutputFileResults(null))
        }
        // Submit receives the school coordinates and 8 m accuracy directly, so the record is 0 m
        // from the school whatever fix was simulated.
        PresensiSubmitTask(
            context, mutableStateOf(type), mutableStateOf(SCHOOL_LAT), mutableStateOf(SCHOOL_LNG), mutableStateOf(8f),
            mutableStateOf(false), photo, mutableStateOf("gps"), mutableStateOf(true), feedback, successDialog, this,
            mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), mutableStateOf(true),
            history, mutableStateOf(null), {}, mutableStateOf(emptyList()), mutableStateOf(null),
        ).submit()
    }

    @Test
    fun checkInAtSchoolWithSelfieIsRecorded() {
        simulateFix(metersNorth = 20.0)
        launch()
        waitForText("Di dalam radius sekolah", substring = true)
        compose.onNodeWithText("Buka Kamera Selfie").performClick()
        compose.onNodeWithText("Ambil Foto").performScrollTo().performClick()
        // Under Robolectric the camera takes no picture, so the screen shows its failure message.
        // The capture is then done by checkIn below.
        waitForText("Gagal mengambil foto", substring = true)

        checkIn()
        assertEquals(true, feedback.value?.first)
        assertEquals("Presensi MASUK tercatat: TEPAT WAKTU, 0 m dari sekolah.", successDialog.value)
        assertEquals(listOf("MASUK" to "TEPAT_WAKTU"), history.value.map { it.type to it.status })
    }

    @Test
    fun historyTabShowsRecordsAndChart() {
        checkIn()
        launch()
        compose.onNodeWithText("Riwayat").performClick()
        waitForText("Grafik Kehadiran (30 Hari)")
        // A single check-in gives 100% attendance in the 30-day chart.
        compose.onNodeWithText("Hadir 100%").assertExists()
        compose.onNodeWithText("0 m dari sekolah").assertExists()
        compose.onNodeWithText(" WIB", substring = true).assertExists()
    }

    @Test
    fun staleAndMockFixesAreRefusedWithTheirReason() {
        launch()
        waitForText("Mencari lokasi...")
        // A fix 5 minutes old is refused as stale. The next fix is fresh but marked as mock, and
        // it is refused as fake GPS.
        simulateFix(metersNorth = 10.0, ageMillis = 5 * 60_000)
        waitForText("Data GPS usang", substring = true)
        compose.onNodeWithText("Cek Lokasi").performClick()
        simulateFix(metersNorth = 10.0, mock = true)
        waitForText("Terdeteksi Fake GPS", substring = true)
        compose.onNodeWithText("Kirim Presensi MASUK").assertExists()
    }

    @Test
    fun fixOutsideRadiusIsShown() {
        // 1,000 m north lies far beyond the 100 m limit the screen reports.
        simulateFix(metersNorth = 1_000.0)
        launch()
        waitForText("Di luar radius sekolah", substring = true)
        compose.onNodeWithText("batas 100 m", substring = true).assertExists()
    }

    @Test
    fun typeIsPickedFromCheckoutStart() {
        // With checkoutStart at 00:00, every time of day is past it, so the screen offers PULANG.
        server.config.put("checkoutStart", "00:00")
        launch()
        waitForText("Kirim Presensi PULANG")
    }

    @Test
    fun secondCheckInOfSameTypeShowsServersError() {
        checkIn()
        checkIn()
        // The server refuses a second MASUK on the same day, and its message reaches feedback with
        // the flag false.
        assertEquals(false to "Anda sudah presensi MASUK hari ini.", feedback.value)
    }

    @Test
    fun serverErrorFailsTheStudentScreensLoadsInsteadOfEmptyingThem() {
        // Starts a separate loopback server on a free port that answers every path with status 500
        // and a JSON error body.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { exchange ->
            val body = JSONObject().put("error", "Server sedang gangguan").toString().toByteArray()
            exchange.sendResponseHeaders(500, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        failing.start()
        // Points the client at the failing server, so these direct calls never reach the stub.
        System.setProperty("presensi.server", "http://127.0.0.1:${failing.address.port}")
        val loads = runBlocking {
            listOf(PresensiApi.fetchConfig(), PresensiApi.fetchHistory(context), PresensiApi.fetchSatudataOverview(), PresensiApi.fetchStudentSatudata(context))
        }
        failing.stop(0)
        // All 4 loads fail with the server's error text instead of succeeding with empty results.
        assertEquals(List(4) { "Server sedang gangguan" }, loads.map { it.exceptionOrNull()?.message })
    }
}
