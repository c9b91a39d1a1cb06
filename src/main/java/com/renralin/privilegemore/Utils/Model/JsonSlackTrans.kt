/*
 * Immutable record of a transaction's request, card holder, phone and transaction identifiers.
 */
package com.renralin.privilegemore.Utils.Model

data class JsonSlackTrans(
    val api_req: String,
    val id_card: String,
    val name_card: String,
    val phone: String,
    val trans_code: String,
    val trans_id: String
)
