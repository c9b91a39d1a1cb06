/*
 * Holds one history entry; all six fields are nullable and can be reassigned.
 */
package com.renralin.privilegemore.HomeCustomer.model

class HistoryModel(
    var history_id : String?,
    var history_type : String?,
    var history_model : String?,
    var history_date : String?,
    var history_text : String?,
    var history_code : String?
)
