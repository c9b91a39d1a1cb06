/*
 * Response wrapper pairing code, message and result strings with a single CreateTransaction
 * payload.
 */
package com.renralin.toyotabooking.TransBooking.Model

data class CMCreateTransaction (
        val code : String,
        val message: String,
        val result: String,
        val data: CreateTransaction
)
