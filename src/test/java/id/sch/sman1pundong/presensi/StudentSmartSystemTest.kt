/*
 * Compose UI tests of the student's Layanan and Akun tabs, each starting logged in as student 1001
 * with the app launched. Every test opens a tab through openTab, which clicks the tab label and
 * waits for a text on that tab, then fills fields and presses a button. It then checks the screen
 * and, where needed, the server's request log or a direct login against the server.
 */
package id.sch.sman1pundong.presensi

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.login
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StudentSmartSystemTest : AppTest() {
    @Before
    fun student() {
        // Every test starts from this session; rahasia1 is the password that the password tests
        // give as the current one.
        loginAs("1001", "rahasia1")
        launch()
    }

    private fun openTab(label: String, shows: String) {
        compose.onNodeWithText(label).performClick()
        // Waiting for a text of the new tab keeps the lookups that follow from running against the
        // tab that was shown before.
        waitForText(shows)
    }

    @Test
    fun gatePassIsSubmittedAndListed() {
        openTab("Layanan", "Ajukan Surat Izin (Gate Pass Satu Data)")
        compose.onNodeWithText("Tujuan (Opsional)").performTextInput("Klinik Gigi")
        compose.onNodeWithText("Alasan Izin").performTextInput("Periksa gigi")
        compose.onNodeWithText("Kirim Pengajuan Surat Izin").performScrollTo().performClick()
        waitForText("berhasil diajukan", substring = true)
        // The form never picks a pass type, so this checks that the submitted pass is listed as
        // KELUAR.
        waitForText("(KELUAR)", substring = true)
        // The listed pass shows the reason and the destination on one line, joined by a bullet.
        compose.onNodeWithText("Periksa gigi • Klinik Gigi").assertExists()
        compose.onNodeWithText("PENDING").assertExists()
    }

    @Test
    fun blankReasonIsRefusedByTheSection() {
        openTab("Layanan", "Ajukan Surat Izin (Gate Pass Satu Data)")
        compose.onNodeWithText("Kirim Pengajuan Surat Izin").performScrollTo().performClick()
        waitForText("Alasan izin wajib diisi.")
        // The refusal must come from the form itself, so the request log may hold no gate-pass
        // POST.
        assertFalse("POST /api/attendance/gate-pass" in server.requests)
    }

    @Test
    fun categoryChipShowsOnlyItsServices() {
        openTab("Layanan", "Kartu Pelajar Digital")
        compose.onNodeWithText("Portal Sekolah").performScrollTo()
        compose.onNodeWithText("Unduhan").performScrollTo().performClick()
        waitForText("Aplikasi Presensi Android")
        // Kalender Akademik is in another category than Unduhan, so selecting that chip must hide
        // it.
        compose.onNodeWithText("Kalender Akademik").assertDoesNotExist()
    }

    private fun changePassword(old: String, new: String) {
        openTab("Akun", "KARTU PELAJAR")
        compose.onNodeWithText("Password Saat Ini").performTextInput(old)
        compose.onNodeWithText("Password Baru (min. 6 karakter)").performTextInput(new)
        compose.onNodeWithText("Simpan Password").performScrollTo().performClick()
    }

    @Test
    fun passwordChangeLetsTheStudentLogInWithTheNewOne() {
        changePassword("rahasia1", "baru123")
        waitForText("Password berhasil diperbarui.")
        // The login goes straight to the API rather than the UI, which proves that the server
        // stored the new password.
        assertTrue(runBlocking { PresensiApi.login("1001", "baru123", context) }.isSuccess)
    }

    @Test
    fun wrongOldPasswordShowsServersError() {
        changePassword("keliru", "baru123")
        // The test expects the server's own refusal text, unchanged, on screen.
        waitForText("Password saat ini salah.")
    }
}
