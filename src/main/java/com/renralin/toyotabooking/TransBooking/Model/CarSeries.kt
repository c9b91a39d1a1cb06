/*
 * Top of the tree: a series with its id, name, image string and a mutable list of models.
 */
package com.renralin.toyotabooking.TransBooking.Model

data class CarSeries (
        val data: MutableList<CarModel>,
        val series_id    : String,
        val series_name  : String,
        val series_img   : String
)
