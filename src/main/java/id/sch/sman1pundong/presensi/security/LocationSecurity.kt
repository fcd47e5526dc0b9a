/*
 * Decides whether the device and a location fix may be used for attendance, returning a
 * LocationIntegrityReport. evaluatePreCheck runs the device-level checks in a fixed order and
 * stops at the first failure: emulator signs, then installed packages from a known list, then the
 * legacy setting. verifyLocationFix runs that pre-check first, then tests the given fix. It looks
 * for a mock flag on the fix or on any provider's recent last-known fix, then checks age and zero
 * accuracy, and for GPS fixes compares distance against the network provider. The object keeps no
 * mutable state; only the fixed package list is shared.
 */
package id.sch.sman1pundong.presensi.security

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import java.io.File

object LocationSecurity {

    /**
     * findInstalledMockApp probes these names in list order and reports the first one installed,
     * so the order decides which name the user sees when several are present.
     */
    private val KNOWN_MOCK_PACKAGES = listOf(
        "com.lexa.fakegps",
        "com.incorporateapps.fakegps.fre",
        "com.incorporateapps.fakegps_route",
        "com.fakegps.mock",
        "com.gsmartstudio.fakegps",
        "com.blogspot.newapphorizons.fakegps",
        "com.rosteam.gpsemulator",
        "com.evezzon.fakegps",
        "io.github.qazcetelic.mocklocation",
        "fr.dvilleneuve.lockito",
        "ru.gavrikov.mocklocations",
        "com.lkr.fakelocation",
        "com.fly.gps",
        "com.theappninjas.fakegpsjoystick",
        "org.hola.gpslocation",
        "com.pe.fakegpsrun",
        "de.robv.android.xposed.installer",
        "org.lsposed.manager"
    )

    /**
     * 1. Deteksi lingkungan Emulator / Virtual Machine secara komprehensif.
     */
    fun isEmulatorDevice(): Boolean {
        // Each Build string is lowercased once, so every marker below matches case-insensitively
        // and only needs a lowercase spelling.
        val fp = Build.FINGERPRINT.lowercase()
        val model = Build.MODEL.lowercase()
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        val device = Build.DEVICE.lowercase()
        val product = Build.PRODUCT.lowercase()
        val hardware = Build.HARDWARE.lowercase()

        // Periksa tanda-tanda umum
        val isEmulator = fp.startsWith("generic") ||
                fp.startsWith("unknown") ||
                fp.contains("emulator") ||
                fp.contains("sdk_gphone") ||
                fp.contains("vbox") ||
                fp.contains("genymotion") ||
                model.contains("google_sdk") ||
                model.contains("emulator") ||
                model.contains("android sdk built for") ||
                model.contains("droid4x") ||
                model.contains("bluestacks") ||
                model.contains("nox") ||
                model.contains("ldplayer") ||
                model.contains("mumu") ||
                model.contains("sdk_gphone") ||
                manufacturer.contains("genymotion") ||
                manufacturer.contains("bluestacks") ||
                manufacturer.contains("nox") ||
                manufacturer.contains("ldplayer") ||
                manufacturer.contains("microvirt") ||
                manufacturer.contains("netease") ||
                (brand.startsWith("generic") && device.startsWith("generic")) ||
                device.contains("emu64") ||
                device.contains("ranchu") ||
                device.contains("goldfish") ||
                device.contains("vbox86p") ||
                product in setOf("sdk", "google_sdk", "sdk_x86", "sdk_gphone_x86", "sdk_gphone_arm64", "vbox86p", "emulator", "simulator") ||
                product.contains("sdk_gphone") ||
                hardware.contains("vbox86") ||
                hardware in setOf("goldfish", "ranchu", "nox", "ttvm_x86", "android_x86")

        // A property match returns early, so the filesystem probe below runs only when the Build
        // strings look ordinary.
        if (isEmulator) return true

        // Periksa file snapshot/tracker khusus emulator umum
        val qemuFiles = listOf(
            "/dev/qemu_pipe",
            "/dev/socket/qemud",
            "/sys/qemu_trace",
            "/system/lib/libc_malloc_debug_qemu.so"
        )
        // A probe that throws is treated as absent, and the loop moves on to the next path.
        for (path in qemuFiles) {
            try {
                if (File(path).exists()) return true
            } catch (_: Exception) {}
        }

        return false
    }

