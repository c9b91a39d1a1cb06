/*
 * Has the same two string fields as ImageDeliver, but is a separate type, so the two never compare
 * equal.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class ImagePayment(
    val image: String,
    val seq: String
)
