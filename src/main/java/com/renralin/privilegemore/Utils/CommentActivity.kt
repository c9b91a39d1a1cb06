package com.renralin.privilegemore.Utils

// CommentActivity
const val IMAGE_URL_KEY                 = "url"

// Request Code
const val REQUEST_CAMERA                = 2700
/**
 * Request codes must stay distinct so the returned results can be told apart.
 */
const val REQUEST_PIC_FULLSCREEN        = 2800
