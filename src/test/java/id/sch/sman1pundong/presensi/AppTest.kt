package id.sch.sman1pundong.presensi

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import id.sch.sman1pundong.presensi.data.PresensiApi
import id.sch.sman1pundong.presensi.data.login
import id.sch.sman1pundong.presensi.data.loginParent
import id.sch.sman1pundong.presensi.data.submitCheckinRequest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import stubs.StubServer

/**
 * Each test gets a fresh stub server, with the app's client pointed at it, and launches MainActivity
 * itself (after any session it needs is saved).
 */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val server = StubServer().start()
    private var scenario: ActivityScenario<MainActivity>? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun pointAppAtServer() {
        System.setProperty("presensi.server", server.url)
    }

    @After
    fun stopServer() {
        scenario?.close()
        server.close()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Saves a session as the login screen would, through the app's own login. */
    fun loginAs(identifier: String, password: String) = runBlocking {
        PresensiApi.login(identifier, password, context).getOrThrow()
    }

    fun loginAsParent(nis: String, code: String) = runBlocking {
        PresensiApi.loginParent(nis, code, context).getOrThrow()
    }

    /** A check-in at the school by the given student, through the app's own request. */
    fun checkIn(identifier: String, password: String, type: String = "MASUK") {
        loginAs(identifier, password)
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        runBlocking { context.submitCheckinRequest(type, SCHOOL_LAT, SCHOOL_LNG, 8f, false, "gps", jpeg.toByteArray()).getOrThrow() }
        PresensiApi.clearSession(context)
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        const val SCHOOL_LAT = -7.957681
        const val SCHOOL_LNG = 110.34621
    }
}
