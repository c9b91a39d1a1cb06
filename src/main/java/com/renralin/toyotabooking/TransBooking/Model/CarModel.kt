/*
 * One car model with its id, its name and a mutable list of its colors.
 */
package com.renralin.toyotabooking.TransBooking.Model

data class CarModel (
        val data: MutableList<CarColor>,
        val model_id: String,
        val model_name: String)
