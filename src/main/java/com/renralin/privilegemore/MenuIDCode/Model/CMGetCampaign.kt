package com.renralin.privilegemore.MenuIDCode.Model

/**
 * Code, message and result envelope, here carrying a GetCampaign list.
 */
data class CMGetCampaign(val code : String,
                         val message : String,
                         val result : String,
                         val data : List<GetCampaign>)
