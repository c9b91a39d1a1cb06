/*
 * Holds one booking transaction as immutable values: customer, vehicle series, model and colour,
 * sales and payment details, an OTP, and dates kept as strings.
 */
package com.renralin.toyotabooking.TransBooking.Model

/**
 * All 26 properties are non-null with no defaults, so every one must be supplied; equals, hashCode
 * and copy compare or copy all of them.
 */
data class CreateTransaction(
    val book_code: String,
    val color_id: String,
    val color_name: String,
    val cus_name: String,
    val cus_id_card: String,
    val cus_phone: String,
    val idcard_img: String,
    val scan_type: String,
    val model_id: String,
    val model_name: String,
    val otp: String,
    val payment_type: String,
    val sa_number: String,
    val sale_phone: String,
    val series_id: String,
    val series_name: String,
    val status: Boolean,
    val text: String,
    val trans_date: String,
    val trans_status: String,
    val transaction_code: String,
    val transaction_id: String,
    val create_date: String,
    val update_date: String,
    val book_date: String,
    val quota_date: String
)
