/*
 * Holds the four views ListMenuSalesAdapter fills for a menu card: the brand image and the text
 * view, only one of which is shown per row, plus the clickable card and the background layout.
 * Each lookup is asserted non-null.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.R

class ViewHolderMenu(view: View) : RecyclerView.ViewHolder(view){


    val imgBrandCar = view.findViewById<ImageView>(R.id.imgBrandCar)!!
    val btnCardview = view.findViewById<CardView>(R.id.btnCardview)!!
    val txtview = view.findViewById<TextView>(R.id.txtview)!!
    val bgColor = view.findViewById<ConstraintLayout>(R.id.bgColor)!!

}
