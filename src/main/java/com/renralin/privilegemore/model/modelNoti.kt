/*
 * Mutable holder for two nullable strings and an optional list of Day entries.
 */
package com.renralin.privilegemore.model

class modelNoti {

    var day       : String?               = null
    var days      : String?               = null
    var dayDetail : List<com.renralin.privilegemore.HomeCustomer.Noti.model.Day>? = null

    /**
     * No no-argument constructor exists, so every instance must pass all three values; nulls are
     * allowed.
     */
    constructor(
        day: String?,
        days: String?,
        dayDetail: List<com.renralin.privilegemore.HomeCustomer.Noti.model.Day>?
    ) {
        this.day = day
        this.days = days
        this.dayDetail = dayDetail
    }
}
