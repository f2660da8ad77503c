/*
 * Drives the adapter factory end to end against a local MockWebServer, through Retrofit with the
 * scalars converter. It checks each NetworkResponse case for both suspend methods and direct
 * execute. Canned responses are served in queue order, so each respond call must come before the
 * request it answers. Shutting the server down mid-test makes later requests fail to connect,
 * which is how the network-error case is produced.
 */
package com.inmobi.utilmodule.factory

import java.net.InetAddress

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET

class NetworkResponseAdapterFactoryTest {

    interface Api {
        @GET("text")
        suspend fun text(): NetworkResponse<String, String>

        @GET("number")
        suspend fun number(): NetworkResponse<Int, Int>

        @GET("text")
        fun textCall(): Call<NetworkResponse<String, String>>

        @GET("text")
        fun plain(): Call<String>
    }

    /**
     * Port 0 lets the system pick any free port, bound on the loopback address.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    private val api = Retrofit.Builder()
        .baseUrl(server.url("/"))
        .addCallAdapterFactory(NetworkResponseAdapterFactory())
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(Api::class.java)

    @After
    fun stop() = server.shutdown()

    private fun respond(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun disconnect() = server.shutdown()

    @Test
    fun suspendCallsReturnSuccessApiErrorOrNetworkError() = runBlocking {
        respond(200, "hello")
        assertEquals(NetworkResponse.Success("hello"), api.text())

        respond(404, "missing")
        assertEquals(NetworkResponse.ApiError("missing", 404), api.text())

        disconnect()
        assertTrue(api.text() is NetworkResponse.NetworkError)
    }

    @Test
    fun bodiesThatDoNotConvertGiveUnknownError() = runBlocking {
        // The 200 text fails conversion to Int inside the body converter. That exception goes
        // through the throwable mapping, giving UnknownError holding the NumberFormatException.
        respond(200, "not a number")
        val failed = api.number()
        assertTrue((failed as NetworkResponse.UnknownError).error is NumberFormatException)

        // On a 500 the error converter fails on the same text, and that failure is swallowed, so
        // the result is UnknownError(null).
        respond(500, "not a number")
        assertEquals(NetworkResponse.UnknownError(null), api.number())

        // An error body that does convert gives ApiError with the status code: "7" becomes 7,
        // paired with 400.
        respond(400, "7")
        assertEquals(NetworkResponse.ApiError(7, 400), api.number())
    }

    @Test
    fun executeMapsTheSameWayAndOtherReturnTypesAreLeftToRetrofit() {
        respond(200, "plain")
        // plain returns Call<String>, so the factory returns null and Retrofit's built-in adapter
        // handles the call.
        assertEquals("plain", api.plain().execute().body())

        respond(503, "down")
        assertEquals(NetworkResponse.ApiError("down", 503), api.textCall().execute().body())

        disconnect()
        assertTrue(api.textCall().execute().body() is NetworkResponse.NetworkError)
    }
}
