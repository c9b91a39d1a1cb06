/*
 * Pairs response status strings with the list of Data records it carries.
 */
package com.renralin.privilegemore.HomeCustomer.model

data class HistoryDataModel(
    val code: String,
    val data: List<Data>,
    val message: String,
    val result: String
)
