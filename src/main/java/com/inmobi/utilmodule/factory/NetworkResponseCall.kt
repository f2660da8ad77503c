/*
 * Wraps a Retrofit call so that every outcome arrives as a successful Response whose body is one
 * NetworkResponse case. That covers a 2xx body, an error status and a thrown failure. Both enqueue
 * and execute pass through the same two private mappings, one for received responses and one for
 * throwables, so the two paths classify results identically. The wrapper keeps no state of its
 * own: running, cancelling and cloning all act on the delegate.
 */
package com.inmobi.utilmodule.factory

import java.io.IOException

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Hands every outcome of the delegate on as a successful Response holding a NetworkResponse, so a
 * caller never sees a failure or an exception from the call itself.
 */
class NetworkResponseCall<S : Any, E : Any>(
    private val delegate: Call<S>, private val errorConverter: Converter<ResponseBody, E?>
) : Call<NetworkResponse<S, E>> {

    override fun enqueue(callback: Callback<NetworkResponse<S, E>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                callback.onResponse(this@NetworkResponseCall, Response.success(response.toNetworkResponse()))
            }

            override fun onFailure(call: Call<S>, throwable: Throwable) {
                // Failures are also reported through onResponse, so this wrapper never calls the
                // callback's onFailure.
                callback.onResponse(this@NetworkResponseCall, Response.success(throwable.toNetworkResponse()))
            }
        })
    }

    override fun execute(): Response<NetworkResponse<S, E>> = Response.success(
        try {
            delegate.execute().toNetworkResponse()
        } catch (exception: Exception) {
            exception.toNetworkResponse()
        }
    )

    override fun isExecuted() = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled() = delegate.isCanceled

    /**
     * The clone wraps a fresh clone of the delegate with the same converter, because a Retrofit
     * call can run only once.
     */
    override fun clone() = NetworkResponseCall(delegate.clone(), errorConverter)

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()

    private fun Response<S>.toNetworkResponse(): NetworkResponse<S, E> {
        if (isSuccessful) {
            // A 2xx response with a null body, such as a 204, yields UnknownError(null) rather
            // than Success.
            return body()?.let { NetworkResponse.Success(it) } ?: NetworkResponse.UnknownError(null)
        }
        // An error body that is missing or does not convert to E gives UnknownError.
        val errorBody = try {
            errorBody()?.let { errorConverter.convert(it) }
        } catch (exception: Exception) {
            null
        }
        return errorBody?.let { NetworkResponse.ApiError(it, code()) } ?: NetworkResponse.UnknownError(null)
    }

    /**
     * An IOException means the transport failed, for example a refused connection, and becomes
     * NetworkError. Anything else, such as a converter's NumberFormatException, becomes
     * UnknownError carrying the throwable.
     */
    private fun Throwable.toNetworkResponse(): NetworkResponse<S, E> =
        if (this is IOException) NetworkResponse.NetworkError(this) else NetworkResponse.UnknownError(this)
}
