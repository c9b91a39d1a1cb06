package com.renralin.privilegemore.MenuIDCode.Model

/**
 * One privilege category: its id and the name shown in a privilege_list row.
 */
data class SelectPrivileges(val cat_id : String,
                            val cat_name : String)
