package com.renralin.toyotabooking.CameraDetector

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import com.renralin.privilegemore.CameraDetector.CameraFragment
import com.renralin.privilegemore.CameraDetector.ImageParameters
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import java.io.File

/**
 * The booking camera: the shared CameraFragment takes or picks the picture, the booking
 * EditSavePhotoFragment scans or saves it by the stored "pic_type", and the result goes back to
 * DetailBookingActivity with RESULT_OK.
 */
class CameraActivity : BookingBaseActivity(), CameraFragment.Host {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.squarecamera__activity_camera)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, CameraFragment(), CameraFragment.TAG).commit()
        }
    }

    override fun onPictureTaken(data: ByteArray, rotation: Int, isPortrait: Boolean, coverWidth: Int, coverHeight: Int) {
        val imageParameters = ImageParameters()
        imageParameters.mIsPortrait = isPortrait
        imageParameters.mCoverWidth = coverWidth
        imageParameters.mCoverHeight = coverHeight
        showEditSavePhoto(EditSavePhotoFragment.newInstance(data, rotation, imageParameters))
    }

    override fun onPicturePicked(uri: Uri) {
        val fragment = EditSavePhotoFragment()
        fragment.arguments = Bundle().apply { putString("URI_PIC", uri.toString()) }
        showEditSavePhoto(fragment)
    }

    private fun showEditSavePhoto(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, EditSavePhotoFragment.TAG)
            .addToBackStack(null).commit()
    }

    // ID card scanned: isCallback is true for an "other" card, whose number and name are typed by hand
    fun returnPhotoUri(isCallback: Boolean, idCard: String?, name: String?, fileName: String?, fileUrl: String?, fileId: String?) {
        setResultFinish(Intent().putExtra("typeOther", isCallback).putExtra("strIDCard", idCard)
            .putExtra("strIDName", name).putExtra("strFileName", fileName)
            .putExtra("strFileURL", fileUrl).putExtra("strFileID", fileId))
    }

    // Document photo of the booking, not uploaded
    fun returnPhotoAttach(path: String) {
        setResultFinish(Intent().putExtra("typeAttach", true).putExtra("fileURI", pictureUri(path)))
    }

    // Delivery photo, not uploaded
    fun returnPhotoAttachTransfer(path: String) {
        setResultFinish(Intent().putExtra("typeAttachTransfer", true).putExtra("fileURI", pictureUri(path)))
    }

    // The picture goes to the app's external Pictures folder (cleared by DetailBookingActivity), from
    // which the receiver copies it back into the cache under the same name
    private fun pictureUri(path: String): String {
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), File(path).name)
        File(path).copyTo(file, true)
        return Uri.fromFile(file).toString()
    }

    private fun setResultFinish(intent: Intent) {
        setResult(RESULT_OK, intent)
        finish()
    }
}
