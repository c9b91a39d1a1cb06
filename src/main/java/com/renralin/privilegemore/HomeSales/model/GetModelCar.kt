/*
 * Data holder pairing a list of CarModels with code, message and result strings.
 */
package com.renralin.privilegemore.HomeSales.model

data class GetModelCar(val data : List<CarModels>,
                       val code : String,
                       val message : String,
                       val result : String)
