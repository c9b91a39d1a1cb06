/*
 * Holds one transaction record as an immutable value with no logic of its own; every field, dates,
 * times, ids and statuses included, is kept as text.
 */
package com.renralin.privilegemore.HomeSales.model

/**
 * All 29 properties are non-null Strings without defaults, so every constructor call must supply
 * each one; as a data class, equality, hashCode and copy cover all of them.
 */
data class CodeTransactModel (
    val body_number : String,
    val book_image : String,
    val campaign_id : String,
    val campaign_name : String,

    val create_date : String,
    val create_time : String,
    val customer_id : String,
    val customer_name : String,
    val customer_number : String,
    val customer_phone : String,

    val friend_book_img : String,
    val friend_id_card_img : String,
    val friend_name : String,
    val id_card: String,
    val id_card_image : String,
    val only_date : String,
    val only_day : String,
    val sms_code : String,
    val status : String,
    val time_ago : String,

    val tp_id_card_img : String,
    val tp_relation_img : String,
    val trade_in : String,
    val trans_code : String,
    val trans_type : String,
    val transaction_id : String,
    val transaction_type : String,
    val transfer_name : String,
    val transfer_status : String,

    )
