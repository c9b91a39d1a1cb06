/*
 * Runs a 500 ms pleaseanimate animation that brings the given grid view to its visible state.
 */
package com.renralin.privilegemore.HomeCustomer

import android.widget.GridView
import com.github.florent37.kotlin.pleaseanimate.please

internal class FadeInRunnable(private val gridView: GridView) : Runnable {
    override fun run() {
        please(500) {
            animate(gridView) toBe {
                visible()
            }
        }.start()
    }
}
