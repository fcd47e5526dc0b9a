/*
 * Wraps the attendance server's HTTP API and keeps the signed-in session in private
 * SharedPreferences. A login call posts credentials with a device id, stores the returned token,
 * role and profile JSON through saveSession, and maps the role to a UserSession. Authorized calls
 * read that session back through getSavedSession and send its token as a Bearer header. Most of
 * them also check the user kind first and turn the JSON reply into a Result holding a server
 * message or an error. A 401 or 403 reply on the Result-returning authorized calls wipes the
 * stored session and cookies via clearSession, so the user must log in again.
 */
package id.sch.sman1pundong.presensi.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import android.webkit.CookieManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the HTTP client and the preference keys are shared by all callers; methods take
 * a Context only to reach preferences and the device id.
 */
object PresensiApi {
    /**
     * Endpoint URLs are built by appending paths that start with "/api/", so this value must end
     * without a slash or a path of its own.
     */
    const val BASE_URL = "https://presensi.example"

    /**
     * One client is shared by all network calls, so OkHttp can reuse its connections. The connect
     * timeout is 15 s and read and write are 25 s each. A timeout surfaces as an exception, which
     * the callers' runCatching turns into a failed Result, or into the fallback URL in
     * fetchPortalSsoUrl.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .writeTimeout(25, TimeUnit.SECONDS)
        // With the system property presensi.server (for example http://127.0.0.1:8080), every request
        // goes to that server instead: scheme, host and port are replaced, path and query are kept.
        .addInterceptor { chain ->
            val request = chain.request()
            // When the property is unset, or does not parse as an http or https URL, this gives
            // null and the request is sent unchanged.
            val server = System.getProperty("presensi.server")?.toHttpUrlOrNull()
                ?: return@addInterceptor chain.proceed(request)
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
        .build()

    /**
     * The preference file that holds the session; MODE_PRIVATE keeps it readable by this app only.
     */
    private const val PREF_NAME = "presensi_prefs"
    /**
     * The Bearer token sent with authorized calls.
     */
    private const val KEY_TOKEN = "auth_token"
    /**
     * The role string from the server; "student", "parent", "superadmin" and "piket" are the only
     * ones mapped to a session.
     */
    private const val KEY_ROLE = "auth_role"
    /**
     * The profile object, stored as raw JSON text and parsed again on each getSavedSession call.
     */
    private const val KEY_PROFILE = "auth_profile_json"

    /**
     * Builds the device id sent with logins and check-ins from the ANDROID_ID setting. A null
     * value yields "android-unknown", so every such device reports the same id.
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return "android-${androidId ?: "unknown"}"
    }

    /**
     * Maps a profile object to StudentProfile. id, nis and name are required, and getInt and
     * getString throw JSONException when they are absent. email and className fall back to an
     * empty string. Both student and parent sessions use this.
     */
    internal fun parseStudentProfile(obj: JSONObject): StudentProfile = StudentProfile(
        id = obj.getInt("id"),
        nis = obj.getString("nis"),
        email = obj.optString("email", ""),
        name = obj.getString("name"),
        className = obj.optString("className", "")
    )

