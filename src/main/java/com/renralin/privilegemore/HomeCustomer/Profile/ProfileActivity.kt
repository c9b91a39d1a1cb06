/*
 * An Android screen that shows the signed-in customer's profile fields and round profile picture,
 * and lets the customer replace that picture from the camera or the gallery. Text comes from
 * dataProfile() and the picture URL from a private preferences file. Glide loads that URL into a
 * circular drawable. To change the picture, the picker dialog leads to a permission request, then
 * a camera or gallery intent. onActivityResult then downsizes the image, rotates it by its EXIF
 * orientation and saves it as a new MediaStore image. uploadProfilePic sends that file to the
 * server with Ion, stores the returned URL, reloads the picture and deletes the temporary files. A
 * guide overlay can cover the screen, and back presses close it before leaving.
 */
package com.renralin.privilegemore.HomeCustomer.Profile

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sharePreCustomer
import com.renralin.privilegemore.BaseActivity.showDialogAlert
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.HomeActivity
import com.renralin.privilegemore.HomeCustomer.Profile.model.Result
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.DialogError
import com.renralin.privilegemore.Utils.DialogProgressBar
import com.renralin.privilegemore.Utils.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class ProfileActivity : BaseCustomer(), View.OnClickListener {

    /**
     * Target of the circular Glide load, filled at start-up and again after each successful
     * upload.
     */
    private var imageProfile: ImageView? = null
    private var frameLayout: FrameLayout? = null
    var bntEditProfile: RelativeLayout? = null
    private var dialogChangeProfilePic: AlertDialog? = null
    private var tvName: TextView? = null
    private var tvIdCard: TextView? = null
    private var tvVIN: TextView? = null
    private var tvCar: TextView? = null
    private var tvPhone: TextView? = null

    /**
     * Set by dispatchTakePictureIntent to the MediaStore row the camera app writes the full-size
     * photo into; read back in onActivityResult.
     */
    private var mImageUri: Uri? = null
    /**
     * Copy of the same capture URI, resolved to a file path so the raw capture can be deleted
     * after a camera upload.
     */
    private var mImageUri1: Uri? = null
    private var mCurrentPhotoPath: String? = null
    /**
     * Path of the resized, rotated copy written by getImageUri; pathPic1 holds the raw capture's
     * path, and both are deleted after a camera upload.
     */
    private var pathPic: String? = null
    private var pathPic1: String? = null

    /**
     * Obtained once in onCreate; the upload callback writes the new picture URL through it.
     */
    private var editor: SharedPreferences.Editor? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Permission request codes, matched in onRequestPermissionsResult; CAMERA_RQ and GALLERY_RQ
     * below are activity result codes matched in onActivityResult.
     */
    val REQUEST_PERMISSION_CAMERA = 3000
    val REQUEST_PERMISSION_STORAGE_READ = 3100

    private val CAMERA_RQ = 1
    private val GALLERY_RQ = 20001

    private var sizeProfilePic: Int? = 800 // max height of the profile picture before resizing
    /**
     * Float copy of the same limit, so that resizeImage divides as floats and gets a fractional
     * scale rather than an integer one.
     */
    private var sizeProfilePicF: Float? = 800f

    /**
     * Guide overlay; while it is visible, a back press hides it instead of leaving the screen.
     */
    private var frameGuide: FrameLayout? = null

    /**
     * sharedPreferences and editor must be assigned before bindView, because setView and
     * setProfileImage dereference them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_profile)

        sharedPreferences = getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()

         // Runs after setContentView, so the guide frame can be found in the inflated layout.
         setGuideLines()

        bindView()
    }

    /**
     * Every view is looked up first and only then does setView attach listeners and fill content,
     * so none of the !! accesses there meet a null.
     */
    private fun bindView() {
        //bind
        imageProfile = findViewById(R.id.image_profile) as ImageView
        frameLayout = findViewById(R.id.frameLayout) as FrameLayout
        bntEditProfile = findViewById(R.id.bnt_edit_profile) as RelativeLayout
        tvName = findViewById(com.renralin.toyota.privilegemore.R.id.tv_name_customer) as TextView
        tvIdCard = findViewById(R.id.tv_idcard) as TextView
        tvVIN = findViewById(R.id.tv_vin) as TextView
        tvCar = findViewById(R.id.tv_car) as TextView
        tvPhone = findViewById(R.id.tv_phone) as TextView

        setView()
    }

    /**
     * The activity itself is the listener for both views, and onClick tells them apart by
     * comparing the clicked view with the fields.
     */
    private fun setView() {
        frameLayout!!.setOnClickListener(this)
        bntEditProfile!!.setOnClickListener(this)
        setProfile()
        // A missing key returns the "" default, so the !! on the next line sees a non-null value.
        var urlImage = sharedPreferences!!.getString(Configs.IMAGE_PROFILE, "")
        setProfileImage(urlImage!!)
    }

    /**
     * The emptiness check reads the stored preference rather than the argument; every caller here
     * passes that stored value. With no stored URL, the image view keeps whatever the layout
     * shows. The BitmapImageViewTarget override wraps the center-cropped bitmap in a
     * RoundedBitmapDrawable with isCircular set, so the picture is drawn as a circle.
     */
    private fun setProfileImage(urlPic: String) {
        if (!BaseCustomer.isTextEmpty(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))) {
            val target = Glide.with(this).asBitmap().load(urlPic).apply(RequestOptions().centerCrop())
            target.into(object : BitmapImageViewTarget(imageProfile!!) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    circularBitmapDrawable.isCircular = true
                    imageProfile!!.setImageDrawable(circularBitmapDrawable)
                }
            })
        }
    }

    /**
     * dataProfile() is called once per field. The emptiness checks below run on the joined text,
     * so name and car are tested after the separating space has been added.
     */
    private fun setProfile() {
        tvName!!.text = dataProfile().firstName + " " + dataProfile().lastName
        tvIdCard!!.text = dataProfile().idCard
        tvVIN!!.text = dataProfile().bodyNumber
        tvCar!!.text = dataProfile().carBand + " " + dataProfile().carModel
        tvPhone!!.text = dataProfile().phone

        if (BaseCustomer.isTextEmpty(tvName!!.text.toString())) tvName!!.text = "-"
        if (BaseCustomer.isTextEmpty(tvIdCard!!.text.toString())) tvIdCard!!.text = "-"
        if (BaseCustomer.isTextEmpty(tvVIN!!.text.toString())) tvVIN!!.text = "-"
        if (BaseCustomer.isTextEmpty(tvCar!!.text.toString())) tvCar!!.text = "-"
        if (BaseCustomer.isTextEmpty(tvPhone!!.text.toString())) tvPhone!!.text = "-"

    }

    /**
     * A full-screen preview opens only when a picture URL is stored. The edit button hands over to
     * EditProfile through openActivityFinish.
     */
    override fun onClick(view: View?) {
        when (view) {
            //open dialog pic full screen
            frameLayout -> {
                if (!BaseCustomer.isTextEmpty(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))) {
                    BaseActivity.showDialogPicFullScreen(this, sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))
                }
            }

            bntEditProfile -> {
                openActivityFinish(EditProfile::class.java)
            }
        }
    }

    /**
     * Goes through onBackPressed, so the guide-hiding rule also applies to this back button.
     */
    fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * FIT_CENTER shows the whole picture without cropping, and the placeholder icon appears until
     * Glide finishes loading.
     */
    fun showDialogPicFullScreen(context: Context, url: String) {
        val dialog = Dialog(context, R.style.DialogPicFullScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.image_fullscreen)
        val targetImage = dialog.findViewById(R.id.profile_img_popup) as ImageView
        targetImage.scaleType = ImageView.ScaleType.FIT_CENTER
        val target = Glide.with(this).asBitmap().load(url).apply(RequestOptions().placeholder(R.drawable.icon_no_pic))
        target.into(targetImage)
        dialog.show()
    }

    ////----------------------------change pic until GALLERY and Photo--------------------------------
    private fun uploadProfilePic(path: String, type: Int) {
        // The progress dialog is dismissed first in the callback, on success and on failure alike.
        // type 1 marks the camera flow and 2 the gallery flow, and only the file cleanup at the
        // end depends on it.
        val dialogProgressBar = DialogProgressBar(this@ProfileActivity)
        dialogProgressBar.show()

        // The multipart request carries the phone and device fields from sharePreCustomer, the
        // user id and access token from dataProfile(), and the image file under the name
        // "profile".
        Ion.with(this@ProfileActivity)
                .load(API.URL + API.UploadProfile)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("user_id", dataProfile().customerId)
                .setMultipartParameter("token_access", dataProfile().tokenAccess)
                .setMultipartFile("profile", File(path))
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {

                        dialogProgressBar.dismiss()
                        isLog(API.UploadProfile, "->>" + result)
                        if (isTextNoEmpty(result) && BaseActivity.isJsonType(result!!)) {
                            val gson = GsonBuilder().serializeNulls().create()
                            // The reply is parsed into Result, and its result code is compared
                            // with Configs.Success to choose between storing the URL and showing
                            // the server message.
                            val resultModel = gson.fromJson(result, Result::class.java)
                            val statusCode = resultModel.result!!
                            if (statusCode == Configs.Success) {
                                editor!!.putString(Configs.IMAGE_PROFILE, resultModel.profile)
                                // commit writes synchronously, so the read on the next step
                                // already returns the new URL.
                                editor!!.commit()

                                setProfileImage(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, "")!!)

                            } else {
                                DialogError(this@ProfileActivity, resultModel.message!!)
                            }
                        } else {
                            // An empty or non-JSON reply, including when the request failed with
                            // an exception, ends here.
                            showDialogAlert(this@ProfileActivity,getString(R.string.alert_no_connect_server))
                        }

                        // Temporary files are removed whatever the reply. For the camera flow they
                        // are removed only when both paths are non-empty.
                        if (type == 1) {
                            if (!BaseCustomer.isTextEmpty(pathPic) && !BaseCustomer.isTextEmpty(pathPic1)) {
                                File(pathPic).delete()
                                File(pathPic1).delete()
                            }
                        } else if (type == 2) {
                            if (!BaseCustomer.isTextEmpty(path)) {
                                File(path).delete()
                            }
                        }
                    }
                })
    }

    /**
     * In both flows the image is decoded, downscaled if it is taller than the limit, rotated and
     * saved as a new image, and only that new file is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CAMERA_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                // A null capture URI, meaning the MediaStore insert gave nothing, ends the flow
                // with no upload.
                if (mImageUri == null) return
                val bitmap = contentResolver.openInputStream(mImageUri!!).use { BitmapFactory.decodeStream(it) }
                isLog("profile default : ", "width " + bitmap.width + " height " + bitmap.height)

                //resize
                val bitmapResize = if (bitmap.height > sizeProfilePic!!) {
                    resizeImage(bitmap)
                } else bitmap
                //turn picture
                val bitmapFinal: Bitmap = pictureTurn(bitmapResize, mImageUri!!)

                // getImageUri stores the final bitmap as a new MediaStore image, and FileUtils
                // turns its URI into a file path; a null path skips the upload.
                pathPic = FileUtils.getPathFromURI(this, getImageUri(this, bitmapFinal))
                pathPic1 = FileUtils.getPathFromURI(this@ProfileActivity, mImageUri1)

                if (pathPic != null) {
                    uploadProfilePic(pathPic!!, 1)
                }

            }

        } else if (requestCode == GALLERY_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image URI comes from the result intent and is forced non-null on the
                // next line.
                val imageUri = data?.data
                val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                isLog("profile default : ", "width " + bitmap.width + " height " + bitmap.height)
                //resize
                val bitmapResize = if (bitmap.height > sizeProfilePic!!) {
                    resizeImage(bitmap)
                } else bitmap
                //turn picture
                val bitmapFinal: Bitmap = pictureTurn(bitmapResize, imageUri!!)

                // Only this new copy is deleted after upload (type 2); the picked original stays
                // in the gallery.
                val path = FileUtils.getPathFromURI(this, getImageUri(this, bitmapFinal))

                if (path != null) {
                    uploadProfilePic(path, 2)
                }
            }
        }
    }

    /**
     * Only ratioHeight really scales, because ratio is width divided by itself, which is 1 for any
     * non-zero width. For example, with 1200x1600: ratioHeight = 800/1600 = 0.5, which is below 1,
     * so both sides are multiplied by 0.5 and the result is 600x800 with the same aspect ratio.
     */
    private fun resizeImage(bitmap: Bitmap): Bitmap {
        // resize bitmap
        val ratio: Float = (bitmap.width / bitmap.width).toFloat()
        val ratioHeight: Float = sizeProfilePicF!! / bitmap.height

        var newWidth = bitmap.width
        var newHeight = bitmap.height

        if (ratio > ratioHeight) {
            newWidth = Math.round(ratioHeight * bitmap.width.toFloat())
            newHeight = Math.round(ratioHeight * bitmap.height.toFloat())
        } else {
            newWidth = Math.round(ratio * bitmap.width.toFloat())
            newHeight = Math.round(ratio * bitmap.height.toFloat())
        }
        val bitmapResize = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        isLog("profile new resize : ", "width " + bitmapResize.width + " height " + bitmapResize.height)
        return bitmapResize
    }

    /**
     * The MediaStore DATA column gives the file path that ExifInterface needs. If no cursor or no
     * path is found, the bitmap is returned unrotated.
     */
    private fun pictureTurn(img: Bitmap, uri: Uri): Bitmap {
        var orientation = 0

        val c = contentResolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        if (c == null) {
            Log.d("", "Could not get cursor")
            return img
        }

        c.moveToFirst()

        if (c.getString(0) == null) {
            c.close()
            Log.d("", "Could not get exif")
            return img
        }

        // use closes the cursor right after the path is read.
        val exif = ExifInterface(c.use { it.getString(0) })
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

        var rotate = 0f
        // EXIF orientation 6, 8 and 3 are the standard 90, 270 and 180 degree rotations. Any other
        // value, missing or mirrored included, leaves rotate at 0.
        if (orientation == 6) {
            rotate = 90f
        } else if (orientation == 8) {
            rotate = 270f
        } else if (orientation == 3) {
            rotate = 180f
        }

        val matrix = Matrix()
        matrix.postRotate(rotate)
        // A 90 or 270 degree turn swaps the width and height of the result; at 0 the result is a
        // copy of the same size.
        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * insertImage writes the bitmap into the shared image collection under the title "Title" and
     * returns its content URI as a string, which is then parsed.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    //pic
    private fun captureImageInitialization() {
        /*
         * this a part of dialog image picker.
         */
        val items = arrayOf(resources.getString(R.string.camera), resources.getString(R.string.choose_photo))
        // Item 0 leads to the camera through the camera permission check, and any other item leads
        // to the gallery. The dialog is only built and stored in dialogChangeProfilePic, not shown
        // here.
        val adapter = ArrayAdapter(this, android.R.layout.select_dialog_item, items)
        val builder = AlertDialog.Builder(this)
        builder.setAdapter(adapter) { _, item ->
            if (item == 0) {
                try {
                    requestAppPermissionCamera()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                requestAppPermissionReadStorage()
            }
        }
        dialogChangeProfilePic = builder.create()
    }

    /**
     * The chooser's result comes back to onActivityResult under GALLERY_RQ with the picked URI in
     * data.
     */
    private fun openGallery() {
        val pickPhoto = Intent()
        pickPhoto.type = "image/*"
        pickPhoto.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(pickPhoto, resources.getString(R.string.choose_photo)), GALLERY_RQ)
    }

    /**
     * An empty MediaStore row named after the current milliseconds is created first, so the camera
     * app can write the full-size photo there through EXTRA_OUTPUT rather than return a thumbnail.
     */
    private fun dispatchTakePictureIntent(requestCode: Int) {
        val values = ContentValues()
        val dateTAken = System.currentTimeMillis()
        val timeStamp = "$dateTAken.jpg"
        values.put(MediaStore.Images.Media.TITLE, timeStamp)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        mImageUri = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        mImageUri1 = mImageUri

        val takePictureIntent = Intent()
        takePictureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
        startActivityForResult(takePictureIntent, requestCode)
    }

    //on request Permission
    private fun requestAppPermissionCamera() {
        // With the permission already granted, capture starts at once. Otherwise the same request
        // is made in either branch, and the flow continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
            }
        } else {
            dispatchTakePictureIntent(CAMERA_RQ)
        }
    }

    @SuppressLint("InlinedApi")
    private fun requestAppPermissionReadStorage() {
        // With read access already granted, the gallery opens at once; otherwise
        // READ_EXTERNAL_STORAGE is requested and the flow goes on in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE_READ)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE_READ)
            }
        }
    }

    /**
     * A denial or an empty result re-issues the same permission request instead of continuing,
     * unless the system will no longer show that request.
     */
    @SuppressLint("InlinedApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An interrupted request delivers an empty grantResults array, so the size is checked
            // before index 0.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent(CAMERA_RQ)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
            }
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_READ) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE_READ)
            }
        }
    }

    /**
     * A visible guide is hidden and the status bar goes back to red. Otherwise the screen returns
     * to HomeActivity through openActivityBackFinish.
     */
    override fun onBackPressed() {
        if(frameGuide != null && frameGuide!!.visibility == View.VISIBLE){
            frameGuide?.visibility = View.GONE
            BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.red),window)
        }else openActivityBackFinish(HomeActivity::class.java)
    }

    //-----------------------------show guide take picture profile-----------------------
    private fun setGuideLines(){
        frameGuide = findViewById(R.id.frame_guide) as FrameLayout
        // When setShowGuideLinesStatus returns true, the status bar takes the guide colour to
        // match the overlay. onBackPressed and onClickGuideExit restore it to red.
        if (BaseCustomer.setShowGuideLinesStatus(frameGuide!!, Configs.GUIDE_CHECK_02)){
            BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.guide_bar_red),window)
        }
    }

    /**
     * Hides the guide exactly as a back press does, but stays on this screen.
     */
    fun onClickGuideExit(view: View){
        frameGuide?.visibility = View.GONE
        BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.red),window)
    }

}
