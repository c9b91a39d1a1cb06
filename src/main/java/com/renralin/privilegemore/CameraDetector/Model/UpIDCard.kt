package com.renralin.privilegemore.CameraDetector.Model

/**
 * One ID-card scan result: the server's OCR fields, the raw text, and the stored file.
 */
class UpIDCard(
    val id: String,
    val name: String,
    val text: String,
    val file: String,
    val file_name: String,
    val transaction_id: String,
    val transfer_id: String
)
