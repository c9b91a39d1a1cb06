/*
 * Pairs a list of RegisTransact items with code, message and result strings, all non-null.
 */
package com.renralin.privilegemore.HomeSales.model

data class CMRegisTransact(
    val code: String,
    val data: List<RegisTransact>,
    val message: String,
    val result: String
)
