/*
 * Debounces changes on the offer-type picker, so only the last value within 700 ms is applied,
 * using the fragment's delayType1 handler. The delayed runnable hides the offer grid. It maps
 * picker index 0, 1 or 2 to menu type "OT", "TT" or "NT". Any other index leaves isTypeMenu
 * unchanged. In every case it then resets the car selection, hides the offer sections and reloads
 * car models through getModelCarAPI.
 */
package com.renralin.privilegemore.HomeCustomer

import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.NumberPicker as CarModelPicker

internal class TypeValueChangeListener(private val fragment: SpecialOfferFragment) :
    NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        fragment.delayType1.removeCallbacksAndMessages(null)
        val runnable = Runnable {
            fragment.v!!.findViewById<GridView>(R.id.gvListOffer).alpha = 0.0f
            if (newVal == 0) {
                fragment.isTypeMenu = "OT"
                fragment.v!!.findViewById<LinearLayout>(R.id.tvTextBottomTT).visibility =
                    View.GONE
            } else if (newVal == 1) {
                fragment.isTypeMenu = "TT"
                fragment.v!!.findViewById<LinearLayout>(R.id.tvTextBottomTT).visibility =
                    View.GONE
            } else if (newVal == 2) {
                fragment.isTypeMenu = "NT"
                fragment.v!!.findViewById<LinearLayout>(R.id.tvTextBottomTT).visibility =
                    View.GONE
            }
            // The car list is reloaded for the new type, so the selection goes back to index 0 and
            // id "0". Index 0 is the state in which CarModelValueChangeListener collapses the
            // offer sections.
            fragment.isIDCar = "0"
            fragment.isIndexCar = 0
            fragment.v!!.findViewById<CarModelPicker>(R.id.SelectCarModel).value = 0
            fragment.v!!.findViewById<LinearLayout>(R.id.llHeadOffer).visibility =
                View.GONE
            fragment.v!!.findViewById<RelativeLayout>(R.id.llContentOffer).visibility =
                View.GONE
            fragment.v!!.findViewById<LinearLayout>(R.id.tvTextBottomTT).visibility =
                View.GONE
            fragment.getModelCarAPI(true, "0")
        }
        fragment.delayType1.postDelayed(runnable, 700)
    }

}
