package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for the school's attendance server, which can't be had here. A small working HTTP server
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

    /** Every request received, as "METHOD /path". */
    val requests: MutableList<String> = mutableListOf()
    private val sessions = mutableMapOf<String, Session>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    private class Session(val role: String, val account: JSONObject)

    private class Refused(val code: Int, message: String) : Exception(message)

    private class Call(val method: String, val path: String, val query: Map<String, String>, val body: ByteArray, val auth: String?) {
        fun json(): JSONObject = JSONObject(String(body).ifBlank { "{}" })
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
        val route = "${call.method} ${call.path}"
        return when (route) {
            "POST /api/auth/login" -> login(call.json())
            "POST /api/auth/parent/login" -> parentLogin(call.json())
            "GET /api/attendance/config" -> config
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

    private fun open(role: String, account: JSONObject): String =
        UUID.randomUUID().toString().also { sessions[it] = Session(role, account) }

    /** The account behind the call's token, if its role is one of roles; else the call is refused. */
    private fun account(call: Call, vararg roles: String): JSONObject {
        val session = sessions[call.auth]?.takeIf { it.role in roles }
            ?: throw Refused(401, "Token tidak valid atau sesi sudah berakhir.")
        return session.account
    }

    private fun profile(student: JSONObject) = JSONObject()
        .put("id", student.getInt("id")).put("nis", student.getString("nis")).put("email", student.getString("email"))
        .put("name", student.getString("name")).put("className", student.getString("className"))

    private fun now(): ZonedDateTime = ZonedDateTime.now(ZoneId.of("Asia/Jakarta"))

    private fun JSONArray.objects(): MutableList<JSONObject> = MutableList(length()) { getJSONObject(it) }
}
