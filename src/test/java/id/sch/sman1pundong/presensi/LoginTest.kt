/*
 * Drives the login screen with Compose test actions against the stub server and checks which
 * screen each account reaches. Some tests type credentials into the fields. Others first save a
 * session with loginAs, and must do it before launch so that MainActivity opens straight on the
 * role screen. The session is kept in the app's shared preferences, which the tests read back
 * through PresensiApi.getSavedSession or overwrite directly.
 */
package id.sch.sman1pundong.presensi

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import id.sch.sman1pundong.presensi.data.PresensiApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginTest : AppTest() {
    /**
     * Finds both fields by their visible labels and presses Masuk. The parent form passes its own
     * labels, since it asks for NIS Siswa and Kode Aktivasi instead.
     */
    private fun submit(identifier: String, secret: String, idLabel: String = "NIS / Email / Username", secretLabel: String = "Password") {
        compose.onNodeWithText(idLabel).performTextInput(identifier)
        compose.onNodeWithText(secretLabel).performTextInput(secret)
        compose.onNodeWithText("Masuk").performClick()
    }

    @Test
    fun studentLogsInToOwnScreen() {
        launch()
        submit("ani@sekolah.example", "rahasia1")
        waitForText("Ani Lestari")
        compose.onNodeWithText("NIS 1001 • XI IPA 1").assertExists()
    }

    @Test
    fun staffLogsInToStaffScreen() {
        launch()
        submit("piket", "piket123")
        waitForText("Guru Piket")
        compose.onNodeWithText("Petugas Piket").assertExists()
    }

    @Test
    fun parentLogsInWithChildsNisAndActivationCode() {
        launch()
        // Switches to the parent form first, so that submit finds the NIS Siswa and Kode Aktivasi
        // fields.
        compose.onNodeWithText("Orang Tua").performClick()
        submit("1002", "AKT1002", "NIS Siswa", "Kode Aktivasi")
        waitForText("PORTAL ORANG TUA")
        compose.onNodeWithText("Budi Santoso").assertExists()
    }

    @Test
    fun savedSessionOpensRoleScreenAndLogoutReturnsToLogin() {
        loginAs("1001", "rahasia1")
        launch()
        waitForText("Ani Lestari")
        compose.onNodeWithText("Keluar").performClick()
        waitForText("Masuk")
        assertNull(PresensiApi.getSavedSession(context))
    }

    @Test
    fun sessionTheServerRejectsReturnsToLogin() {
        loginAs("1001", "rahasia1")
        // Overwrites the saved token with one the stub server does not know, so the server refuses
        // the session on launch. commit writes synchronously, so the change is stored before
        // launch reads it.
        context.getSharedPreferences("presensi_prefs", Context.MODE_PRIVATE).edit().putString("auth_token", "kedaluwarsa").commit()
        launch()
        waitForText("Masuk")
        assertNull(PresensiApi.getSavedSession(context))
    }

    @Test
    fun blankFieldsAreRefusedBeforeAnyRequest() {
        launch()
        compose.onNodeWithText("NIS / Email / Username").performTextInput("1001")
        compose.onNodeWithText("Masuk").performClick()
        waitForText("Identitas dan password wajib diisi.")
        // Only the identifier was typed. The empty request log shows that the blank password was
        // refused locally, without any call to the server.
        assertEquals(emptyList<String>(), server.requests)
    }

    @Test
    fun wrongPasswordShowsServersMessage() {
        launch()
        submit("1001", "salah")
        waitForText("Identitas atau password salah.")
    }
}
