package com.welvelin.live.testing

import com.welvelin.live.stubs.StubBackend
import org.junit.rules.ExternalResource

/**
 * The stub backend of stubs/, run in-process for the tests on a free loopback port. It starts before
 * Api is first used, so Api.BASE_URL (the "live.api.baseUrl" property) points at it.
 */
object Backend {
    val stub: StubBackend by lazy {
        StubBackend().also { System.setProperty("live.api.baseUrl", "http://127.0.0.1:${it.start()}") }
    }
}

/** Resets the stub's state from its seed before each test; order it before the activity's rule. */
class BackendRule : ExternalResource() {
    override fun before() = Backend.stub.reset()
}
