/*
 * Looks up each view of a home_booking_list_item card once, when the holder is created, so
 * ListHomeBookingAdapter can set texts, icons, colours and visibility on every bind without
 * searching the layout again.
 */
package com.renralin.toyotabooking.HomeBooking.Adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.toyotabooking.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    // กำหนดตัวแปร element ที่ใช้งานใน layout xml ของ Layout ที่ใช้แสดง list
    val tvBrandCar: TextView = view.findViewById(R.id.tvBrandCar)   // ยี่ห้อรถ
    val tvDate: TextView = view.findViewById(R.id.tvDate)           // วันที่
    val tvName: TextView = view.findViewById(R.id.tvName)           // ชื่อ - นามสกุล
    val tvText: TextView = view.findViewById(R.id.tvText)           // สถานะ
    val tvTranID: TextView = view.findViewById(R.id.tvTranID)       // เลข Booking ID
    val tvStatus: TextView = view.findViewById(R.id.tvStatus)       // status
    /**
     * Receives the record's otp.
     */
    val tvCode : TextView = view.findViewById(R.id.tvCode)
    val btnCardView: CardView = view.findViewById(R.id.btnCardview)    // ปุ่มสำหรับ CardView ที่ใช้กำหนด onclick
    val imgType: ImageView = view.findViewById(R.id.imgType)        // ชนิดของ icon status
    /**
     * bgColor, bgColorPic and bgColorLine receive the status colours chosen in onBindViewHolder.
     */
    val bgColor: ConstraintLayout = view.findViewById(R.id.bgColor)
    val bgColorPic: LinearLayout = view.findViewById(R.id.bgColorPic)
    val bgColorLine: ImageView = view.findViewById(R.id.bgColorLine)
    /**
     * The adapter always sets this to GONE on bind.
     */
    val blockIsTransfer: RelativeLayout = view.findViewById(R.id.block_is_transfer)
    /**
     * Visible only for status "s" with deliver_type "1".
     */
    val imageDeliver : ImageView = view.findViewById(R.id.imageDeliver)


}
