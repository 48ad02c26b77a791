// Stands in for the banner bid server: a loopback HTTP server. GET /bid?placement=P[&size=WxH] answers a
// bid {"ad": "Ad for P WxH"} when P is one of its placements, and 204 (no fill) otherwise.
package adserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

class BidServer(placements: Set<String>) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/bid") { ex ->
            val q = ex.requestURI.rawQuery.orEmpty().split('&')
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val p = q["placement"]
            val body = if (p in placements) {
                JSONObject().put("ad", listOfNotNull("Ad for", p, q["size"]).joinToString(" ")).toString().toByteArray()
            } else null
            ex.sendResponseHeaders(if (body == null) 204 else 200, body?.size?.toLong() ?: -1)
            body?.let(ex.responseBody::write)
            ex.close()
        }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}
