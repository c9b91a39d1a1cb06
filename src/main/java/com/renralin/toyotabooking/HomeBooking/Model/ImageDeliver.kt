/*
 * Immutable pair of an image string and a seq string, compared field by field.
 */
package com.renralin.toyotabooking.HomeBooking.Model

data class ImageDeliver(
    val image: String,
    val seq: String
)
