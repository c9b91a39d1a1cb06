/*
 * Gson-mapped event record; its start and end dates are read from the JSON keys start_date and
 * end_date, not from the property names.
 */
package com.renralin.privilegemore.HomeKOL._Model

import com.google.gson.annotations.SerializedName

data class Rating(val event_id: String,
                  val event_name: String,
                  val event_date: String,
                  @SerializedName("start_date") val event_start_date: String,
                  @SerializedName("end_date") val event_end_date: String)
