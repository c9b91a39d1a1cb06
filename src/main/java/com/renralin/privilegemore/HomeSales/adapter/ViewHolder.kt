/*
 * Caches references to the text, image and layout views of one item row, so a binding adapter can
 * fill them without repeated lookups.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    /**
     * Every lookup is asserted non-null, so the inflated layout must contain all of these ids. If
     * one is missing, construction throws a NullPointerException at once rather than failing later
     * during binding.
     */
    val tvBrandCar = view.findViewById<TextView>(R.id.tvBrandCar)!!
    val tvDate = view.findViewById<TextView>(R.id.tvDate)!!
    val tvName = view.findViewById<TextView>(R.id.tvName)!!
    val tvText = view.findViewById<TextView>(R.id.tvText)!!
    val tvTranID = view.findViewById<TextView>(R.id.tvTranID)!!
    val tvStatus = view.findViewById<TextView>(R.id.tvStatus)!!
    val tvCode = view.findViewById<TextView>(R.id.tvCode)!!

    val btnCardView = view.findViewById<CardView>(R.id.btnCardview)!!

    val blockCarModel = view.findViewById<LinearLayout>(R.id.blockCarModel)!!
    val imgType = view.findViewById<ImageView>(R.id.imgType)!!

    /**
     * The background colour can be applied to three separate views: a ConstraintLayout, a
     * LinearLayout and an ImageView.
     */
    val bgColor = view.findViewById<ConstraintLayout>(R.id.bgColor)!!
    val bgColorPic = view.findViewById<LinearLayout>(R.id.bgColorPic)!!
    val bgColorLine = view.findViewById<ImageView>(R.id.bgColorLine)!!

    val blockIsTransfer = view.findViewById<RelativeLayout>(R.id.block_is_transfer)!!

}
