/*
 * Holds one person's first name, last name, phone and type, all Strings; CMCodeUSSD carries a list
 * of these.
 */
package com.renralin.privilegemore.HomeSales.model

data class CodeUSSDModel(
    val firstname: String,
    val lastname: String,
    val phone: String
    ,val type:String
)
