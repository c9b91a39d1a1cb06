/*
 * Data holder pairing a list of SeriesModels with code, message and result strings.
 */
package com.renralin.privilegemore.HomeSales.model

data class GetSeriesCar(val data : List<SeriesModels>,
                        val code : String,
                        val message : String,
                        val result : String)
