/*
 * Holds code, message and result strings, with data as one plain String rather than a list.
 */
package com.renralin.privilegemore.HomeSales.model

data class CMGetPromotion(
    val data: String,
    val code: String,
    val message: String,
    val result: String
)
