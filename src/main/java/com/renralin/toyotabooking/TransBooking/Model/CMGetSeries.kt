/*
 * Response wrapper whose data list carries car series, each nesting its models and their colors.
 */
package com.renralin.toyotabooking.TransBooking.Model

data class CMGetSeries (val data: List<CarSeries>,
                        val code : String,
                        val message: String,
                        val result: String)
