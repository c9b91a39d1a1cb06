/*
 * Response envelope for announcements: status strings and a GetAnnounce list, empty until set.
 */
package com.renralin.privilegemore.Utils.Model

class GetAnnounceCM {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var data: List<GetAnnounce> = listOf()
}
