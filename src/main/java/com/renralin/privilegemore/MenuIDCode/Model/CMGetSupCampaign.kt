package com.renralin.privilegemore.MenuIDCode.Model

/**
 * Code, message and result envelope, here carrying a GetSupCampaign list.
 */
data class CMGetSupCampaign(val code : String,
                            val message : String,
                            val result : String,
                            val data : List<GetSupCampaign>)
