/*
 * Holds references to the views of one list row, looked up once by id when the holder is created
 * so an adapter can fill them without repeated searches.
 */
package com.renralin.privilegemore.HomeCustomer.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renralin.privilegemore.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvBrandCar: TextView = view.findViewById(R.id.tvBrandCar)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
    val tvText: TextView = view.findViewById(R.id.tvText)
    val tvTranID: TextView = view.findViewById(R.id.tvTranID)
    val tvCode: TextView = view.findViewById(R.id.tvCode)
    val btnCardView: CardView = view.findViewById(R.id.btnCardview)
    /**
     * blockCarModel is the only nullable field, so a row layout may omit that id; every other id
     * must exist, since a missing view assigned to a non-null property throws during construction.
     */
    val blockCarModel: LinearLayout? = view.findViewById(R.id.blockCarModel)
    val tvStatus: TextView = view.findViewById(R.id.tvStatus)
    val imgType: ImageView = view.findViewById(R.id.imgType)
    val bgColor: ConstraintLayout  = view.findViewById(R.id.bgColor)
    val bgColorPic: LinearLayout  = view.findViewById(R.id.bgColorPic)
    val bgColorLine: ImageView = view.findViewById(R.id.bgColorLine)



}
