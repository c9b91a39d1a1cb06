package com.renralin.privilegemore.MenuDetail.Model

/**
 * Code, message and result envelope, here carrying a GetFriendCode list.
 */
data class CMGetFriendCode(val code : String,
                           val data : List<GetFriendCode>,
                           val message : String,
                           val result : String)
