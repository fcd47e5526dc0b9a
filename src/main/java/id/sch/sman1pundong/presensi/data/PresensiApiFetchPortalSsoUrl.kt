/*
 * Turns a portal link into a single-sign-on login link. It asks the auth endpoint for an ssoToken
 * using the saved bearer token, then builds a sso-login URL that carries the token and the
 * original path as "next". It returns a plain String rather than a Result, so callers always get a
 * link they can open.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

// Wraps portal links in an SSO login URL for non-parent sessions; any failure falls back to the plain link.
internal suspend fun PresensiApi.fetchPortalSsoUrl(targetUrl: String, context: Context): String = withContext(Dispatchers.IO) {
    val normalized = targetUrl.trim()
    // Links outside the portal, links already going through sso-login, and .apk downloads are
    // returned trimmed but not wrapped.
    if (!normalized.startsWith("https://portal.example") || normalized.contains("/sso-login") || normalized.endsWith(".apk", ignoreCase = true)) {
        return@withContext normalized
    }

    val saved = getSavedSession(context) ?: return@withContext normalized
    if (saved.second is UserSession.Parent) return@withContext normalized

    try {
        val request = Request.Builder()
            .url("https://portal.example/api/auth/portal-sso")
            .header("Authorization", "Bearer ${saved.first}")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext normalized
            val bodyStr = response.body?.string() ?: ""
            val json = JSONObject(bodyStr)
            val token = json.optString("ssoToken", "")
            if (token.isBlank()) return@withContext normalized

            val nextPath = normalized.removePrefix("https://portal.example")
            val nextParam = if (nextPath.isBlank()) "/" else nextPath
            "https://portal.example/sso-login/?token=${Uri.encode(token)}&next=${Uri.encode(nextParam)}"
        }
    } catch (e: Exception) {
        normalized
    }
}
