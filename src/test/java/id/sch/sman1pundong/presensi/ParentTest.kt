/*
 * Checks the parent portal against a record made through the student's own check-in, and checks
 * that a parent session is refused for student endpoints. checkIn clears its student session when
 * it finishes, so after loginAsParent only the parent session is saved when the app launches.
 */
package id.sch.sman1pundong.presensi

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.fetchHistory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ParentTest : AppTest() {
    @Test
    fun parentSeesTodaysRecordAndChart() {
        checkIn("1001", "rahasia1")
        loginAsParent("1001", "AKT1001")
        launch()
        waitForText("Presensi Hari Ini", substring = true)
        compose.onNodeWithText("PORTAL ORANG TUA").assertExists()
        compose.onNodeWithText("Grafik Kehadiran (30 Hari)").assertExists()
        waitForText("0 m dari sekolah")
        compose.onNodeWithText("Belum ada presensi hari ini.").assertDoesNotExist()
    }

    @Test
    fun parentTokenIsRefusedForStudentRequests() {
        loginAsParent("1001", "AKT1001")
        // Called directly, without the UI. The stub refuses the parent's token for history, and
        // the failure's message is the text UNAUTHORIZED.
        val history = runBlocking { PresensiApi.fetchHistory(context) }
        assertEquals("UNAUTHORIZED", history.exceptionOrNull()?.message)
    }
}
