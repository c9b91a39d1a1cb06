/*
 * Groups one booking transaction's request, card holder, phone, transaction, payment, booking and
 * car fields as immutable strings with snake_case property names.
 */
package com.renralin.toyotabooking.Utils.Model

data class JsonSlackTrans(
        val api_req: String,
        val name_card: String,
        val id_card: String,
        val cus_phone: String,
        val sales_phone: String,
        val trans_id: String,
        val trans_code: String,
        val trans_otp: String,
        val payment_type: String,
        val booking_id: String,
        val booking_date: String,
        val car_series: String,
        val car_model: String,
        val car_color: String
)
