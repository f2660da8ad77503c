/*
 * Only a return type of the form Call<NetworkResponse<S, E>> passes both checks in get, and only
 * then is an adapter built. It is given the success type S and a converter for the error type E.
 * Any other shape returns null, so Retrofit keeps looking for an adapter.
 */
package com.inmobi.utilmodule.factory

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Register with Retrofit.Builder.addCallAdapterFactory. It takes the calls that return
 * Call<NetworkResponse<S, E>>, as a suspend function returning NetworkResponse<S, E> does, and
 * leaves every other return type to the next factory.
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != NetworkResponse::class.java || responseType !is ParameterizedType) return null

        val successType = getParameterUpperBound(0, responseType)
        val errorType = getParameterUpperBound(1, responseType)
        // Passing null as the factory to skip makes Retrofit search every registered converter
        // factory for E. Error bodies therefore convert the same way as ordinary bodies.
        return NetworkResponseAdapter<Any, Any>(
            successType, retrofit.nextResponseBodyConverter(null, errorType, annotations)
        )
    }
}
