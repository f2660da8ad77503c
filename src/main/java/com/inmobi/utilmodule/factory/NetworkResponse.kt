/*
 * Represents a network call's outcome as a success body, an error body with its status code, an
 * IOException, or any other throwable. Nothing type arguments let each case fit any
 * NetworkResponse.
 */
package com.inmobi.utilmodule.factory

import java.io.IOException

sealed class NetworkResponse<out T, out U> {
    data class Success<T : Any>(val body: T) : NetworkResponse<T, Nothing>()
    data class ApiError<U : Any>(val body: U, val code: Int) : NetworkResponse<Nothing, U>()
    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()
    data class UnknownError(val error: Throwable?) : NetworkResponse<Nothing, Nothing>()
}
