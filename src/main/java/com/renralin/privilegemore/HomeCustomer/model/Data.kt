/*
 * Holds one customer scan record as read-only strings; as a data class, it gets value equality and
 * copy.
 */
package com.renralin.privilegemore.HomeCustomer.model

data class Data(
    val body_number: String,
    val book_file: String,
    val book_img: String,
    val car_brand: String,
    val cus_name: String,
    val id_card: String,
    val id_card_file: String,
    val id_card_img: String,
    val scan_type: String,
    val id_card_selfie_img: String,
    val book_selfie_img: String,
    val scan_other_type: String,
)
