/*
 * Exercises the staff student list: search, add, edit, delete and the two resets, each confirmed
 * or cancelled in a dialog. openStudents logs in as the piket account, launches and opens the
 * Siswa tab, then waits for a known student so that later lookups find a loaded list. Results are
 * checked on screen and in the stub server's students, records and requests lists, which the tests
 * read after acting through the UI.
 */
package id.sch.sman1pundong.presensi

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StaffStudentsTest : AppTest() {
    private fun openStudents() {
        loginAs("piket", "piket123")
        launch()
        // Requires both the text and the tab role, so a node that only shows the word Siswa is not
        // picked.
        compose.onNode(hasText("Siswa") and hasRole(Role.Tab)).performClick()
        waitForText("Ani Lestari")
    }

    /**
     * Matches nodes whose Role semantics property equals the given role.
     */
    private fun hasRole(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    /** Types [text] and waits for the server's filtered answer: the one row (one "Hapus") it leaves, showing [shows]. */
    private fun search(text: String, shows: String) {
        compose.onNodeWithText("Cari Siswa (Nama, NIS, Kelas)").performTextInput(text)
        // Each row has one Hapus button, so a count of exactly 1 means the server's filtered list
        // has replaced the full one. Checking the text alone could pass while the unfiltered list
        // is still shown.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Hapus").fetchSemanticsNodes().size == 1 }
        waitForText(shows)
    }

    /** A row's button, then "Ya, ..." in its dialog. */
    private fun confirm(button: String) {
        // Scrolls before clicking because the row's button may lie below the visible part of the
        // list.
        compose.onNodeWithText(button).performScrollTo().performClick()
        compose.onNodeWithText("Ya, $button").performClick()
    }

    /**
     * performTextReplacement clears what a field already holds, so the Edit form's prefilled
     * values are overwritten rather than added to.
     */
    private fun fillForm(vararg fields: Pair<String, String>) = fields.forEach { (label, value) ->
        compose.onNodeWithText(label).performTextReplacement(value)
    }

    @Test
    fun searchNarrowsTheListOrShowsNoMatch() {
        openStudents()
        search("IPS", "Citra Dewi")
        compose.onNodeWithText("Ani Lestari").assertDoesNotExist()
        // The search field is now found by the text it holds, IPS, and its content is replaced
        // with a name that matches no student.
        compose.onNodeWithText("IPS").performTextReplacement("Zulkifli")
        waitForText("Tidak ada data siswa yang cocok.")
    }

    @Test
    fun addedStudentIsFoundAndCanBeEdited() {
        openStudents()
        compose.onNodeWithText("Tambah").performClick()
        fillForm("NIS" to "1004", "Email Siswa" to "dodi@sekolah.example", "Nama Lengkap" to "Dodi Pratama", "Kelas" to "X IPS 2", "Password" to "rahasia4")
        compose.onNodeWithText("Simpan").performClick()
        waitForText("Siswa Dodi Pratama berhasil ditambahkan.")
        // The snackbar covers the bottom of the list, where performScrollTo brings Edit: wait until it has gone.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Siswa Dodi Pratama berhasil ditambahkan.").fetchSemanticsNodes().size == 1 }
        search("Dodi", "NIS 1004 • X IPS 2")
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        fillForm("Kelas" to "XI IPA 1")
        compose.onNodeWithText("Simpan").performClick()
        waitForText("NIS 1004 • XI IPA 1")
    }

    @Test
    fun duplicateNisShowsServersErrorAndKeepsTheForm() {
        openStudents()
        compose.onNodeWithText("Tambah").performClick()
        // No email is given. NIS 1001 already belongs to Ani Lestari in the stub, so the server
        // refuses the new student.
        fillForm("NIS" to "1001", "Nama Lengkap" to "Ani Kembar", "Kelas" to "X IPS 2", "Password" to "rahasia9")
        compose.onNodeWithText("Simpan").performClick()
        waitForText("NIS 1001 sudah terdaftar.")
        // The Tambah Siswa title is still present, which shows the form stayed open after the
        // failed save.
        compose.onNodeWithText("Tambah Siswa").assertExists()
    }

    @Test
    fun inputPiketOnARowFillsTheManualForm() {
        openStudents()
        search("1003", "Citra Dewi")
        // Requires the button role, so the row's Input Piket button is clicked rather than another
        // node with the same text.
        compose.onNode(hasText("Input Piket") and hasRole(Role.Button)).performScrollTo().performClick()
        waitForText("Simpan Presensi Piket")
        // The chosen row's NIS appears prefilled in the manual attendance form.
        compose.onNodeWithText("1003").assertExists()
    }

    @Test
    fun deletedStudentIsGone() {
        openStudents()
        search("Budi", "Budi Santoso")
        confirm("Hapus")
        waitForText("Siswa Budi Santoso berhasil dihapus.")
        waitForText("Tidak ada data siswa yang cocok.")
    }

    @Test
    fun resetDeviceReleasesTheLock() {
        // Logging in as the student first is what makes the row show Terkunci di satu HP before
        // the reset.
        loginAs("1001", "rahasia1")
        openStudents()
        search("1001", "Terkunci di satu HP")
        confirm("Reset HP")
        waitForText("Belum terkunci di HP")
    }

    @Test
    fun resetAttendanceRemovesTodaysRecordFromTheOverview() {
        checkIn("1001", "rahasia1")
        openStudents()
        search("1001", "Ani Lestari")
        confirm("Reset Presensi")
        waitForText("Presensi hari ini Ani Lestari berhasil direset.")
        compose.onNodeWithText("Kehadiran").performClick()
        // Once the only record is reset, all 3 students count as Belum masuk, with 0 in and 0 out.
        waitForText("Masuk 0 • Pulang 0 • Belum masuk 3")
    }

    @Test
    fun cancelInEachDialogChangesNothing() {
        loginAs("1001", "rahasia1")
        checkIn("1001", "rahasia1")
        openStudents()
        search("1001", "Terkunci di satu HP")
        // Each button opens a dialog that is closed with Batal, including the Edit form.
        for (button in listOf("Reset HP", "Reset Presensi", "Hapus", "Edit")) {
            compose.onNodeWithText(button).performScrollTo().performClick()
            compose.onNodeWithText("Batal").performClick()
        }
        compose.onNodeWithText("Terkunci di satu HP").assertExists()
        assertEquals(1, server.records.size)
        assertEquals(3, server.students.size)
        // Only write requests are counted here, because GET requests from loading and searching
        // are expected.
        assertEquals(emptyList<String>(), server.requests.filter { it.startsWith("POST /api/admin/students") || it.startsWith("DELETE") || it.startsWith("PUT") })
    }
}
