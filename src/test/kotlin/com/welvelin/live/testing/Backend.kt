package com.welvelin.live.testing

import com.sun.net.httpserver.HttpServer
import com.welvelin.live.stubs.StubBackend
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.rules.ExternalResource

/**
 * The stub backend of stubs/, run in-process for the tests on a free loopback port. It starts before
 * Api is first used, so Api.BASE_URL (the "live.api.baseUrl" property) points at it.
 */
object Backend {
    val stub: StubBackend by lazy {
        StubBackend().also { System.setProperty("live.api.baseUrl", "http://127.0.0.1:${it.start()}") }
    }

    private val direct: ProxySelector? = ProxySelector.getDefault()

    /** Answers every request it gets with a bare 500 and no body, as a failing gateway would. */
    private val gateway by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
            start()
        }.address
    }

    /** Until the next test, requests whose path starts with [path] go to the failing gateway. */
    fun failRequests(path: String) = ProxySelector.setDefault(object : ProxySelector() {
        override fun select(uri: URI) = listOf(if (uri.path.startsWith(path)) Proxy(Proxy.Type.HTTP, gateway) else Proxy.NO_PROXY)
        override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
    })

    fun reset() { ProxySelector.setDefault(direct); stub.reset() }
}

/** Resets the stub's state from its seed and drops any failing path before each test; order it before the activity's rule. */
class BackendRule : ExternalResource() {
    override fun before() = Backend.reset()
}
