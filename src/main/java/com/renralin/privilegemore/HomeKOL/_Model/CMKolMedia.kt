package com.renralin.privilegemore.HomeKOL._Model

//JSON response Get Media
data class CMKolMedia(
    val code: String,
    val message: String,
    val result: String,
    val data: List<KolMedia>
)
