/*
 * Data holder with three string fields: a series id, a name and an image.
 */
package com.renralin.privilegemore.HomeSales.model

data class SeriesModels(val series_id : String,
                        val series_name : String,
                        val series_img : String)
