/*
 * Response envelope: status strings and a GetPrivilegeMenu list that starts empty.
 */
package com.renralin.privilegemore.Utils.Model

class GetPrivilegeMenuCM {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var data: List<GetPrivilegeMenu> = listOf()
}
