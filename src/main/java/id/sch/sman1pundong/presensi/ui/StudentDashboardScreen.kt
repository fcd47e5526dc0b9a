/*
 * Runs the student's four tabs: attendance submission, history, school services and account. All
 * screen state lives in MutableState holders created here and passed by reference to refreshData,
 * updateSchoolDistance, PresensiCaptureCallback and PresensiSubmitTask, which write their results
 * back. Submitting needs a location fix and a selfie first: checkLocation gets a verified fix, and
 * the camera branch fills capturedJpeg. Only then is the send button enabled. Data is refreshed
 * once on entry together with a location check, and onLogout is passed to the helpers that receive
 * it as the route out when the session ends.
 */
package id.sch.sman1pundong.presensi.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import id.sch.sman1pundong.presensi.PresensiCaptureCallback
import id.sch.sman1pundong.presensi.PresensiSubmitTask
import id.sch.sman1pundong.presensi.data.AttendanceRecord
import id.sch.sman1pundong.presensi.data.SatudataOverview
import id.sch.sman1pundong.presensi.data.SchoolConfig
import id.sch.sman1pundong.presensi.data.StudentChartData
import id.sch.sman1pundong.presensi.data.StudentGatePassItem
import id.sch.sman1pundong.presensi.data.StudentProfile
import id.sch.sman1pundong.presensi.refreshData
import id.sch.sman1pundong.presensi.security.LocationSecurity
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.updateSchoolDistance
import java.io.File
import kotlinx.coroutines.launch

/**
 * The student's screen: check-in / check-out (location fix, selfie, submit), the history with its
 * chart, the Smart System services with the gate pass form, and the account part. Links open through
 * onOpenUrl.
 */
