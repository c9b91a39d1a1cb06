/*
 * Innermost level of the series, model and color tree: one color's id and name.
 */
package com.renralin.toyotabooking.TransBooking.Model

data class CarColor (
        val color_id: String,
        val color_name: String )
