/*
 * Holds a notice's detail text and its date, both set together when constructed.
 */
package com.renralin.privilegemore.HomeCustomer.Noti.model

class Day {
    var detail: String? = null
    var date: String? = null
    constructor(detail: String?, date: String?) {
        this.detail = detail
        this.date = date
    }
}