@Composable
fun StudentDashboardScreen(profile: StudentProfile, onLogout: () -> Unit, onOpenUrl: (String, String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Either MASUK or PULANG. Tapping a chip sets it and clears autoPickedType, which otherwise
    // stays true.
    val selectedType = remember { mutableStateOf("MASUK") }
    val autoPickedType = remember { mutableStateOf(true) }
    // Coordinates stay null until a fix passes LocationSecurity; a refused fix leaves the previous
    // values in place.
    val gpsLat = remember { mutableStateOf<Double?>(null) }
    val gpsLng = remember { mutableStateOf<Double?>(null) }
    val gpsAcc = remember { mutableStateOf<Float?>(null) }
    val isMockGps = remember { mutableStateOf(false) }
    val gpsProvider = remember { mutableStateOf("unknown") }
    val distanceMeters = remember { mutableStateOf<Int?>(null) }
    // Null before any distance check; only true turns the location banner green.
    val gpsInside = remember { mutableStateOf<Boolean?>(null) }
    val gpsBanner = remember { mutableStateOf<String?>(null) }
    val capturedJpeg = remember { mutableStateOf<ByteArray?>(null) }
    val cameraOpen = remember { mutableStateOf(false) }
    val cameraReady = remember { mutableStateOf(false) }
    val capturingPhoto = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val feedbackMsg = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    val successDialogMsg = remember { mutableStateOf<String?>(null) }
    val schoolConfig = remember { mutableStateOf<SchoolConfig?>(null) }
    val history = remember { mutableStateOf(emptyList<AttendanceRecord>()) }
    val studentChart = remember { mutableStateOf<StudentChartData?>(null) }
    val gatePasses = remember { mutableStateOf(emptyList<StudentGatePassItem>()) }
    val satudataOverview = remember { mutableStateOf<SatudataOverview?>(null) }
    // Remembered so that the same capture use case is bound in SelfieCamera and used by the
    // take-photo button.
    val imageCapture = remember { ImageCapture.Builder().build() }
    // Tab index 0 to 3, matching the four labels in the tab row.
    var tab by remember { mutableIntStateOf(0) }

    // Passes every holder that refreshData receives, plus onLogout; the same lambda is handed to
    // the services section as its refresh action.
    val refresh = {
        refreshData(
            scope, context, schoolConfig, gpsLat, gpsLng, isMockGps, distanceMeters, gpsInside, gpsAcc, gpsBanner,
            autoPickedType, selectedType, history, studentChart, onLogout, gatePasses, satudataOverview,
        )
    }
    // One fix from LocationManager, checked by LocationSecurity; a refused fix shows the reason and is not used.
    val takeFix = {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        gpsBanner.value = "Mencari lokasi..."
        LocationManagerCompat.getCurrentLocation(lm, provider, CancellationSignal(), ContextCompat.getMainExecutor(context)) { loc ->
            val report = loc?.let { LocationSecurity.verifyLocationFix(context, lm, it) }
            when {
                // report is null only when loc is null, since it is built inside loc?.let; either
                // way nothing is stored and the banner asks for another try.
                loc == null || report == null -> gpsBanner.value = "Lokasi belum didapat. Tekan Cek Lokasi lagi di area terbuka."
                // A refused fix shows the reason from LocationSecurity, and the stored
                // coordinates, mock flag and distance stay as they were.
                !report.allowed -> gpsBanner.value = report.reason
                else -> {
                    gpsLat.value = loc.latitude
                    gpsLng.value = loc.longitude
                    gpsAcc.value = loc.accuracy
                    isMockGps.value = report.isMock
                    // When the fix carries no provider name, this falls back to the provider
                    // requested above: GPS when it is enabled, network otherwise.
                    gpsProvider.value = loc.provider ?: provider
                    // Runs after the coordinates and accuracy are stored, since it receives those
                    // holders along with the school config; if no config has loaded yet, it gets
                    // null.
                    updateSchoolDistance(schoolConfig.value, gpsLat, gpsLng, gpsAcc, distanceMeters, gpsInside, gpsBanner)
                }
            }
        }
    }
    // Either fine or coarse permission is enough to go on, so a user who grants only approximate
    // location still triggers a fix.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) takeFix() else gpsBanner.value = "Izin lokasi ditolak."
    }
    // Only fine location is checked here, so a user holding just coarse permission goes through
    // the permission request again before each fix.
    val checkLocation = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            takeFix()
        } else {
            locationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
    // Granting the camera opens it at once; refusing shows the message in the submit feedback
    // banner.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraOpen.value = true else feedbackMsg.value = false to "Izin kamera ditolak."
    }
    // Keyed on Unit, so the data refresh and the first location check run once, when the screen
    // first appears, not on tab switches.
    LaunchedEffect(Unit) {
        refresh()
        checkLocation()
    }

    Column(Modifier.fillMaxSize()) {
        ScreenHeader(profile.name, "NIS ${profile.nis} • ${profile.className}", onLogout)
        TabRow(selectedTabIndex = tab) {
            listOf("Presensi", "Riwayat", "Layanan", "Akun").forEachIndexed { index, label ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label, fontSize = 12.sp) })
            }
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Tab 3, the account tab, is reached through the else branch.
            when (tab) {
                0 -> {
                    val config = schoolConfig.value
                    Text(config?.schoolName ?: "Memuat konfigurasi sekolah...", color = brandInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    if (config != null) {
                        Text("Batas masuk ${config.checkinDeadline} WIB • Pulang mulai ${config.checkoutStart} WIB", color = brandMuted, fontSize = 12.sp)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip writes its own type, and a manual pick marks the type as no
                        // longer auto-chosen.
                        listOf("MASUK", "PULANG").forEach { type ->
                            FilterChip(
                                selected = selectedType.value == type,
                                onClick = {
                                    selectedType.value = type
                                    autoPickedType.value = false
                                },
                                label = { Text(type) },
                            )
                        }
                    }
                    // The banner is green only when gpsInside is true; null (not yet checked) and
                    // false both show red.
                    gpsBanner.value?.let { banner -> FeedbackBanner((gpsInside.value == true) to banner) }
                    OutlinedButton(onClick = { checkLocation() }, modifier = Modifier.fillMaxWidth()) { Text("Cek Lokasi") }
                    when {
                        // Order matters: a captured photo takes precedence over an open camera,
                        // which takes precedence over the open button. Tapping here drops the
                        // photo.
                        capturedJpeg.value != null -> OutlinedButton(onClick = { capturedJpeg.value = null }, modifier = Modifier.fillMaxWidth()) {
                            // Integer division rounds down, so 150000 bytes shows as 146 KB.
                            Text("Foto siap (${capturedJpeg.value!!.size / 1024} KB) • Ulangi Foto")
                        }
                        cameraOpen.value -> {
                            SelfieCamera(imageCapture, cameraReady)
                            // capturingPhoto disables this button until PresensiCaptureCallback
                            // handles the result, and that callback also receives the photo,
                            // camera, ready and feedback holders; each tap writes to a new
                            // temporary file in the cache directory.
                            Button(
                                onClick = {
                                    capturingPhoto.value = true
                                    val file = File.createTempFile("selfie", ".jpg", context.cacheDir)
                                    imageCapture.takePicture(
                                        ImageCapture.OutputFileOptions.Builder(file).build(),
                                        ContextCompat.getMainExecutor(context),
                                        PresensiCaptureCallback(scope, file, capturedJpeg, cameraOpen, cameraReady, capturingPhoto, feedbackMsg),
                                    )
                                },
                                enabled = !capturingPhoto.value,
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text(if (capturingPhoto.value) "Memproses foto..." else "Ambil Foto") }
                        }
                        else -> OutlinedButton(
                            onClick = {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    // With permission already held, the camera opens without
                                    // asking.
                                    cameraOpen.value = true
                                } else {
                                    cameraPermission.launch(Manifest.permission.CAMERA)
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Buka Kamera Selfie") }
                    }
                    // Shows the camera and submit messages; null shows nothing.
                    FeedbackBanner(feedbackMsg.value)
                    // Enabled only with a latitude from a fix, a photo, and no send in flight.
                    // submitting is set before the coroutine starts, so the button greys out at
                    // once.
                    Button(
                        onClick = {
                            submitting.value = true
                            scope.launch {
                                // The task gets every holder it may update, the scope and
                                // onLogout; submit() runs in this screen's scope and is cancelled
                                // if the screen leaves composition.
                                PresensiSubmitTask(
                                    context, selectedType, gpsLat, gpsLng, gpsAcc, isMockGps, capturedJpeg, gpsProvider, submitting,
                                    feedbackMsg, successDialogMsg, scope, schoolConfig, distanceMeters, gpsInside, gpsBanner,
                                    autoPickedType, history, studentChart, onLogout, gatePasses, satudataOverview,
                                ).submit()
                            }
                        },
                        enabled = gpsLat.value != null && capturedJpeg.value != null && !submitting.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(if (submitting.value) "Mengirim..." else "Kirim Presensi ${selectedType.value}") }
                }
                1 -> {
                    // The chart appears only once loaded, and the empty message and the list never
                    // both draw, since forEach on an empty list draws nothing.
                    studentChart.value?.let { StudentAttendanceChartCard(it) }
                    if (history.value.isEmpty()) Text("Belum ada riwayat presensi.", color = brandMuted, fontSize = 13.sp)
                    history.value.forEach { AttendanceRecordRow(it) }
                }
                // The section's seventh slot, onSubmitted, is where submitGatePass hands an expired session.
                2 -> SmartSystemSection(
                    overview = satudataOverview.value,
                    studentNis = profile.nis,
                    showIzinForm = true,
                    gatePasses = gatePasses.value,
                    onRefresh = refresh,
                    onOpenUrl = onOpenUrl,
                    onSubmitted = onLogout,
                )
                else -> StudentAccountScreen(profile, onOpenUrl, onSessionExpired = onLogout)
            }
        }
    }
    // Set by the submit task; closing the dialog either way clears the message, which removes the
    // dialog.
    successDialogMsg.value?.let { message ->
        AlertDialog(
            onDismissRequest = { successDialogMsg.value = null },
            title = { Text("Presensi Berhasil") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { successDialogMsg.value = null }) { Text("OK") } },
        )
    }
}

