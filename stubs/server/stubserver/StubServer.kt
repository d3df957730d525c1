// Stands in for the playlist server (Xtream-style player_api.php/xmltv.php, OneStream-style API) and for the panel's DNS endpoint, which always refuses.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * A small playlist server on a loopback port, serving the data of one JSON file
 * (`stubs/server/playlist-data.json`).
 *
 * Paths:
 * - `player_api.php?username=U&password=P[&action=A]`: account check (wrong credentials give
 *   `auth` 0; an account past its expiry date has `status` "Expired"); with a valid active account
 *   the actions `get_live_categories`, `get_live_streams`, `get_vod_categories`, `get_vod_streams`,
 *   `get_series_categories`, `get_series` (streams may be filtered with `category_id`); otherwise
 *   actions answer 401.
 * - `xmltv.php?username=U&password=P`: XMLTV guide of the live channels, built around the current
 *   hour from the data's programme cycles.
 * - `api/onestream/auth/token` (POST form `username`, `password`): `{"authTokenOneStream": …}`, 401
 *   for wrong credentials; `api/onestream/user/info`, `api/onestream/live/categories`,
 *   `api/onestream/vod/categories`, `api/onestream/vod/streams` with `Authorization: Bearer <token>`.
 * - `panel/dns`: the licence panel, which always refuses (403).
 */
class StubServer private constructor(private val server: HttpServer, private val data: JsonObject) {

    val port: Int
        get() = server.address.port

    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    private val tokens = ConcurrentHashMap<String, String>()
    private val gson = GsonBuilder().serializeNulls().create()

    fun stop() {
        server.stop(0)
    }

