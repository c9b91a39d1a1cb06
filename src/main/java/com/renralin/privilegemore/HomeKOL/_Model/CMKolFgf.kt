package com.renralin.privilegemore.HomeKOL._Model

//JSON response Get FGF
data class CMKolFgf(
    val code: String,
    val message: String,
    val result: String,
    val data: List<KolFgf>
)
