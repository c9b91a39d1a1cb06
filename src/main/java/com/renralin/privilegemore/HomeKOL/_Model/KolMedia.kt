package com.renralin.privilegemore.HomeKOL._Model

/**
 * The first fields match KolFgf in name and order, yet the two never compare equal. The channel
 * fields are what the media form shows and sends.
 */
data class KolMedia(
    val cus_first_name: String,
    val cus_last_name: String,
    val dealer: String,
    val fgf_date: String,
    val fgf_email: String,
    val fgf_first_name: String,
    val fgf_phone: String,
    val fgf_status: String,
    val id: String,
    val id_card_img: String,
    val isdelete: String,
    val isedit: String,
    val model_name: String,
    val channel_type: String,
    val channel_other: String
)
