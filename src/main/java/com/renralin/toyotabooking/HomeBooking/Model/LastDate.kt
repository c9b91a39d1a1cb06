/*
 * Immutable pair of a date string and a name string; the date is held as unparsed text.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class LastDate(
    val date: String,
    val name: String
)
