/*
 * Holds the series image and clickable card that ListModelCarAdapter binds. Both ids must exist in
 * the inflated layout, or construction throws.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.renralin.privilegemore.R

class ViewHolderModel(view: View) : RecyclerView.ViewHolder(view){


    val imgBrandCar = view.findViewById<ImageView>(R.id.imgBrandCar)!!
    val btnCardview = view.findViewById<CardView>(R.id.btnCardview)!!

}
