package com.renralin.privilegemore.CameraDetector.Model

/**
 * The stored selfie's URL.
 */
class UpSelfie(val file: String)