    /**
     * 2. Scanner Paket Aplikasi: Memeriksa apakah ada app fake GPS populer yang terinstal.
     */
    fun findInstalledMockApp(context: Context): String? {
        val pm = context.packageManager
        for (pkg in KNOWN_MOCK_PACKAGES) {
            try {
                // getPackageInfo throws when the name is not found, so reaching the return means
                // the package was resolved. API 33 and later use the PackageInfoFlags overload;
                // older levels use the int-flag overload.
                if (Build.VERSION.SDK_INT >= 33) {
                    pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    pm.getPackageInfo(pkg, 0)
                }
                return pkg
            } catch (_: Exception) {}
        }
        // Null means no listed package was resolved.
        return null
    }

    /**
     * 3. Pemeriksaan Flag Lokasi Mock di objek Location.
     */
    fun isLocationMock(location: Location): Boolean {
        // Android 12 (S) and later expose isMock; older levels use the deprecated
        // isFromMockProvider flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock
        } else {
            @Suppress("DEPRECATION")
            return location.isFromMockProvider
        }
    }

    /**
     * 4. Pemeriksaan Kesegaran Lokasi (Freshness/Age).
     */
    fun isLocationFresh(location: Location, maxAgeMs: Long = 60_000L): Boolean {
        // Age is measured on the elapsed-realtime clock, which ignores wall-clock changes. For
        // example, a fix from 30 s ago gives 30_000_000_000 ns, inside 0..60_000_000_000 for the
        // default limit. A negative age, with the fix stamped in the future, fails.
        val ageNanos = SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos
        return ageNanos in 0..maxAgeMs * 1_000_000L
    }

    /**
     * 5. Scanner global provider mock: Memeriksa apakah ada provider system GPS/Network yang sedang menjalankan mock (time skew tolerance 3 menit).
     */
    fun hasAnyRecentMockProvider(lm: LocationManager): Boolean {
        // The fused provider is added only from API 31, where FUSED_PROVIDER exists.
        val providers = mutableListOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
        if (Build.VERSION.SDK_INT >= 31) {
            providers.add(LocationManager.FUSED_PROVIDER)
        }
        for (provider in providers) {
            // A disabled provider, or any exception while querying it, yields null, which the
            // check below skips.
            val loc = try {
                if (lm.isProviderEnabled(provider)) {
                    lm.getLastKnownLocation(provider)
                } else {
                    null
                }
            } catch (_: Exception) { null }
            // Only a last-known fix at most 180 s old that carries the mock flag counts, so an
            // older mocked fix is ignored.
            if (loc != null && isLocationFresh(loc, 180_000L) && isLocationMock(loc)) {
                return true
            }
        }
        return false
    }

    /**
     * Pemeriksaan Pra-Sinyal (Sebelum GPS Fix).
     */
    fun evaluatePreCheck(context: Context): LocationIntegrityReport {
        // Emulator Check
        if (isEmulatorDevice()) {
            // Each check returns on failure, so only one reason is reported, and an emulator
            // outranks an installed mock app.
            return LocationIntegrityReport(
                allowed = false,
                isEmulator = true,
                reason = "Presensi ditolak: perangkat terdeteksi emulator/mesin virtual (${Build.MODEL}). Gunakan HP asli."
            )
        }

        // Installed Mock App Scanner
        val mockApp = findInstalledMockApp(context)
        if (mockApp != null) {
            return LocationIntegrityReport(
                allowed = false,
                isMock = true,
                reason = "Terdeteksi aplikasi pengubah lokasi ($mockApp) terpasang di HP. Hapus aplikasi tersebut terlebih dahulu."
            )
        }

        // Legacy setting check
        if (isLegacyMockSettingEnabled(context)) {
            return LocationIntegrityReport(
                allowed = false,
                isMock = true,
                reason = "Fitur Mock Location di Opsi Pengembang masih aktif. Nonaktifkan terlebih dahulu."
            )
        }

        // Reached only when none of the three checks denied.
        return LocationIntegrityReport(allowed = true)
    }

    /**
     * Pemeriksaan Integritas Fix Lokasi GPS (Logika Hibrida Stabil).
     */
    fun verifyLocationFix(
        context: Context,
        lm: LocationManager,
        loc: Location
    ): LocationIntegrityReport {
        // 1-3. Emulator, paket mock, dan setting mock lama
        val preCheck = evaluatePreCheck(context)
        // A failed pre-check is returned unchanged, keeping its isEmulator or isMock flag.
        if (!preCheck.allowed) {
            return preCheck
        }

        // 4. Cek Global Provider Mock
        if (isLocationMock(loc) || hasAnyRecentMockProvider(lm)) {
            // The positional arguments are allowed, isMock, isEmulator and reason, so this denial
            // sets isMock.
            return LocationIntegrityReport(false, true, false, "Terdeteksi Fake GPS / Mock Location! Nonaktifkan aplikasi pengubah lokasi.")
        }

        // 5. Cek Kesegaran Lokasi (Freshness: 90 detik)
        if (!isLocationFresh(loc, 90_000L)) {
            // Here isMock stays false, so an old fix counts as staleness rather than manipulation.
            // Because the mock tests run first, a fix that is both mocked and old reports the mock
            // reason.
            return LocationIntegrityReport(false, false, false, "Data GPS usang (> 90 detik). Tekan Cek Lokasi lagi di area terbuka.")
        }

        // 6. Janggal Akurasi Nol pada GPS
        if (loc.accuracy <= 0f) {
            // An accuracy of 0 or below is rejected; Location reports 0 when no accuracy was set.
            return LocationIntegrityReport(false, true, false, "Sinyal akurasi GPS tidak wajar (0 m). Nonaktifkan aplikasi pengubah lokasi.")
        }

        // 7. Cross-check Selisih Jarak GPS vs Network
        if (loc.provider == LocationManager.GPS_PROVIDER) {
            // The cross-check applies only to GPS-provider fixes. A missing, disabled or failing
            // network provider skips it, and the fix is then allowed.
            val networkLoc = try {
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                } else {
                    null
                }
            } catch (_: Exception) { null }

            // The network fix serves as a reference only if it is at most 600 s old and reports an
            // accuracy between 1 and 3000 m.
            if (networkLoc != null && isLocationFresh(networkLoc, 600_000L)) {
                if (networkLoc.accuracy in 1f..3000f) {
                    val distMeters = loc.distanceTo(networkLoc)
                    // A gap over 25 km is denied, and the message truncates the distance to whole
                    // km. For example, 37_800 m gives 37 km.
                    if (distMeters > 25_000f) {
                        return LocationIntegrityReport(
                            false,
                            true,
                            false,
                            "Lokasi GPS berbeda ${(distMeters / 1000f).toInt()} km dari lokasi jaringan/Wi-Fi. Terindikasi manipulasi lokasi."
                        )
                    }
                }
            }
        }

        // Allowed when every check passed or the cross-check could not be made.
        return LocationIntegrityReport(allowed = true)
    }

    /**
     * Reads nothing from context, so the third pre-check in evaluatePreCheck never denies.
     */
    fun isLegacyMockSettingEnabled(context: Context): Boolean {
        // Pemeriksaan setting mock lama tidak dilakukan; selalu false.
        return false
    }
}
