/*
 * Holds one booking transaction as immutable values (customer, sales, vehicle, payment, status and
 * date fields, plus payment and delivery image lists) with no logic of its own.
 */
package com.renralin.toyotabooking.HomeBooking.Model

/**
 * All 31 properties are non-null vals, so each must be supplied at construction; equals, hashCode
 * and copy cover every one, including both image lists, and dates stay unparsed strings.
 */
data class GetTransaction(
        val book_code:String,
        val color_id:String,
        val color_name:String,
        val cus_name:String,
        val cus_id_card:String,
        val cus_phone:String,
        val idcard_img:String,
        val scan_type:String,
        val scan_other_type:String,
        val model_id:String,
        val model_name:String,
        val otp:String,
        val payment_type:String,
        val sa_number:String,
        val sale_phone:String,
        val series_id:String,
        val series_name:String,
        val trans_date:String,
        val trans_status:String,
        val transaction_code:String,
        val transaction_id:String,
        val create_date:String,
        val update_date:String,
        val quota_date:String,
        val book_date:String,
        val book_date_format:String,
        val status_description:String,
        val last_date:String,
        val image:List<ImagePayment>,
        val deliver_image:List<ImageDeliver>,
        val deliver_type:String)
