/*
 * Immutable six-field record; every field is a string except transid, which is typed Any, so
 * readers must check or cast it.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class Otp(
    val date: String,
    val detail: String,
    val msisdn: String,
    val queuenum: String,
    val status: String,
    val transid: Any
)