    /**
     * Turns the attendance array into records in server order, and a null array gives an empty
     * list. If one element lacks id, date, type, status or created_at, the whole call throws and
     * returns no list.
     */
    internal fun parseAttendanceList(arr: JSONArray?): List<AttendanceRecord> {
        if (arr == null) return emptyList()
        val list = mutableListOf<AttendanceRecord>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // distance_meters and notes become null when their key is absent or JSON null, because
            // isNull is true in both cases. Blank notes such as "  " also become null, so callers
            // only see notes with visible text.
            list += AttendanceRecord(
                id = o.getInt("id"),
                date = o.getString("date"),
                type = o.getString("type"),
                status = o.getString("status"),
                distanceMeters = if (o.isNull("distance_meters")) null else o.getInt("distance_meters"),
                notes = if (o.isNull("notes")) null else o.optString("notes", "").takeIf { it.isNotBlank() },
                createdAt = o.getString("created_at")
            )
        }
        return list
    }

    /**
     * Builds chart data from an object with "summary" and "daily". A null object or a missing
     * summary gives null, while a missing daily array just gives an empty list of points.
     */
    internal fun parseStudentChart(obj: JSONObject?): StudentChartData? {
        if (obj == null) return null
        val s = obj.optJSONObject("summary") ?: return null
        val dailyArr = obj.optJSONArray("daily") ?: JSONArray()
        val daily = mutableListOf<StudentDailyPoint>()
        for (i in 0 until dailyArr.length()) {
            val o = dailyArr.getJSONObject(i)
            // A point without a status gets "NONE", and masukTime and pulangTime stay null when
            // their key is absent or JSON null.
            daily += StudentDailyPoint(
                date = o.optString("date", ""),
                label = o.optString("label", ""),
                status = o.optString("status", "NONE"),
                masukTime = if (o.isNull("masukTime")) null else o.optString("masukTime"),
                pulangTime = if (o.isNull("pulangTime")) null else o.optString("pulangTime")
            )
        }
        // Missing counts default to 0 and days defaults to 30. For example, {"terlambat":2} gives
        // days 30, terlambat 2 and 0 for every other field. optInt also converts numeric strings
        // such as "5" to 5.
        val summary = StudentChartSummary(
            days = s.optInt("days", 30),
            tepatWaktu = s.optInt("tepatWaktu", 0),
            terlambat = s.optInt("terlambat", 0),
            izin = s.optInt("izin", 0),
            sakit = s.optInt("sakit", 0),
            alpa = s.optInt("alpa", 0),
            pulang = s.optInt("pulang", 0),
            totalMasuk = s.optInt("totalMasuk", 0),
            hadirPercent = s.optInt("hadirPercent", 0)
        )
        return StudentChartData(summary, daily)
    }

    /**
     * Returns the stored profile JSON text only when the stored role is "student"; parent or staff
     * sessions, or no session, give null. The token is not looked at, so this can return text
     * while getSavedSession returns null.
     */
    fun getSavedStudentRawJson(context: Context): String? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val role = prefs.getString(KEY_ROLE, null)
        if (role != "student") return null
        return prefs.getString(KEY_PROFILE, null)
    }

    /**
     * Rebuilds the session written by saveSession, and gives null if any of the three keys is
     * missing. Staff fields fall back to "admin", "Admin" and the stored role, and staffId is null
     * when it is absent or JSON null.
     */
    fun getSavedSession(context: Context): Pair<String, UserSession>? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val token = prefs.getString(KEY_TOKEN, null) ?: return null
        val role = prefs.getString(KEY_ROLE, null) ?: return null
        val profileJson = prefs.getString(KEY_PROFILE, null) ?: return null
        // Profile text that is not valid JSON, or that lacks a required student field, throws here
        // and becomes null. A damaged store therefore reads as logged out, while the preferences
        // themselves are left as they are.
        return try {
            val o = JSONObject(profileJson)
            val session = when (role) {
                "student" -> UserSession.Student(parseStudentProfile(o))
                "parent" -> UserSession.Parent(parseStudentProfile(o))
                "superadmin", "piket" -> UserSession.Staff(
                    StaffProfile(
                        staffId = if (o.has("staffId") && !o.isNull("staffId")) o.getInt("staffId") else null,
                        username = o.optString("username", "admin"),
                        name = o.optString("name", "Admin"),
                        role = o.optString("role", role)
                    )
                )
                else -> null
            }
            // Roles other than the four mapped above leave session null, so no pair is returned.
            if (session != null) token to session else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Logs out on the device only, with no server call. It removes the three session keys plus
     * "student_token" and "student_json", then all WebView cookies.
     */
    fun clearSession(context: Context) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getSavedSession call right after this returns null.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_TOKEN)
            .remove(KEY_ROLE)
            .remove(KEY_PROFILE)
            .remove("student_token")
            .remove("student_json")
            .apply()
        // Any exception from the cookie store is swallowed, so the preference clearing above still
        // stands and callers never see a failure from logout.
        try {
            CookieManager.getInstance().removeAllCookies(null)
            // flush persists the cookie removal to storage; passing a null callback above means
            // completion of the removal is not reported.
            CookieManager.getInstance().flush()
        } catch (_: Exception) {
        }
    }

    /**
     * Asks the server for a signed-in URL for targetUrl. It returns targetUrl itself when there is
     * no session, when the call or JSON parsing fails, or when the reply has no non-blank "url".
     * The status code is not checked, so an error reply without "url" also falls back; a reply of
     * {"url":""} likewise gives targetUrl.
     */
    suspend fun fetchPortalSsoUrl(context: Context, targetUrl: String): String = withContext(Dispatchers.IO) {
        // Only the token is needed here, so any session kind qualifies.
        val token = getSavedSession(context)?.first ?: return@withContext targetUrl
        runCatching {
            val body = JSONObject().apply { put("targetUrl", targetUrl) }
            val req = Request.Builder()
                .url("${BASE_URL}/api/portal/sso")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // use closes the response even when parsing inside the block throws.
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                json.optString("url", "").ifBlank { targetUrl }
            }
        }.getOrDefault(targetUrl)
    }

    /**
     * Called only after a successful login reply. It commits with apply, with the same timing as
     * described for clearSession.
     */
    internal fun saveSession(context: Context, token: String, role: String, profileJson: JSONObject) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_ROLE, role)
            .putString(KEY_PROFILE, profileJson.toString())
            .apply()
    }

    /**
     * Logs in with an identifier and password and stores the session. The Result fails with the
     * server's "error" text on a non-2xx reply, with a default message when that text is absent,
     * or with any network or JSON exception.
     */
    suspend fun login(context: Context, identifier: String, password: String): Result<UserSession> = withContext(Dispatchers.IO) {
        runCatching {
            val deviceId = getDeviceId(context)
            val body = JSONObject().apply {
                put("identifier", identifier)
                put("password", password)
                put("deviceId", deviceId)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/auth/login")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // A blank body becomes an empty object, so a bodiless error still yields the
                // default message. A body that is not JSON throws JSONException, and that becomes
                // the failure.
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (!resp.isSuccessful) {
                    throw IllegalStateException(json.optString("error", "Login presensi gagal."))
                }

                // On success, token, role and profile are all required; if one is missing, this
                // throws before anything is saved.
                val token = json.getString("token")
                val role = json.getString("role")
                val profileJson = json.getJSONObject("profile")
                // The session is saved before the role is checked. An unsupported role is
                // therefore stored and then fails below, and getSavedSession later returns null
                // for it.
                saveSession(context, token, role, profileJson)

                // This uses the same role mapping as getSavedSession, so a stored session restores
                // to the same UserSession kind.
                when (role) {
                    "student" -> UserSession.Student(parseStudentProfile(profileJson))
                    "parent" -> UserSession.Parent(parseStudentProfile(profileJson))
                    "superadmin", "piket" -> UserSession.Staff(
                        StaffProfile(
                            staffId = if (profileJson.has("staffId") && !profileJson.isNull("staffId")) profileJson.getInt("staffId") else null,
                            username = profileJson.optString("username", "admin"),
                            name = profileJson.optString("name", "Admin"),
                            role = profileJson.optString("role", role)
                        )
                    )
                    else -> throw IllegalStateException("Role belum didukung.")
                }
            }
        }
    }

    /**
     * Parent login goes to its own endpoint with a secret instead of a password. The role is fixed
     * to "parent" rather than read from the reply, and the profile is parsed as a StudentProfile.
     */
    suspend fun loginParent(context: Context, identifier: String, secret: String): Result<UserSession> = withContext(Dispatchers.IO) {
        runCatching {
            val deviceId = getDeviceId(context)
            val body = JSONObject().apply {
                put("identifier", identifier)
                put("secret", secret)
                put("deviceId", deviceId)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/auth/parent-login")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Login orang tua gagal."))
                val token = json.getString("token")
                val role = "parent"
                val profileJson = json.getJSONObject("profile")
                saveSession(context, token, role, profileJson)
                UserSession.Parent(parseStudentProfile(profileJson))
            }
        }
    }

    /**
     * Decodes the whole file at full resolution and re-encodes it as JPEG at quality 80. It runs
     * on the Default dispatcher because this is CPU work rather than I/O. Nothing is scaled, so
     * the output size follows the photo's pixel count.
     */
    suspend fun compressPhotoToJpeg(file: File): ByteArray = withContext(Dispatchers.Default) {
        val photoBitmap = BitmapFactory.decodeFile(file.absolutePath)
        val output = ByteArrayOutputStream()
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
        // The bitmap's pixels are released as soon as the encoded bytes are in the stream.
        photoBitmap.recycle()
        output.toByteArray()
    }

    /**
     * Sends a student check-in or check-out as a multipart form with location, accuracy, mock
     * flag, GPS provider, device id and the JPEG selfie.
     */
    suspend fun submitCheckin(
        context: Context,
        type: String,
        latitude: Double,
        longitude: Double,
        accuracy: Float,
        isMock: Boolean,
        jpegBytes: ByteArray,
        gpsProvider: String = "unknown",
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi habis. Silakan login lagi.")
            // Only student sessions may submit; any other kind fails before a request is built.
            if (session.second !is UserSession.Student) throw IllegalStateException("Sesi bukan siswa.")
            val deviceId = getDeviceId(context)
            // Numbers are sent as Kotlin's toString text, so a latitude of -7.9 is sent as "-7.9".
            // The selfie file name carries the current epoch milliseconds, so each upload gets its
            // own name.
            val multipart = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("latitude", latitude.toString())
                .addFormDataPart("longitude", longitude.toString())
                .addFormDataPart("accuracy", accuracy.toString())
                .addFormDataPart("isMock", if (isMock) "true" else "false")
                .addFormDataPart("gpsProvider", gpsProvider)
                .addFormDataPart("deviceId", deviceId)
                .addFormDataPart(
                    "selfie",
                    "selfie-${System.currentTimeMillis()}.jpg",
                    jpegBytes.toRequestBody("image/jpeg".toMediaType())
                )
                .build()
            // Only the exact string "MASUK" selects check-in; any other type, including "masuk",
            // goes to check-out.
            val path = if (type == "MASUK") "/api/student/checkin" else "/api/student/checkout"
            val req = Request.Builder()
                .url("${BASE_URL}$path")
                .header("Authorization", "Bearer $token")
                .post(multipart)
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                // When the token or role is rejected, the session and cookies are wiped before
                // failing, so the app returns to logged out. A missing or blank error text gives
                // "Akses ditolak.".
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal checkin presensi."))
                // The success text comes from the server's "message", with a default chosen by
                // type.
                json.optString("message", if (type == "MASUK") "Check-in berhasil." else "Check-out berhasil.")
            }
        }
    }

    /**
     * A staff-only call that records attendance for the student named by identifier, with the
     * given type, status and notes.
     */
    suspend fun submitManualAttendance(
        context: Context,
        identifier: String,
        type: String,
        status: String,
        notes: String,
        date: String? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi admin habis. Login satpam lagi.")
            if (session.second !is UserSession.Staff) throw IllegalStateException("Sesi bukan admin.")
            val body = JSONObject().apply {
                put("identifier", identifier)
                put("type", type)
                put("status", status)
                put("notes", notes)
                // A null or blank date leaves the key out of the body instead of sending an empty
                // value.
                if (!date.isNullOrBlank()) put("date", date)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/admin/attendance/manual")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                // Other non-2xx codes fail without touching the session, so only 401 and 403 log
                // the staff user out.
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal input presensi manual."))
                json.optString("message", "Presensi manual berhasil disimpan.")
            }
        }
    }

    /**
     * A staff-only call that posts studentId to the device reset endpoint. Like the other admin
     * calls, it fails before sending when the session is missing or not Staff.
     */
    suspend fun resetStudentDevice(context: Context, studentId: Int): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi admin habis. Login satpam lagi.")
            if (session.second !is UserSession.Staff) throw IllegalStateException("Sesi bukan admin.")
            val body = JSONObject().apply { put("studentId", studentId) }
            val req = Request.Builder()
                .url("${BASE_URL}/api/admin/device/reset")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal reset device siswa."))
                json.optString("message", "Device siswa berhasil di-reset.")
            }
        }
    }

    /**
     * The same flow as resetStudentDevice, but it posts to the attendance reset endpoint.
     */
    suspend fun resetStudentAttendance(context: Context, studentId: Int): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi admin habis. Login satpam lagi.")
            if (session.second !is UserSession.Staff) throw IllegalStateException("Sesi bukan admin.")
            val body = JSONObject().apply { put("studentId", studentId) }
            val req = Request.Builder()
                .url("${BASE_URL}/api/admin/attendance/reset")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal reset presensi siswa."))
                json.optString("message", "Presensi hari ini berhasil di-reset.")
            }
        }
    }

    /**
     * A staff-only save of a student record, sent as one JSON object.
     */
    suspend fun saveAdminStudent(
        context: Context,
        studentId: Int?,
        nis: String,
        email: String,
        name: String,
        className: String,
        parentPhone: String,
        password: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi admin habis. Login satpam lagi.")
            if (session.second !is UserSession.Staff) throw IllegalStateException("Sesi bukan admin.")
            val body = JSONObject().apply {
                // A null studentId leaves that key out, and a blank password is not sent; the
                // other fields are always included, even when empty.
                if (studentId != null) put("studentId", studentId)
                put("nis", nis)
                put("email", email)
                put("name", name)
                put("className", className)
                put("parentPhone", parentPhone)
                if (password.isNotBlank()) put("password", password)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/admin/students/save")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal simpan data siswa."))
                json.optString("message", "Data siswa berhasil disimpan.")
            }
        }
    }

    /**
     * A staff-only delete by studentId; on success it returns the server message or the default
     * text.
     */
    suspend fun deleteAdminStudent(context: Context, studentId: Int): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi admin habis. Login satpam lagi.")
            if (session.second !is UserSession.Staff) throw IllegalStateException("Sesi bukan admin.")
            val body = JSONObject().apply { put("studentId", studentId) }
            val req = Request.Builder()
                .url("${BASE_URL}/api/admin/students/delete")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal hapus data siswa."))
                json.optString("message", "Data siswa berhasil dihapus.")
            }
        }
    }

    /**
     * A student-only gate pass request that sends passType, reason and destination as JSON.
     */
    suspend fun submitStudentGatePass(
        context: Context,
        passType: String,
        reason: String,
        destination: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi habis. Silakan login lagi.")
            if (session.second !is UserSession.Student) throw IllegalStateException("Sesi bukan siswa.")
            val body = JSONObject().apply {
                put("passType", passType)
                put("reason", reason)
                put("destination", destination)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/student/gate-pass")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal mengirim permohonan izin."))
                json.optString("message", "Permohonan izin berhasil dikirim.")
            }
        }
    }

    /**
     * A student-only password change that sends the old and new password as JSON; the stored token
     * is kept unchanged after success.
     */
    suspend fun changeStudentPassword(
        context: Context,
        oldPassword: String,
        newPassword: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val session = getSavedSession(context)
            val token = session?.first ?: throw IllegalStateException("Sesi habis. Silakan login lagi.")
            if (session.second !is UserSession.Student) throw IllegalStateException("Sesi bukan siswa.")
            val body = JSONObject().apply {
                put("oldPassword", oldPassword)
                put("newPassword", newPassword)
            }
            val req = Request.Builder()
                .url("${BASE_URL}/api/student/change-password")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                if (resp.code == 401 || resp.code == 403) {
                    clearSession(context)
                    val msg = json.optString("error", "").trim().ifBlank { "Akses ditolak." }
                    throw IllegalStateException(msg)
                }
                if (!resp.isSuccessful) throw IllegalStateException(json.optString("error", "Gagal mengganti password."))
                json.optString("message", "Password berhasil diperbarui.")
            }
        }
    }
}
