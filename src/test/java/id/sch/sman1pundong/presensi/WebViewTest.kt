/*
 * Robolectric tests of how service links open in the app's WebView, run from the student's Layanan
 * tab. loadedUrl polls the activity's view tree through find until a WebView reports a loaded URL,
 * and each test then checks that URL. The Portal link must go through an SSO token URL, and other
 * links must load as they are. The last test checks that cancelling the open-in-browser dialog
 * keeps the WebView screen and starts no VIEW intent.
 */
package id.sch.sman1pundong.presensi

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebViewTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun studentOnServices() {
        loginAs("1001", "rahasia1")
        scenario = launch()
        compose.onNodeWithText("Layanan").performClick()
        waitForText("Kartu Pelajar Digital")
    }

    /**
     * Searches depth-first and returns the first WebView found, or null if the tree has none.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /** The URL the in-app WebView loaded, once it has loaded one. */
    private fun loadedUrl(): String {
        var url: String? = null
        // waitUntil fails the test after 10 s without a URL, so url is set whenever the !! below
        // is reached.
        compose.waitUntil(10_000) {
            scenario.onActivity { activity -> url = find(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
            url != null
        }
        return url!!
    }


    @Test
    fun portalLinkLoadsThroughSso() {
        compose.onNodeWithText("Portal Sekolah").performScrollTo().performClick()
        val url = loadedUrl()
        // The 36-character token matches a UUID string, and next is the path /berita/
        // percent-encoded.
        assertTrue(url, Regex("https://portal\\.example/sso-login/\\?token=[0-9a-f-]{36}&next=%2Fberita%2F").matches(url))
    }

    @Test
    fun otherLinkLoadsUnchanged() {
        compose.onNodeWithText("Kalender Akademik").performScrollTo().performClick()
        assertEquals("https://smart.example/kalender/", loadedUrl())
    }

    @Test
    fun cancellingOpenInBrowserKeepsTheScreen() {
        compose.onNodeWithText("Kalender Akademik").performScrollTo().performClick()
        loadedUrl()
        compose.onNodeWithContentDescription("Buka di Browser").performClick()
        compose.onNodeWithText("Batal").performClick()
        compose.onNodeWithText("Buka di browser?").assertDoesNotExist()
        compose.onNodeWithContentDescription("Muat Ulang").assertExists()
        // Drains every activity start that the app recorded; none of them may be an ACTION_VIEW,
        // as a browser launch would be.
        val started = generateSequence { shadowOf(context as Application).nextStartedActivity }.toList()
        assertFalse(started.any { it.action == Intent.ACTION_VIEW })
    }
}
