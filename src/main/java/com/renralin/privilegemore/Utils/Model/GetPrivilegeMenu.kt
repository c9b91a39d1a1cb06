package com.renralin.privilegemore.Utils.Model

/**
 * One privilege type of the menu (name is OT, TT, NT, TM, TC or MC).
 */
class GetPrivilegeMenu {

    var name: String? = null
    var desc1: String? = null
    var desc2: String? = null
    var note: String? = null
    var price: String? = null
    var note_fgf: String? = null
}
