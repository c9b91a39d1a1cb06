/*
 * A ViewPager whose touch paging is off by default: while swipeEnabled is false both touch hooks
 * return false, so events are neither intercepted nor consumed, until setSwipePagingEnabled(true)
 * restores normal handling.
 */
package com.renralin.privilegemore.HomeCustomer.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class SwipeLockableViewPager : ViewPager {

    private var swipeEnabled: Boolean = false

    /**
     * Only the attribute constructor exists, so this view must come from a layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeEnabled) {
            super.onTouchEvent(event)
        } else false

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    fun setSwipePagingEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