    private fun register() {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString())
            }
        }
    }

    private fun route(exchange: HttpExchange) {
        val params = params(exchange)
        when (exchange.requestURI.path.trimEnd('/')) {
            "/player_api.php" -> playerApi(exchange, params)
            "/xmltv.php" -> xmltv(exchange, params)
            "/api/onestream/auth/token" -> oneStreamToken(exchange, params)
            "/api/onestream/user/info" -> oneStreamUserInfo(exchange)
            "/api/onestream/live/categories" ->
                oneStreamContent(exchange) { categoryList(data.getAsJsonArray("liveCategories")) }
            "/api/onestream/vod/categories" ->
                oneStreamContent(exchange) { categoryList(data.getAsJsonArray("vodCategories")) }
            "/api/onestream/vod/streams" ->
                oneStreamContent(exchange) {
                    JsonObject().apply { add("vodStreamsList", camelCase(data.getAsJsonArray("vodStreams"))) }
                }
            "/panel/dns" -> sendJson(exchange, 403, JsonObject().apply {
                addProperty("message", "This panel does not serve this application.")
            })
            else -> send(exchange, 404, "text/plain", "Not found")
        }
    }

    // ---- accounts

    private fun user(username: String?, password: String?, api: String): JsonObject? =
        data.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull {
            it.str("username") == username && it.str("password") == password && it.str("api") == api
        }

    /** End of the `expires` day (UTC) in Unix seconds; null for an unlimited account. */
    private fun expirySeconds(user: JsonObject): Long? =
        user.str("expires")?.let { LocalDate.parse(it).plusDays(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC) - 1 }

    private fun createdSeconds(user: JsonObject): Long =
        LocalDate.parse(user.str("created")).atStartOfDay().toEpochSecond(ZoneOffset.UTC)

    /** The stored status, or "Expired" for an active account past its expiry date. */
    private fun status(user: JsonObject): String {
        val stored = user.str("status") ?: "Active"
        val expiry = expirySeconds(user)
        return if (stored == "Active" && expiry != null && expiry < System.currentTimeMillis() / 1000) "Expired" else stored
    }

    private fun serverInfo(exchange: HttpExchange): JsonObject = JsonObject().apply {
        addProperty("url", exchange.localAddress.address.hostAddress)
        addProperty("port", port.toString())
        addProperty("https_port", "")
        addProperty("server_protocol", data.getAsJsonObject("server").str("protocol") ?: "http")
        addProperty("rtmp_port", "")
        addProperty("timezone", timezone())
        addProperty("timestamp_now", System.currentTimeMillis() / 1000)
    }

    private fun timezone(): String = data.getAsJsonObject("server").str("timezone") ?: "UTC"

    // ---- Xtream

    private fun playerApi(exchange: HttpExchange, params: Map<String, String>) {
        val user = user(params["username"], params["password"], "xtream")
        val action = params["action"]
        if (action == null) {
            val userInfo = if (user == null) {
                JsonObject().apply { addProperty("auth", 0) }
            } else {
                JsonObject().apply {
                    addProperty("username", user.str("username"))
                    addProperty("password", user.str("password"))
                    addProperty("message", "")
                    addProperty("auth", 1)
                    addProperty("status", status(user))
                    add("exp_date", expirySeconds(user)?.let { gson.toJsonTree(it.toString()) } ?: JsonNull.INSTANCE)
                    addProperty("is_trial", user.str("isTrial") ?: "0")
                    // This stub always reports "0" here, whereas a live server reports the number
                    // of connections the account has open.
                    addProperty("active_cons", "0")
                    addProperty("created_at", createdSeconds(user).toString())
                    addProperty("max_connections", user.str("maxConnections") ?: "1")
                    add("allowed_output_formats", JsonArray().apply { add("m3u8"); add("ts") })
                }
            }
            sendJson(exchange, 200, JsonObject().apply {
                add("user_info", userInfo)
                add("server_info", serverInfo(exchange))
            })
            return
        }
        if (user == null || status(user) != "Active") {
            sendJson(exchange, 401, JsonObject().apply {
                add("user_info", JsonObject().apply { addProperty("auth", 0) })
            })
            return
        }
        val body: JsonElement = when (action) {
            "get_live_categories" -> data.getAsJsonArray("liveCategories")
            "get_vod_categories" -> data.getAsJsonArray("vodCategories")
            "get_series_categories" -> data.getAsJsonArray("seriesCategories")
            "get_live_streams" -> inCategory(data.getAsJsonArray("liveStreams"), params["category_id"])
            "get_vod_streams" -> inCategory(data.getAsJsonArray("vodStreams"), params["category_id"])
            "get_series" -> inCategory(data.getAsJsonArray("series"), params["category_id"])
            else -> JsonArray()
        }
        sendJson(exchange, 200, body)
    }

    private fun inCategory(items: JsonArray, categoryId: String?): JsonArray =
        if (categoryId == null) items
        else JsonArray().apply { items.filter { it.asJsonObject.str("category_id") == categoryId }.forEach { add(it) } }

    private fun xmltv(exchange: HttpExchange, params: Map<String, String>) {
        val user = user(params["username"], params["password"], "xtream")
        if (user == null || status(user) != "Active") {
            send(exchange, 401, "text/plain", "Unauthorized")
            return
        }
        val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val epg = data.getAsJsonObject("epg")
        val hour = System.currentTimeMillis() / 3_600_000 * 3_600_000
        val from = hour + epg.get("fromMinutes").asLong * 60_000
        val to = hour + epg.get("toMinutes").asLong * 60_000
        val names = data.getAsJsonArray("liveStreams").map { it.asJsonObject }
            .associate { it.str("epg_channel_id") to it.str("name") }
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stub playlist server\">\n")
        val channels = epg.getAsJsonArray("channels").map { it.asJsonObject }
        for (channel in channels) {
            val id = channel.str("channel")
            xml.append("  <channel id=\"").append(escape(id)).append("\"><display-name>")
                .append(escape(names[id] ?: id)).append("</display-name></channel>\n")
        }
        for (channel in channels) {
            val programmes = channel.getAsJsonArray("programmes").map { it.asJsonObject }
            if (programmes.isEmpty()) continue
            var start = from
            var index = 0
            while (start < to) {
                val programme = programmes[index % programmes.size]
                val stop = start + programme.get("minutes").asLong * 60_000
                xml.append("  <programme start=\"").append(format.format(Date(start)))
                    .append("\" stop=\"").append(format.format(Date(stop)))
                    .append("\" channel=\"").append(escape(channel.str("channel"))).append("\">")
                    .append("<title>").append(escape(programme.str("title"))).append("</title>")
                    .append("<desc>").append(escape(programme.str("desc"))).append("</desc>")
                    .append("</programme>\n")
                start = stop
                index++
            }
        }
        xml.append("</tv>\n")
        send(exchange, 200, "application/xml; charset=utf-8", xml.toString())
    }

    // ---- OneStream

    private fun oneStreamToken(exchange: HttpExchange, params: Map<String, String>) {
        val user = user(params["username"], params["password"], "onestream")
        if (user == null) {
            sendJson(exchange, 401, JsonObject().apply {
                add("authTokenOneStream", JsonNull.INSTANCE)
                addProperty("message", "Invalid username or password")
            })
            return
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.str("username")!!
        sendJson(exchange, 200, JsonObject().apply { addProperty("authTokenOneStream", token) })
    }

    private fun tokenUser(exchange: HttpExchange): JsonObject? {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return null
        val username = tokens[header.removePrefix("Bearer ").trim()] ?: return null
        return data.getAsJsonArray("users").map { it.asJsonObject }
            .firstOrNull { it.str("username") == username && it.str("api") == "onestream" }
    }

    private fun oneStreamUserInfo(exchange: HttpExchange) {
        val user = tokenUser(exchange)
        if (user == null) {
            sendJson(exchange, 401, JsonObject().apply { addProperty("message", "Invalid or missing token") })
            return
        }
        val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(createdSeconds(user) * 1000))
        sendJson(exchange, 200, JsonObject().apply {
            add("userInfo", JsonObject().apply {
                addProperty("auth", 1)
                addProperty("status", status(user))
                addProperty("username", user.str("username"))
                addProperty("expireAt", expirySeconds(user)?.toString() ?: "")
                // This stub always reports "0" here, like active_cons on the player API, instead
                // of the account's open connections.
                addProperty("activeConnections", "0")
                addProperty("createdAt", created)
                addProperty("maxConnections", user.str("maxConnections") ?: "1")
            })
            add("serverInfo", JsonObject().apply { addProperty("timeZone", timezone()) })
        })
    }

    private fun oneStreamContent(exchange: HttpExchange, body: () -> JsonObject) {
        val user = tokenUser(exchange)
        if (user == null || status(user) != "Active") {
            sendJson(exchange, 401, JsonObject().apply { addProperty("message", "Invalid token or inactive account") })
            return
        }
        sendJson(exchange, 200, body())
    }

    private fun categoryList(categories: JsonArray): JsonObject = JsonObject().apply {
        add("categoryList", JsonArray().apply {
            categories.map { it.asJsonObject }.forEach { category ->
                add(JsonObject().apply {
                    addProperty("categoryId", category.str("category_id"))
                    addProperty("categoryName", category.str("category_name"))
                })
            }
        })
    }

    /** OneStream keys are camelCase: `stream_id` becomes `streamId`. */
    private fun camelCase(items: JsonArray): JsonArray = JsonArray().apply {
        items.map { it.asJsonObject }.forEach { item ->
            add(JsonObject().apply {
                item.entrySet().forEach { (key, value) ->
                    add(key.replace(Regex("_([a-z])")) { it.groupValues[1].uppercase() }, value)
                }
            })
        }
    }

    // ---- HTTP helpers

    private fun params(exchange: HttpExchange): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        val parts = mutableListOf<String>()
        exchange.requestURI.rawQuery?.let { parts += it.split("&") }
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (body.isNotEmpty()) parts += body.split("&")
        }
        for (part in parts) {
            if (part.isEmpty()) continue
            val key = URLDecoder.decode(part.substringBefore("="), "UTF-8")
            val value = URLDecoder.decode(part.substringAfter("=", ""), "UTF-8")
            result[key] = value
        }
        return result
    }

    private fun sendJson(exchange: HttpExchange, code: Int, body: JsonElement) =
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body))

    private fun send(exchange: HttpExchange, code: Int, contentType: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun escape(text: String?): String = (text ?: "")
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        /**
         * The data file: the system property `stubserver.data` if set, else
         * `stubs/server/playlist-data.json` under the working directory (the project folder when
         * run by Maven), else the same path found from the compiled classes' folder.
         */
        @JvmStatic
        fun defaultDataFile(): File {
            System.getProperty("stubserver.data")?.let { return File(it) }
            val relative = "stubs/server/playlist-data.json"
            val fromWorkingDir = File(relative)
            if (fromWorkingDir.isFile) return fromWorkingDir
            var dir: File? = File(StubServer::class.java.protectionDomain.codeSource.location.toURI())
            while (dir != null) {
                val candidate = File(dir, relative)
                if (candidate.isFile) return candidate
                dir = dir.parentFile
            }
            return fromWorkingDir
        }

        /** Starts the server on 127.0.0.1; port 0 picks a free port (see [baseUrl]). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataFile: File = defaultDataFile()): StubServer {
            val data = dataFile.reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            http.executor = Executors.newCachedThreadPool { runnable ->
                Thread(runnable, "stub-playlist-server").apply { isDaemon = true }
            }
            val stub = StubServer(http, data)
            stub.register()
            http.start()
            return stub
        }

        /** Standalone: `[port] [data file]`, port 8080 by default; runs until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val dataFile = args.getOrNull(1)?.let { File(it) } ?: defaultDataFile()
            val stub = start(port, dataFile)
            println("Stub playlist server at ${stub.baseUrl} (data: ${dataFile.absolutePath})")
            stub.data.getAsJsonArray("users").map { it.asJsonObject }.forEach {
                println("  ${it.str("api")} user ${it.str("username")} / ${it.str("password")}: ${stub.status(it)}")
            }
            Thread.currentThread().join()
        }
    }
}

private fun JsonObject.str(key: String): String? =
    get(key)?.takeUnless { it.isJsonNull }?.asString
