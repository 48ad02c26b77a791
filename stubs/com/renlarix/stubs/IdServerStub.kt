/*
 * Stand-in for the partner ID server: GET /id?app=..&consent=.. answers with an identifier derived
 * from the query (a name-based UUID), or 503 while [available] is false. Listens on 127.0.0.1.
 */
package com.renlarix.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class IdServerStub : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    @Volatile var available = true
    @Volatile var requests = 0
        private set
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/id") { exchange ->
            requests++
            val body = UUID.nameUUIDFromBytes(exchange.requestURI.rawQuery.orEmpty().toByteArray()).toString().toByteArray()
            if (available) {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } else {
                exchange.sendResponseHeaders(503, -1)
            }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
