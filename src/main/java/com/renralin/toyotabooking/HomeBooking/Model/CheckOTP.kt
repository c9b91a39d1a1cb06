/*
 * Immutable value that groups two phone strings with one nested Otp record.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class CheckOTP(
    val customer_phone: String,
    val history_phone: String,
    val otp: Otp
)
