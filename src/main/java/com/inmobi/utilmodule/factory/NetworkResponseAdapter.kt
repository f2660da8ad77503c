/*
 * A Retrofit call adapter that wraps each Call<S> in a NetworkResponseCall, passing along the
 * converter for error bodies.
 */
package com.inmobi.utilmodule.factory

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

class NetworkResponseAdapter<S : Any, E : Any>(
    private val successType: Type, private val errorBodyConverter: Converter<ResponseBody, E?>
) : CallAdapter<S, Call<NetworkResponse<S, E>>> {

    /**
     * Retrofit uses this type to choose the converter for successful bodies.
     */
    override fun responseType() = successType

    override fun adapt(call: Call<S>): Call<NetworkResponse<S, E>> {
        return NetworkResponseCall(call, errorBodyConverter)
    }
}
