package com.renralin.privilegemore.CameraDetector.Model

/**
 * Envelope of the scan upload reply; data holds one UpIDCard.
 */
class CommandUpIDCard(
    val code: String,
    val message: String,
    val result: String,
    val data: List<UpIDCard>
)
