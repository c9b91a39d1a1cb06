/*
 * Pairs a list of CodeTransactModel items with code, message and result strings, all required and
 * non-null.
 */
package com.renralin.privilegemore.HomeSales.model

data class CMCodeTransactModel(
    val code: String,
    val data: List<CodeTransactModel>,
    val message: String,
    val result: String
)
