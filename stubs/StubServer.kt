// STAND-IN for the school's attendance server, which can't be had here (see README and the class comment below).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the school's attendance server: a small working HTTP server
 * on the loopback interface (the JDK's com.sun.net.httpserver) with its data in memory, seeded from
 * stubs/seed.json. It serves the requests that the app's data functions send, whatever host they name
 * (the presensi.server setting points the app's client here), and answers with the keys their parsers
 * read. Tests and the start command run it in-process: `StubServer().start()`, then `url`.
 */
class StubServer(seed: File = File("stubs/seed.json")) : AutoCloseable {
    private val data = JSONObject(seed.readText())

    /** The school's config, as the config request answers it; tests may change it. */
    val config: JSONObject = data.getJSONObject("config")
    val students: MutableList<JSONObject> = data.getJSONArray("students").objects()
    private val staff = data.getJSONArray("staff").objects()

    /** Attendance records, in the shape the app parses (plus studentId and source). */
    val records: MutableList<JSONObject> = mutableListOf()
    private val gatePasses = mutableListOf<JSONObject>()
    private var lastRecordId = 0

    /** Every request received, as "METHOD /path". */
    val requests: MutableList<String> = mutableListOf()
    private val sessions = mutableMapOf<String, Session>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    private class Session(val role: String, val account: JSONObject)

    private class Refused(val code: Int, message: String) : Exception(message)

    private class Call(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val body: ByteArray,
        val auth: String?,
        val contentType: String,
    ) {
        fun json(): JSONObject = JSONObject(String(body).ifBlank { "{}" })

        /** The parts of a multipart/form-data body, by name. */
        fun form(): Map<String, ByteArray> {
            val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
            return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).associate { part ->
                val headers = part.substringBefore("\r\n\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
                name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }
        }
    }

    fun start(): StubServer {
        http.createContext("/") { handle(it) }
        http.start()
        return this
    }

    override fun close() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val call = Call(
            exchange.requestMethod,
            uri.path,
            uri.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") },
            exchange.requestBody.readBytes(),
            exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "),
            exchange.requestHeaders.getFirst("Content-Type").orEmpty(),
        )
        val (code, answer) = synchronized(this) {
            requests += "${call.method} ${call.path}"
            try {
                200 to route(call)
            } catch (e: Refused) {
                e.code to JSONObject().put("error", e.message)
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(call: Call): JSONObject {
        val route = "${call.method} ${call.path.replaceFirst(Regex("(?<=^/api/admin/students/)\\d+"), "{id}")}"
        return when (route) {
            "POST /api/auth/login" -> login(call.json())
            "POST /api/auth/parent/login" -> parentLogin(call.json())
            "GET /api/attendance/config" -> config
            "POST /api/attendance/checkin" -> checkin(account(call, "student"), call.form())
            "GET /api/attendance/my" -> history(account(call, "student"))
            "GET /api/integration/satudata-public" -> JSONObject().put("tickers", data.getJSONArray("tickers")).put("services", data.getJSONArray("services"))
            "GET /api/attendance/satudata" -> studentSatudata(account(call, "student"))
            "POST /api/attendance/gate-pass" -> gatePass(account(call, "student"), call.json())
            "POST /api/auth/student/change-password" -> changePassword(account(call, "student"), call.json())
            "GET /api/parent/summary" -> parentSummary(account(call, "parent"))
            "GET /api/admin/dashboard" -> asStaff(call) { dashboard(call.query) }
            "POST /api/admin/attendance/manual" -> asStaff(call) { manualAttendance(call.json()) }
            "GET /api/admin/students" -> asStaff(call) { searchStudents(call.query["q"].orEmpty()) }
            "POST /api/admin/students" -> asStaff(call) { saveStudent(null, call.json()) }
            "PUT /api/admin/students/{id}" -> asStaff(call) { saveStudent(student(call), call.json()) }
            "DELETE /api/admin/students/{id}" -> asStaff(call) { deleteStudent(student(call)) }
            "POST /api/admin/students/{id}/reset-device" -> asStaff(call) {
                val student = student(call).apply { remove("boundDeviceId") }
                JSONObject().put("message", "Kunci HP ${student.getString("name")} berhasil direset.")
            }
            "POST /api/admin/students/{id}/reset-attendance" -> asStaff(call) {
                val student = student(call)
                val today = now().toLocalDate().toString()
                records.removeAll { it.getInt("studentId") == student.getInt("id") && it.getString("date") == today }
                JSONObject().put("message", "Presensi hari ini ${student.getString("name")} berhasil direset.")
            }
            "GET /api/auth/portal-sso" -> {
                account(call, "student", "parent", "superadmin", "piket")
                JSONObject().put("ssoToken", UUID.randomUUID().toString())
            }
            else -> throw Refused(404, "Tidak ditemukan: $route")
        }
    }

    /** A student logs in with NIS or email; the first login binds the device. Staff log in by username. */
    private fun login(body: JSONObject): JSONObject {
        val identifier = body.optString("identifier")
        val password = body.optString("password")
        val student = students.firstOrNull { it.getString("nis") == identifier || it.getString("email").equals(identifier, true) }
        if (student != null && student.getString("password") == password) {
            val deviceId = body.optString("deviceId")
            val bound = student.optString("boundDeviceId")
            if (bound.isNotEmpty() && bound != deviceId) {
                throw Refused(403, "Akun sudah terkunci di perangkat lain. Minta petugas mereset perangkat.")
            }
            student.put("boundDeviceId", deviceId)
            return JSONObject().put("token", open("student", student)).put("role", "student").put("student", profile(student))
        }
        val account = staff.firstOrNull { it.getString("username") == identifier && it.getString("password") == password }
            ?: throw Refused(401, "Identitas atau password salah.")
        val user = JSONObject()
        for (key in listOf("staffId", "username", "name", "role")) user.put(key, account.get(key))
        return JSONObject().put("token", open(account.getString("role"), account)).put("role", account.getString("role")).put("user", user)
    }

    /** A parent logs in with the child's NIS and the child's activation code. */
    private fun parentLogin(body: JSONObject): JSONObject {
        val student = students.firstOrNull {
            it.getString("nis") == body.optString("identifier") && it.getString("activationCode") == body.optString("secret")
        } ?: throw Refused(401, "NIS atau kode aktivasi salah.")
        return JSONObject().put("token", open("parent", student)).put("student", profile(student))
    }

    /**
     * Records a check-in (MASUK: TEPAT_WAKTU up to checkinDeadline, else TERLAMBAT) or check-out (PULANG)
     * for today, with the distance from the school. One of each type a day, from the student's device.
     */
    private fun checkin(student: JSONObject, form: Map<String, ByteArray>): JSONObject {
        fun field(name: String) = form[name]?.let { String(it) }.orEmpty()
        val bound = student.optString("boundDeviceId")
        if (bound.isNotEmpty() && bound != field("deviceId")) throw Refused(403, "Presensi hanya dari perangkat yang terdaftar.")
        student.put("boundDeviceId", field("deviceId"))
        val type = field("type")
        if (type != "MASUK" && type != "PULANG") throw Refused(400, "Jenis presensi tidak dikenal.")
        val photo = form["photo"]
        if (photo == null || photo.size < 2 || photo[0] != 0xFF.toByte() || photo[1] != 0xD8.toByte()) {
            throw Refused(400, "Foto selfie (JPEG) wajib dilampirkan.")
        }
        val now = now()
        val today = now.toLocalDate().toString()
        if (records.any { it.getInt("studentId") == student.getInt("id") && it.getString("date") == today && it.getString("type") == type }) {
            throw Refused(409, "Anda sudah presensi $type hari ini.")
        }
        val distance = distanceToSchool(field("latitude").toDouble(), field("longitude").toDouble())
        val status = when {
            type == "PULANG" -> "PULANG"
            now.hour * 60 + now.minute <= minutes(config.getString("checkinDeadline")) -> "TEPAT_WAKTU"
            else -> "TERLAMBAT"
        }
        record(student, today, type, status, distance, field("source"), null, now)
        return JSONObject().put("message", "Presensi $type tercatat: ${status.replace('_', ' ')}, $distance m dari sekolah.")
    }

    private fun record(student: JSONObject, date: String, type: String, status: String, distance: Int?, source: String, notes: String?, at: ZonedDateTime) {
        records += JSONObject()
            .put("id", ++lastRecordId).put("studentId", student.getInt("id")).put("date", date).put("type", type)
            .put("status", status).put("distance_meters", distance).put("source", source).put("notes", notes)
            .put("created_at", "$date ${"%02d:%02d:%02d".format(at.hour, at.minute, at.second)}")
    }

    private fun recordsOf(student: JSONObject) =
        records.filter { it.getInt("studentId") == student.getInt("id") }.sortedByDescending { it.getString("created_at") }

    private fun history(student: JSONObject) = JSONObject().put("items", JSONArray(recordsOf(student))).put("chart", chart(student))

    /**
     * The attendance of one day (today unless given) for one class (all unless given): counts per
     * status of the MASUK records, who has no MASUK record yet, the PULANG records, a 7-day trend and
     * the day's records, newest first.
     */
    private fun dashboard(query: Map<String, String>): JSONObject {
        val date = LocalDate.parse(query["date"]?.ifBlank { null } ?: now().toLocalDate().toString())
        val className = query["class_name"].orEmpty()
        val inClass = students.filter { className.isEmpty() || it.getString("className") == className }
        val ids = inClass.map { it.getInt("id") }.toSet()
        fun recordsOn(day: LocalDate, type: String? = null) = records.filter {
            it.getString("date") == day.toString() && it.getInt("studentId") in ids && (type == null || it.getString("type") == type)
        }
        val masuk = recordsOn(date, "MASUK")
        fun count(list: List<JSONObject>, vararg statuses: String) = list.count { it.getString("status") in statuses }
        val statusCounts = JSONObject()
        for (status in listOf("TEPAT_WAKTU", "TERLAMBAT", "IZIN", "SAKIT", "ALPA")) statusCounts.put(status, count(masuk, status))
        val trend = JSONArray()
        for (back in 6 downTo 0) {
            val day = date.minusDays(back.toLong())
            val dayMasuk = recordsOn(day, "MASUK")
            trend.put(
                JSONObject().put("date", day.toString()).put("label", "%02d/%02d".format(day.dayOfMonth, day.monthValue))
                    .put("tepatWaktu", count(dayMasuk, "TEPAT_WAKTU")).put("terlambat", count(dayMasuk, "TERLAMBAT"))
                    .put("izinSakit", count(dayMasuk, "IZIN", "SAKIT")).put("alpa", count(dayMasuk, "ALPA")).put("totalMasuk", dayMasuk.size)
            )
        }
        val recent = recordsOn(date).sortedByDescending { it.getString("created_at") }.take(20).map { record ->
            val student = students.first { it.getInt("id") == record.getInt("studentId") }
            JSONObject(record.toString()).put("nis", student.getString("nis")).put("email", student.getString("email"))
                .put("name", student.getString("name")).put("class_name", student.getString("className"))
        }
        return JSONObject().put("date", date.toString()).put("classes", JSONArray(students.map { it.getString("className") }.distinct().sorted()))
            .put("totalStudents", inClass.size).put("totalMasuk", masuk.size).put("belumMasuk", inClass.size - masuk.size)
            .put("totalPulang", recordsOn(date, "PULANG").size).put("statusCounts", statusCounts).put("trend", trend).put("recent", JSONArray(recent))
    }

    /** The piket's entry for a student found by NIS or email; it replaces that day's record of the same type. */
    private fun manualAttendance(body: JSONObject): JSONObject {
        val identifier = body.optString("identifier").trim()
        val student = students.firstOrNull { it.getString("nis") == identifier || it.getString("email").equals(identifier, true) }
            ?: throw Refused(404, "Siswa dengan NIS/email \"$identifier\" tidak ditemukan.")
        val type = body.optString("type")
        if (type != "MASUK" && type != "PULANG") throw Refused(400, "Jenis presensi tidak dikenal.")
        val status = body.optString("status")
        if (status !in listOf("TEPAT_WAKTU", "TERLAMBAT", "IZIN", "SAKIT", "ALPA", "PULANG")) throw Refused(400, "Status presensi tidak dikenal.")
        val date = body.optString("date").ifBlank { now().toLocalDate().toString() }
        records.removeAll { it.getInt("studentId") == student.getInt("id") && it.getString("date") == date && it.getString("type") == type }
        record(student, date, type, status, null, "MANUAL_PIKET", body.optString("notes").ifBlank { null }, now())
        return JSONObject().put("message", "Presensi $type ${student.getString("name")} (${status.replace('_', ' ')}) disimpan.")
    }

    /** Students whose name, NIS or class contains the query, by class and name. */
    private fun searchStudents(query: String): JSONObject {
        val found = students.filter { student -> listOf("name", "nis", "className").any { student.getString(it).contains(query.trim(), true) } }
            .sortedWith(compareBy({ it.getString("className") }, { it.getString("name") }))
            .map {
                JSONObject().put("id", it.getInt("id")).put("nis", it.getString("nis")).put("email", it.getString("email"))
                    .put("name", it.getString("name")).put("class_name", it.getString("className"))
                    .put("parent_phone", it.getString("parentPhone")).put("activation_code", it.getString("activationCode"))
                    .put("device_locked", if (it.optString("boundDeviceId").isEmpty()) 0 else 1)
            }
        return JSONObject().put("items", JSONArray(found))
    }

    /** Adds a student (existing null; a password is then required) or updates one; a NIS is held by one student only. */
    private fun saveStudent(existing: JSONObject?, body: JSONObject): JSONObject {
        val nis = body.optString("nis").trim()
        val name = body.optString("name").trim()
        val className = body.optString("className").trim()
        val password = body.optString("password")
        if (nis.isEmpty() || name.isEmpty() || className.isEmpty()) throw Refused(400, "NIS, nama dan kelas wajib diisi.")
        if (students.any { it !== existing && it.getString("nis") == nis }) throw Refused(409, "NIS $nis sudah terdaftar.")
        if (existing == null && password.isEmpty()) throw Refused(400, "Password wajib diisi untuk siswa baru.")
        val student = existing ?: JSONObject().put("id", (students.maxOfOrNull { it.getInt("id") } ?: 0) + 1).put("activationCode", "AKT$nis")
        student.put("nis", nis).put("email", body.optString("email").trim()).put("name", name).put("className", className)
            .put("parentPhone", body.optString("parentPhone").trim())
        if (password.isNotEmpty()) student.put("password", password)
        if (existing == null) students += student
        return JSONObject().put("message", if (existing == null) "Siswa $name berhasil ditambahkan." else "Data siswa $name berhasil diperbarui.")
    }

    /** Removes the student with the student's records, gate passes and sessions. */
    private fun deleteStudent(student: JSONObject): JSONObject {
        students.remove(student)
        records.removeAll { it.getInt("studentId") == student.getInt("id") }
        gatePasses.removeAll { it.getInt("studentId") == student.getInt("id") }
        sessions.values.removeAll { it.account === student }
        return JSONObject().put("message", "Siswa ${student.getString("name")} berhasil dihapus.")
    }

    private fun student(call: Call): JSONObject {
        val id = call.path.removePrefix("/api/admin/students/").substringBefore("/").toInt()
        return students.firstOrNull { it.getInt("id") == id } ?: throw Refused(404, "Siswa tidak ditemukan.")
    }

    /** What the parent sees of the child: today's records, the history and the chart. */
    private fun parentSummary(student: JSONObject): JSONObject {
        val today = now().toLocalDate().toString()
        val mine = recordsOf(student)
        return JSONObject().put("schoolName", config.getString("schoolName")).put("todayDate", today).put("student", profile(student))
            .put("todayRecords", JSONArray(mine.filter { it.getString("date") == today })).put("history", JSONArray(mine))
            .put("chart", chart(student))
    }

    /** The last 30 days' counts, and one point for each of the last 14 days. */
    private fun chart(student: JSONObject): JSONObject {
        val today = now().toLocalDate()
        val recent = recordsOf(student).filter { LocalDate.parse(it.getString("date")) > today.minusDays(30) }
        val masuk = recent.filter { it.getString("type") == "MASUK" }
        fun count(status: String) = masuk.count { it.getString("status") == status }
        val present = count("TEPAT_WAKTU") + count("TERLAMBAT")
        val summary = JSONObject().put("days", 30).put("tepatWaktu", count("TEPAT_WAKTU")).put("terlambat", count("TERLAMBAT"))
            .put("izin", count("IZIN")).put("sakit", count("SAKIT")).put("alpa", count("ALPA"))
            .put("pulang", recent.count { it.getString("type") == "PULANG" }).put("totalMasuk", masuk.size)
            .put("hadirPercent", if (masuk.isEmpty()) 0 else present * 100 / masuk.size)
        val daily = JSONArray()
        for (back in 13 downTo 0) {
            val day = today.minusDays(back.toLong())
            fun timeOf(type: String) = recent.firstOrNull { it.getString("date") == day.toString() && it.getString("type") == type }
                ?.getString("created_at")?.substring(11, 16)
            daily.put(
                JSONObject().put("date", day.toString()).put("label", "%02d/%02d".format(day.dayOfMonth, day.monthValue))
                    .put("status", masuk.firstOrNull { it.getString("date") == day.toString() }?.getString("status") ?: "NONE")
                    .put("masukTime", timeOf("MASUK")).put("pulangTime", timeOf("PULANG"))
            )
        }
        return JSONObject().put("summary", summary).put("daily", daily)
    }

    /** The student's gate passes, newest first, with the tickers and the services (the student's own added). */
    private fun studentSatudata(student: JSONObject): JSONObject {
        val services = JSONArray(data.getJSONArray("services").objects() + data.getJSONArray("studentServices").objects())
        val passes = gatePasses.filter { it.getInt("studentId") == student.getInt("id") }.reversed()
        return JSONObject().put("gatePasses", JSONArray(passes)).put("tickers", data.getJSONArray("tickers")).put("services", services)
    }

    /** A gate pass (KELUAR or MASUK, i.e. leaving early or coming late), numbered per day, waiting for the piket. */
    private fun gatePass(student: JSONObject, body: JSONObject): JSONObject {
        val reason = body.optString("reason").trim()
        if (reason.isEmpty()) throw Refused(400, "Alasan izin wajib diisi.")
        val type = body.optString("pass_type")
        if (type != "KELUAR" && type != "MASUK") throw Refused(400, "Jenis izin tidak dikenal.")
        val now = now()
        val date = now.toLocalDate().toString()
        val number = "IZN-${date.replace("-", "")}-%03d".format(gatePasses.count { it.getString("date") == date } + 1)
        gatePasses += JSONObject().put("studentId", student.getInt("id")).put("pass_number", number).put("pass_type", type)
            .put("reason", reason).put("destination", body.optString("destination").trim()).put("status", "PENDING")
            .put("date", date).put("time_out", "%02d:%02d".format(now.hour, now.minute))
        return JSONObject().put("message", "Surat izin $number berhasil diajukan dan menunggu persetujuan guru piket.")
    }

    private fun changePassword(student: JSONObject, body: JSONObject): JSONObject {
        if (body.optString("oldPassword") != student.getString("password")) throw Refused(400, "Password saat ini salah.")
        val newPassword = body.optString("newPassword")
        if (newPassword.length < 6) throw Refused(400, "Password baru minimal 6 karakter.")
        student.put("password", newPassword)
        return JSONObject().put("message", "Password berhasil diperbarui.")
    }

    private fun distanceToSchool(lat: Double, lng: Double): Int {
        val dLat = Math.toRadians(lat - config.getDouble("schoolLat"))
        val dLng = Math.toRadians(lng - config.getDouble("schoolLng"))
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(config.getDouble("schoolLat"))) * sin(dLng / 2).pow(2)
        return (2 * 6_371_000 * asin(sqrt(a))).roundToInt()
    }

    private fun minutes(hm: String) = hm.substringBefore(":").toInt() * 60 + hm.substringAfter(":").toInt()

    private fun open(role: String, account: JSONObject): String =
        UUID.randomUUID().toString().also { sessions[it] = Session(role, account) }

    /** The account behind the call's token, if its role is one of roles; else the call is refused. */
    private fun account(call: Call, vararg roles: String): JSONObject {
        val session = sessions[call.auth]?.takeIf { it.role in roles }
            ?: throw Refused(401, "Token tidak valid atau sesi sudah berakhir.")
        return session.account
    }

    /** Refuses the call unless its token belongs to a staff account, then answers it. */
    private fun asStaff(call: Call, answer: () -> JSONObject): JSONObject {
        account(call, "superadmin", "piket")
        return answer()
    }

    private fun profile(student: JSONObject) = JSONObject()
        .put("id", student.getInt("id")).put("nis", student.getString("nis")).put("email", student.getString("email"))
        .put("name", student.getString("name")).put("className", student.getString("className"))

    private fun now(): ZonedDateTime = ZonedDateTime.now(ZoneId.of("Asia/Jakarta"))

    private fun JSONArray.objects(): MutableList<JSONObject> = MutableList(length()) { getJSONObject(it) }
}
