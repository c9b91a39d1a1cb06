/*
 * Shows a live preview from camera 0 on a SurfaceView and hands either a captured JPEG or a picked
 * gallery Uri to the hosting activity. The camera is opened in onResume and released in onPause.
 * The surface callbacks attach the preview and stop it. onResume starts the preview itself when
 * the surface already exists, because surfaceCreated is not called again in that case. The
 * rotation worked out in onResume is set on the preview and also sent with each picture, so the
 * two always agree.
 */
package com.renralin.privilegemore.CameraDetector

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import com.renralin.privilegemore.R
import kotlinx.android.synthetic.main.squarecamera__fragment_camera.*

/**
 * The capture screen: the platform camera's preview, a shutter and a gallery button. The picture
 * (JPEG bytes, its rotation and the cover size) or the picked gallery Uri goes to the host, which
 * shows its EditSavePhotoFragment. Shared by both packages' CameraActivity through [Host].
 */
class CameraFragment : Fragment(), SurfaceHolder.Callback {

    // Both callbacks are reached by casting activity to Host, so the hosting activity must
    // implement this interface or the cast throws ClassCastException.
    interface Host {
        fun onPictureTaken(data: ByteArray, rotation: Int, isPortrait: Boolean, coverWidth: Int, coverHeight: Int)
        fun onPicturePicked(uri: Uri)
    }

    private var camera: Camera? = null
    // Degrees set on the preview in onResume and passed with each picture; the value is 0 until
    // the first resume.
    private var rotation = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.squarecamera__fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        camera_preview_view.holder.addCallback(this)
        capture_image_button.setOnClickListener { takePicture() }
        gallery_button.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
        }
    }

    override fun onResume() {
        super.onResume()
        // The back camera, turned to the display; the picture gets the same rotation.
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)
        val degrees = when (activity!!.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Worked example: a sensor mounted at 90 with the display at ROTATION_0 gives (90 - 0 +
        // 360) % 360 = 90, and at ROTATION_90 it gives 0. Adding 360 keeps cases such as 90 - 180
        // from going negative.
        rotation = (info.orientation - degrees + 360) % 360
        camera = Camera.open(0)
        camera!!.setDisplayOrientation(rotation)
        // When coming back from a pause, the surface can still be valid, so no new surfaceCreated
        // arrives; this call starts the preview for that case.
        if (camera_preview_view.holder.surface?.isValid == true) surfaceCreated(camera_preview_view.holder)
    }

    override fun onPause() {
        // camera stays null from here until the next onResume, and the surface callbacks tolerate
        // that through their safe calls.
        camera?.release()
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    private fun takePicture() {
        // The button stays disabled until the picture callback runs, so a second tap cannot call
        // takePicture while a capture is still in progress.
        capture_image_button.isEnabled = false
        camera!!.takePicture(null, null, Camera.PictureCallback { data, _ ->
            capture_image_button.isEnabled = true
            (activity as Host).onPictureTaken(data, rotation, resources.configuration.orientation ==
                    android.content.res.Configuration.ORIENTATION_PORTRAIT, cover_top_view.width, cover_top_view.height)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a Uri is forwarded. A cancel or empty data leaves
        // the camera screen as it is.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data?.data != null) {
            (activity as Host).onPicturePicked(data.data!!)
        }
    }

    companion object {
        const val TAG = "CameraFragment"
        private const val REQUEST_GALLERY = 1100
    }
}
