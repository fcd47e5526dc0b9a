/*
 * Covers the staff overview: class filtering, manual attendance entry by the duty staff, and the
 * Smart System panel for the piket and admin accounts. openAs saves a session, launches, and waits
 * for the attendance chart, so each test starts from a loaded overview. Records come either from
 * checkIn before launch or from submitManual. Counts are read from the Masuk, Pulang, Belum masuk
 * summary line.
 */
package id.sch.sman1pundong.presensi

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StaffTest : AppTest() {
    private fun openAs(username: String, password: String) {
        loginAs(username, password)
        launch()
        waitForText("Grafik Kehadiran Siswa")
    }

    /**
     * Picks the Sakit status and adds a note. The saved message then reads MASUK with SAKIT in
     * brackets, and the note later shows in the overview.
     */
    private fun submitManual(identifier: String) {
        compose.onNodeWithText("Input Piket").performClick()
        compose.onNodeWithText("NIS atau Email Siswa").performTextInput(identifier)
        compose.onNodeWithText("Sakit").performClick()
        compose.onNodeWithText("Keterangan / Catatan (Opsional)").performTextInput("Surat dokter")
        compose.onNodeWithText("Simpan Presensi Piket").performScrollTo().performClick()
    }

    @Test
    fun classChipNarrowsTheOverviewsRecords() {
        checkIn("1001", "rahasia1")
        checkIn("1003", "rahasia3")
        openAs("piket", "piket123")
        waitForText("Citra Dewi")
        compose.onNodeWithText("Ani Lestari").assertExists()
        compose.onNodeWithText("X IPS 2").performClick()
        // With the X IPS 2 chip chosen, only Citra's record counts: 1 in, 0 out and 0 not in, so
        // no student of that class is left without a record.
        waitForText("Masuk 1 • Pulang 0 • Belum masuk 0")
        compose.onNodeWithText("Citra Dewi").assertExists()
        compose.onNodeWithText("Ani Lestari").assertDoesNotExist()
    }

    @Test
    fun manualEntryShowsInTheOverviewsCounts() {
        openAs("piket", "piket123")
        waitForText("Masuk 0 • Pulang 0 • Belum masuk 3")
        submitManual("budi@sekolah.example")
        waitForText("Presensi MASUK Budi Santoso (SAKIT) disimpan.")
        compose.onNodeWithText("Kehadiran").performClick()
        // Budi's manual record moves one student from not in to in, so Belum masuk drops from 3 to
        // 2.
        waitForText("Masuk 1 • Pulang 0 • Belum masuk 2")
        compose.onNodeWithText("Surat dokter").assertExists()
    }

    @Test
    fun manualEntryRefusesBlankAndShowsUnknownIdentifier() {
        openAs("piket", "piket123")
        compose.onNodeWithText("Input Piket").performClick()
        compose.onNodeWithText("Simpan Presensi Piket").performScrollTo().performClick()
        waitForText("NIS atau email siswa wajib diisi.")
        // The blank identifier is refused before any request reaches the manual attendance
        // endpoint.
        assertFalse("POST /api/admin/attendance/manual" in server.requests)
        submitManual("9999")
        waitForText("Siswa dengan NIS/email \"9999\" tidak ditemukan.")
    }

    @Test
    fun smartSystemTabShowsStaffPanel() {
        openAs("piket", "piket123")
        compose.onNodeWithText("Smart System").performClick()
        waitForText("AKSES CEPAT PETUGAS (SSO)")
        compose.onNodeWithText("Izin Siswa").assertExists()
        // The piket account sees the staff panel without Banner Carousel, which only the admin
        // test below finds.
        compose.onNodeWithText("Banner Carousel").assertDoesNotExist()
    }

    @Test
    fun superadminSeesTheTwoExtraStaffLinks() {
        openAs("admin", "admin123")
        compose.onNodeWithText("Smart System").performClick()
        waitForText("Banner Carousel")
        compose.onNodeWithText("Pengguna & Grup").assertExists()
    }
}
