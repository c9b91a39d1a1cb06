/*
 * Debounces changes on the car-model picker, so only the last selection within 700 ms is applied,
 * using the fragment's delayType2 handler. When the delayed runnable runs, it hides the offer
 * grid. Index 0 collapses the offer sections. Any other index stores the chosen car id, name and
 * index on the fragment. Outside co-branding mode it then requests campaigns for that car and menu
 * type; in co-branding mode it shows the buy-type sections instead.
 */
package com.renralin.privilegemore.HomeCustomer

import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import com.renralin.privilegemore.R

internal class CarModelValueChangeListener(
    private val fragment: SpecialOfferFragment,
    private val carIds : ArrayList<*>,
    private val carModels: ArrayList<*>
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Dropping any pending runnable means fast scrolling through the picker triggers only one
        // refresh.
        fragment.delayType2.removeCallbacksAndMessages(null)
        val runnable = Runnable {
            fragment.v!!.findViewById<GridView>(R.id.gvListOffer).alpha = 0.0f
            if (newVal == 0) {
                fragment.v!!.findViewById<LinearLayout>(R.id.llHeadOffer).visibility = View.GONE
                fragment.v!!.findViewById<RelativeLayout>(R.id.llContentOffer).visibility = View.GONE
                fragment.v!!.findViewById<LinearLayout>(R.id.tvTextBottomTT).visibility = View.GONE
            } else {
                fragment.v!!.findViewById<LinearLayout>(R.id.llHeadOffer).visibility = View.VISIBLE
                fragment.v!!.findViewById<RelativeLayout>(R.id.llContentOffer).visibility = View.VISIBLE
                fragment.v!!.findViewById<GridView>(R.id.gvListOffer).adapter = null
                // carIds and carModels are read at the same index, so both lists must stay
                // parallel with the picker values, and the casts throw if an entry is not a String
                // or null.
                fragment.isIDCar = carIds.get(newVal) as String?
                fragment.isNameCar = carModels.get(newVal) as String? ?: ""
                fragment.isIndexCar = newVal
                if (!fragment.isTypeCoBranding) {
                    // Both isIDCar and isTypeMenu must be non-null here, or the !! operators
                    // throw.
                    fragment.getCampaign(fragment.isIDCar!!, fragment.isTypeMenu!!)
                    fragment.v!!.findViewById<LinearLayout>(R.id.detail).visibility = View.GONE
                } else {
                    fragment.v!!.findViewById<LinearLayout>(R.id.llHeadOffer).visibility = View.GONE
                    fragment.v!!.findViewById<RelativeLayout>(R.id.llContentOffer).visibility = View.GONE
                    fragment.v!!.findViewById<LinearLayout>(R.id.llHeadTypeBuy).visibility = View.VISIBLE
                    fragment.v!!.findViewById<RelativeLayout>(R.id.llContentTypeBuy).visibility = View.VISIBLE
                    // For menu type "MC" the detail section stays hidden.
                    if (fragment.isTypeMenu != "MC") {
                        fragment.v!!.findViewById<LinearLayout>(R.id.detail).visibility = View.VISIBLE
                    }
                }
            }
        }
        fragment.delayType2.postDelayed(runnable, 700)
    }

}
