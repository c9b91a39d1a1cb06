/*
 * Runs the capture flow in one fragment container. On first creation it adds CameraFragment, and
 * either of that fragment's Host callbacks replaces it with an EditSavePhotoFragment on the back
 * stack. Each public return method packs its values as intent extras and ends the activity through
 * setResultFinish. The caller therefore reads the extras under the keys written here, and a
 * missing key means that path did not set it.
 */
package com.renralin.privilegemore.CameraDetector

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.R

/**
 * Takes a picture (CameraFragment) or takes one from the gallery, shows it in
 * EditSavePhotoFragment, which uploads it by the stored "pic_type", and hands the result back to
 * the caller with RESULT_OK.
 */
class CameraActivity : BaseActivity(), CameraFragment.Host {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.squarecamera__activity_camera)
        // After a restore, the fragment manager has already recreated the fragments, so adding one
        // here on every create would stack a second CameraFragment in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, CameraFragment(), CameraFragment.TAG).commit()
        }
    }

    override fun onPictureTaken(data: ByteArray, rotation: Int, isPortrait: Boolean, coverWidth: Int, coverHeight: Int) {
        // The cover size and orientation travel together as the Parcelable ImageParameters, so the
        // edit fragment gets the preview geometry along with the JPEG bytes and the rotation.
        val imageParameters = ImageParameters()
        imageParameters.mIsPortrait = isPortrait
        imageParameters.mCoverWidth = coverWidth
        imageParameters.mCoverHeight = coverHeight
        showEditSavePhoto(EditSavePhotoFragment.newInstance(data, rotation, imageParameters))
    }

    override fun onPicturePicked(uri: Uri) {
        val fragment = EditSavePhotoFragment()
        // A gallery pick passes only its Uri, as a string under URI_PIC, with no rotation or
        // ImageParameters, unlike the capture path.
        fragment.arguments = Bundle().apply { putString("URI_PIC", uri.toString()) }
        showEditSavePhoto(fragment)
    }

    /**
     * replace takes the camera fragment out of view, so its onPause releases the camera.
     * addToBackStack lets Back return to it, and its onResume then reopens the camera.
     */
    private fun showEditSavePhoto(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, EditSavePhotoFragment.TAG)
            .addToBackStack(null).commit()
    }

    // Selfie uploaded
    fun returnPhotoUri() {
        setResultFinish(Intent())
    }

    // Relation document uploaded
    fun returnPhotoUri(isFromGallery: Boolean) {
        setResultFinish(Intent().putExtra("isFromGallery", isFromGallery))
    }

    // ID card scanned
    fun returnPhotoUri(idCard: String?, idName: String?, isFromGallery: Boolean) {
        setResultFinish(Intent().putExtra("strIDCard", idCard).putExtra("strIDName", idName)
            .putExtra("isFromGallery", isFromGallery))
    }

    // Registration book scanned
    fun returnPhotoUri(carModer: String?, carBodyNumber: String?, carOwner: String?, carCardID: String?, isFromGallery: Boolean) {
        setResultFinish(Intent().putExtra("strCarModer", carModer).putExtra("strCarBodyNumber", carBodyNumber)
            .putExtra("strCarOwner", carOwner).putExtra("strCarCardID", carCardID)
            .putExtra("isFromGallery", isFromGallery))
    }

    // Attachment: the saved picture's path, not uploaded
    fun returnPhotoAttach(path: String?, isFromGallery: Boolean) {
        setResultFinish(Intent().putExtra("fileURI", path).putExtra("isFromGallery", isFromGallery))
    }

    /**
     * Every return path ends here with RESULT_OK, so a caller tells the cases apart only by which
     * extras are present.
     */
    private fun setResultFinish(intent: Intent) {
        setResult(RESULT_OK, intent)
        finish()
    }
}
