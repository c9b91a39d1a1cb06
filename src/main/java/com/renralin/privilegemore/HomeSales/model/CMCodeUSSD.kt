/*
 * Pairs a list of CodeUSSDModel entries with code, message and result strings, all non-null.
 */
package com.renralin.privilegemore.HomeSales.model

data class CMCodeUSSD(
    val code: String,
    val data: List<CodeUSSDModel>,
    val message: String,
    val result: String
)
