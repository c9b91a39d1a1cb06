/*
 * Immutable value that pairs a CheckOTP payload with code, message and result strings.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class CMCheckOTP(
    val data: CheckOTP,
    val code: String,
    val message: String,
    val result: String
)
