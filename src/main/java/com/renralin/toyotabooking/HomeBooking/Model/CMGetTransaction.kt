/*
 * Pairs code, message and result strings with mutable lists of GetTransaction and LastDate
 * entries, which callers can change in place.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class CMGetTransaction(
    val code: String,
    val message: String,
    val result: String,
    val data: MutableList<GetTransaction>,
    val last_date: MutableList<LastDate>
)
