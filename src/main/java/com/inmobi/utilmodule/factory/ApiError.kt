/*
 * Value type pairing a string error code with its message.
 */
package com.inmobi.utilmodule.factory

data class ApiError(val code: String, val message: String)