/** The front camera's preview, with imageCapture bound to it; without a camera the reason shows below it. */
@Composable
private fun SelfieCamera(imageCapture: ImageCapture, cameraReady: MutableState<Boolean>) {
    // The camera is bound to this owner's lifecycle, so CameraX stops it when the owner is stopped
    // or destroyed.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holds the failure text and stays null while the camera works.
    var unavailable by remember { mutableStateOf<String?>(null) }
    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).also { view ->
                val fail = { e: Throwable -> unavailable = "Kamera tidak tersedia: ${e.message}" }
                // getInstance is wrapped as well, so a failure either while fetching the provider
                // or while binding ends in the same message.
                runCatching { ProcessCameraProvider.getInstance(ctx) }
                    .onSuccess { future ->
                        future.addListener({
                            // Runs on the main executor once the provider future has completed, so
                            // get() returns without waiting.
                            runCatching {
                                val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
                                // Binds the front camera with both the preview and imageCapture in
                                // one call, so capture uses the same camera the preview shows.
                                future.get().bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture)
                                // Set only after binding succeeds; on failure it is left as it
                                // was.
                                cameraReady.value = true
                            }.onFailure(fail)
                        }, ContextCompat.getMainExecutor(ctx))
                    }
                    .onFailure(fail)
            }
        },
        modifier = Modifier.fillMaxWidth().height(260.dp),
    )
    // Shown under the preview, which keeps its place in the layout.
    unavailable?.let { Text(it, color = brandMuted, fontSize = 12.sp) }
}
