// Stands for the ad server: answers on 127.0.0.1 with the bodies loaded per path and records every request.
package com.kwai.network.server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Received(val method: String, val path: String, val query: String?, val body: String)

class AdServerStandIn {
    private val answers = ConcurrentHashMap<String, Pair<Int, String>>()
    private val requests = CopyOnWriteArrayList<Received>()
    private var server: HttpServer? = null

    val received: List<Received> get() = requests
    val address: String get() = "127.0.0.1:${server!!.address.port}"

    fun answer(path: String, body: String) = answer(path, 200, body)

    fun answer(path: String, status: Int, body: String) {
        answers[path] = status to body
    }

    fun start(): AdServerStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val uri = exchange.requestURI
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                requests.add(Received(exchange.requestMethod, uri.path, uri.rawQuery, body))
                val (status, text) = answers[uri.path] ?: (404 to "")
                val bytes = text.toByteArray(Charsets.UTF_8)
                val noBody = bytes.isEmpty() || exchange.requestMethod == "HEAD"
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, if (noBody) -1 else bytes.size.toLong())
                if (!noBody) exchange.responseBody.write(bytes)
                exchange.close()
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }
}
