package com.renralin.privilegemore.HomeKOL._Model

//JSON response Get User Rating
data class CMRating(
    val code: String,
    val message: String,
    val result: String,
    val data: List<Rating>
)
