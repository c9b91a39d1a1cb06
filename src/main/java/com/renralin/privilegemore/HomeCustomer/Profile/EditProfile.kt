/*
 * Lets a signed-in customer edit their personal and car details, change the profile photo, and
 * then refresh the stored login data. onCreate opens the preferences, binds the views, fills them
 * from dataProfile() and quietly preloads the car model list; the single onClick then routes taps
 * to the gender toggles, the birthday picker, the photo menu or the save request. Saving posts the
 * form as multipart fields, and on success waits one second and logs in again so the preferences
 * are rewritten from the server reply before ProfileActivity opens. A photo goes from camera or
 * gallery through decoding, downscaling, EXIF rotation and a MediaStore copy to the upload, after
 * which the temporary files are deleted. sex, strStartDate and isIDNewCar hold the values sent on
 * save, and getModels is shared by the model picker and the save request.
 */
package com.renralin.privilegemore.HomeCustomer.Profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.Profile.model.Result
import com.renralin.privilegemore.LoginCustomer
import com.renralin.privilegemore.MenuDetail.Adapter.ListModelAdapter
import com.renralin.privilegemore.MenuDetail.Adapter.ListYearAdapter
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.DialogError
import com.renralin.privilegemore.Utils.DialogProgressBar
import com.renralin.privilegemore.Utils.DialogSuccess
import com.renralin.privilegemore.Utils.FileUtils
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetModel
import com.renralin.privilegemore.Utils.Model.GetModelCM
import com.renralin.privilegemore.Utils.Model.postLogin
import com.renralin.privilegemore.Utils.RecyclerItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The activity is its own click listener, so every view registered in setView reaches the same
 * onClick, which tells them apart by reference.
 */
class EditProfile : BaseCustomer(), View.OnClickListener {
    private var butBack: Button? = null
    private var bntConfigEdit: Button? = null
    private var imagDrop: ImageView? = null
    private var rlBirthday: RelativeLayout? = null
    private var tvBirthday: TextView? = null

    /**
     * Opened in onCreate. The single editor is reused by reLogin and uploadProfilePic, and each of
     * their write sequences ends with commit.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var radioG: RadioButton? = null
    private var radioB: RadioButton? = null
    /**
     * Gender code sent on save: "f", "m", or empty when neither option is chosen. setProfile seeds
     * it from the stored profile, and afterwards only radioG and radioB change it.
     */
    private var sex: String? = ""

    private var editName: EditText? = null
    private var editLaname: EditText? = null
    private var editIdcrad: EditText? = null
    private var editPhone: EditText? = null
    private var editMail: EditText? = null
    private var editBodyNumber: EditText? = null
    private var editCarBand: EditText? = null
    private var editModel: EditText? = null
    private var tvBuyYear: TextView? = null
    private var tvNewCar: TextView? = null

    /**
     * Permission request codes, matched in onRequestPermissionsResult; CAMERA_RQ and GALLERY_RQ
     * below are activity request codes matched in onActivityResult instead.
     */
    val REQUEST_PERMISSION_CAMERA = 3000
    val REQUEST_PERMISSION_STORAGE_READ = 3100
    private val CAMERA_RQ = 1
    private val GALLERY_RQ = 20001
    /**
     * pathPic is the file path of the processed camera copy made by getImageUri, and pathPic1 is
     * the path of the raw capture; a camera upload deletes both.
     */
    private var pathPic: String? = null
    private var pathPic1: String? = null
    /**
     * MediaStore entry the camera writes into, created in dispatchTakePictureIntent before the
     * capture starts; onActivityResult returns early while it is still null. mImageUri1 keeps the
     * same Uri for resolving the raw file path.
     */
    private var mImageUri: Uri? = null
    private var mImageUri1: Uri? = null
    private var imageProfile: ImageView? = null
    private var btnEditPic: RelativeLayout? = null
    /**
     * Built once in createDatePicker and reshown on every tap of the birthday row or its arrow
     * image.
     */
    private var DatePicker: DatePickerDialog? = null
    /**
     * strStartDate holds the birthday as yyyy-MM-dd for the server and stays empty when the
     * profile has none and no date is picked; strStartDateShow is the display form written into
     * tvBirthday.
     */
    private var strStartDateShow: String? = null
    private var strStartDate: String? = ""
    /**
     * Model id chosen in the picker; postEditProfile falls back to it only when the shown model
     * name matches no entry in getModels.
     */
    private var isIDNewCar: String? = ""
    /**
     * Camera-or-gallery menu created in captureImageInitialization and shown when the photo area
     * is tapped.
     */
    private var dialogChangeProfilePic: AlertDialog? = null
    /**
     * Car models from the server. The list is empty until getModelCarApi succeeds, and getModelCar
     * fetches first whenever it is still empty.
     */
    private var getModels: List<GetModel> = emptyList()


    private var frameGuide: FrameLayout? = null

    /**
     * Height limit in pixels: a picked or captured photo taller than this is scaled down in
     * resizeImage, which uses the Float copy below as the target height.
     */
    private var sizeProfilePic: Int? = 800

    private var sizeProfilePicF: Float? = 800f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // The preferences and editor must exist before bindView runs, because setProfile and the
        // later callbacks dereference them with !!.
        sharedPreferences = getSharedPreferences("toyota_customer_prefs", MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
        setGuideLines()
        bindView()
    }

    /**
     * Looks up every view with a hard cast, so a view that is missing from the layout or has a
     * different type fails here at startup. It then wires the listeners, fills the form, builds
     * the date picker and starts the model-list fetch.
     */
    private fun bindView() {
        imageProfile = findViewById<View>(R.id.image_profile) as ImageView
        imagDrop = findViewById<View>(R.id.imag_drop) as ImageView
        butBack = findViewById<View>(R.id.but_back) as Button
        bntConfigEdit = findViewById<View>(R.id.bnt_config_edit) as Button
        editName = findViewById<View>(R.id.edit_name) as EditText
        editLaname = findViewById<View>(R.id.edit_laname) as EditText
        editIdcrad = findViewById<View>(R.id.edit_idcrad) as EditText
        radioG = findViewById<View>(R.id.radio_g) as RadioButton
        radioB = findViewById<View>(R.id.radio_b) as RadioButton
        rlBirthday = findViewById<View>(R.id.select_birthday) as RelativeLayout
        tvBirthday = findViewById<View>(R.id.tv_birthday) as TextView
        editPhone = findViewById<View>(R.id.edit_phone) as EditText
        editBodyNumber = findViewById<View>(R.id.edit_body_number) as EditText
        editMail = findViewById<View>(R.id.edit_mail) as EditText
        editCarBand = findViewById<View>(R.id.edit_car_band) as EditText
        editModel = findViewById<View>(R.id.edit_model) as EditText
        // Assigning filters replaces the field's whole filter array rather than adding to it.
        editModel!!.filters = arrayOf<InputFilter>(InputFilter.AllCaps()) // capitalize
        tvBuyYear = findViewById<View>(R.id.edit_buy_year) as TextView
        tvNewCar = findViewById<View>(R.id.tv_list_new_car) as TextView
        btnEditPic = findViewById<View>(R.id.imag) as RelativeLayout
        setView()
        createDatePicker()
        // false keeps the progress dialog hidden and keeps the callback from opening the picker,
        // so this call only fills getModels.
        getModelCarApi(false)
    }

    private fun setView() {
        butBack!!.setOnClickListener(this)
        bntConfigEdit!!.setOnClickListener(this)
        imagDrop!!.setOnClickListener(this)
        radioG!!.setOnClickListener(this)
        radioB!!.setOnClickListener(this)
        rlBirthday!!.setOnClickListener(this)
        btnEditPic!!.setOnClickListener(this)
        // Besides filling the fields, this sets sex, so saving without touching the gender options
        // resends the stored value.
        setProfile()
        captureImageInitialization()
        BaseActivity.setEditTextNoSpace(editMail)
        BaseActivity.setEditTextNoSpace(editModel)
    }

    /**
     * The arrow image and the birthday row both open the same date dialog. A click from any other
     * view falls through every branch and is ignored.
     */
    override fun onClick(v: View?) {
        if (v === butBack) {
            onBackPressed()
        } else if (v === radioG) {
            radioG()
        } else if (v === radioB) {
            radioB()
        } else if (v === bntConfigEdit) {
            postEditProfile()
        } else if (v === imagDrop || v === rlBirthday) {
            DatePicker!!.show()
        } else if (v === btnEditPic) {
            dialogChangeProfilePic!!.show()
        }
    }

    /**
     * Toggles the female option, using isSelected as the record of the current choice, because a
     * RadioButton is already checked by the time its click listener runs. If male is chosen, it
     * switches to female; if female is already chosen, it clears both and empties sex; otherwise
     * it chooses female.
     */
    private fun radioG() {
        if (radioB!!.isChecked) {
            radioG!!.isChecked = true
            radioG!!.isSelected = true
            radioB!!.isChecked = false
            radioB!!.isSelected = false
            sex = "f"
        } else if (radioG!!.isSelected) {
            radioG!!.isChecked = false
            radioG!!.isSelected = false
            sex = ""
        } else {
            radioG!!.isChecked = true
            radioG!!.isSelected = true
            radioB!!.isChecked = false
            radioB!!.isSelected = false
            sex = "f"
        }
    }

    /**
     * Mirror of radioG for the male option, though its first test is radioG.isSelected. If female
     * is chosen, it switches to male with "m"; if male is chosen, it clears both and empties sex;
     * otherwise it chooses male.
     */
    private fun radioB() {
        if (radioG!!.isSelected) {
            radioB!!.isChecked = true
            radioB!!.isSelected = true
            radioG!!.isChecked = false
            radioG!!.isSelected = false
            sex = "m"
        } else if (radioB!!.isSelected) {
            radioB!!.isChecked = false
            radioB!!.isSelected = false
            sex = ""
        } else {
            radioB!!.isChecked = true
            radioB!!.isSelected = true
            radioG!!.isChecked = false
            radioG!!.isSelected = false
            sex = "m"
        }
    }

    /**
     * Copies the stored profile into the form. The photo is loaded only when an image URL is
     * stored, cropped to the center and shown as a circle.
     */
    private fun setProfile() {
        if (!isTextEmpty(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))) {
            Glide.with(this)
                .asBitmap()
                .load(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))
                .apply(RequestOptions().centerCrop())
                .into(object : BitmapImageViewTarget(imageProfile!!) {
                    // Overrides the default bitmap assignment so the loaded image is wrapped in a
                    // circular drawable before it is shown.
                    override fun setResource(resource: Bitmap?) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                        circularBitmapDrawable.isCircular = true
                        imageProfile!!.setImageDrawable(circularBitmapDrawable)
                    }
                })
        }
        // Only "f" and "m" select an option; any other value clears both options and leaves sex at
        // its initial empty string.
        if (dataProfile().sex!! == "f") {
            radioG!!.isChecked = true
            radioG!!.isSelected = true
            sex = "f"
        } else if (dataProfile().sex!! == "m") {
            radioB!!.isChecked = true
            radioB!!.isSelected = true
            sex = "m"
        } else {
            radioG!!.isChecked = false
            radioG!!.isSelected = false
            radioB!!.isChecked = false
            radioB!!.isSelected = false
        }
        editName!!.setText(dataProfile().firstName)
        editLaname!!.setText(dataProfile().lastName)
        editIdcrad!!.setText(dataProfile().idCard)
        // The stored birthday is parsed as yyyy-MM-dd and written back into strStartDate in the
        // same form, so an untouched birthday is resent as it came, while tvBirthday gets the dd
        // MMM yyyy form.
        if (!isTextEmpty(dataProfile().birthday)) {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dataProfile().birthday)
            tvBirthday!!.text = getDateFormatShow(date, 1)
            strStartDate = getDateFormatShow(date, 0)
        }
        editPhone!!.setText(dataProfile().phone)
        editMail!!.setText(dataProfile().email)
        editBodyNumber!!.setText(dataProfile().bodyNumber)
        editCarBand!!.setText(dataProfile().carBand)
        editModel!!.setText(dataProfile().carModel)
        // Purchase year and model of interest are plain text views, filled here and afterwards
        // changed only through their list dialogs.
        tvBuyYear!!.text = dataProfile().buyYear
        tvNewCar!!.text = dataProfile().modelLook
    }


    /**
     * Sets the process default locale and the base context's configuration to Thai before the
     * dialog is built, so the change also reaches anything formatted later with the default
     * locale.
     */
    private fun createDatePicker() {
        val TH_BUDDHIST = Locale("th")
        Locale.setDefault(TH_BUDDHIST)
        val config = baseContext.resources.configuration
        config.locale = TH_BUDDHIST
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

        val cal = Calendar.getInstance()
        // The dialog starts on today's date, not on the stored birthday.
        DatePicker = DatePickerDialog(
            this,
            object : DatePickerDialog.OnDateSetListener {
                // Both the DatePicker and Calendar.set use zero-based months, so the month passes
                // through without adjustment. The picked day is stored twice: in server form in
                // strStartDate and in display form in tvBirthday.
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    val cal = Calendar.getInstance()
                    val calMin = Calendar.getInstance()
                    cal.set(year, month, dayOfMonth)
                    calMin.set(year, month, dayOfMonth + 1)
                    strStartDateShow = getDateFormatShow(cal.time, 1)
                    strStartDate = getDateFormatShow(cal.time, 0)
                    tvBirthday!!.text = strStartDateShow!!
                }
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * status 1 gives the display form dd MMM yyyy with Thai month names. Any other value gives
     * yyyy-MM-dd in the US locale, which is what the server receives and what setProfile parses.
     */
    private fun getDateFormatShow(dateTime: Date, status: Int): String {
        var format: SimpleDateFormat? = null
        if (status == 1) {
            format = SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))
        } else {
            format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        }
        return format.format(dateTime)
    }

    /**
     * Fetches the car model list. With isLoading true it shows a progress dialog and, on success,
     * opens the model picker; with false it only fills getModels. Server errors and unreadable
     * replies raise an alert in both modes, so even the silent preload can show one.
     */
    private fun getModelCarApi(isLoading: Boolean) {
        val dialogProgressBar = DialogProgressBar(this)
        if (isLoading) {
            dialogProgressBar.show()
        }
        // Session fields here come from BaseActivity.sharePreCustomer, not from the preferences
        // opened in onCreate.
        Ion.with(this@EditProfile)
            .load(API.URL + HttpRequestCode.GETMODEL)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("type", "TT")
            .setMultipartParameter("model_id", "0")
            .setMultipartParameter("type_user", "c")
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    BaseActivity.isLog(HttpRequestCode.GETMODEL, "->>$result")
                    if (isLoading) {
                        dialogProgressBar.dismiss()
                    }
                    // A reply counts only when it is non-empty and JSON; anything else, including
                    // a failed request where result is null, shows the no-connection alert.
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val postProfile = GsonBuilder().serializeNulls().create().fromJson(result, GetModelCM::class.java)
                        val status = postProfile.result!!
                        if (status == Configs.Success) {
                            // The list is replaced as a whole, so a later fetch discards the
                            // earlier one.
                            getModels = postProfile.data
                            if (isLoading) {
                                getModelCar()
                            }
                        } else {
                            val msg = postProfile.message
                            BaseActivity.showDialogAlert(this@EditProfile, msg)
                        }
                    } else {
                        BaseActivity.showDialogAlert(this@EditProfile, getString(R.string.alert_no_connect_server))
                    }
                }
            })
    }

    /**
     * Posts the whole form. Text fields are sent as typed, except email and car model, which are
     * trimmed; sex and birthday come from the kept fields rather than from views.
     */
    private fun postEditProfile() {
        val dialogProgressBar = DialogProgressBar(this)
        dialogProgressBar.show()
        // model_look is resolved by matching the shown model name against model_name_eng in
        // getModels. When nothing matches, for example because the preload has not finished, the
        // id last chosen in the picker is sent instead, and that is empty if none was chosen.
        Ion.with(this@EditProfile)
            .load(API.URL + API.EditProfile)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("user_id", dataProfile().customerId)
            .setMultipartParameter("token_access", dataProfile().tokenAccess)
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("first_name", editName!!.text.toString())
            .setMultipartParameter("last_name", editLaname!!.text.toString())
            .setMultipartParameter("sex", sex!!)
            .setMultipartParameter("birthday", strStartDate!!)
            .setMultipartParameter("phone", editPhone!!.text.toString())
            .setMultipartParameter("email", editMail!!.text.toString().trim())
            .setMultipartParameter("id_card", editIdcrad!!.text.toString())
            .setMultipartParameter("body_number", editBodyNumber!!.text.toString())
            .setMultipartParameter("car_band", editCarBand!!.text.toString())
            .setMultipartParameter("car_model", editModel!!.text.toString().trim())
            .setMultipartParameter("buy_year", tvBuyYear!!.text.toString())
            .setMultipartParameter("model_look", getModels.firstOrNull { it.model_name_eng == tvNewCar!!.text.toString() }?.model_id ?: this.isIDNewCar)
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    BaseActivity.isLog(API.EditProfile, "->>$result")
                    // The progress dialog is closed before any result check, so it never stays up
                    // after a reply or a failure.
                    dialogProgressBar.dismiss()
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val postProfile = GsonBuilder().serializeNulls().create().fromJson(result, Result::class.java)
                        val status = postProfile.result!!
                        // On success the message is shown and, one second later, reLogin refreshes
                        // the stored login data; the success dialog stays on screen during the
                        // delay.
                        if (status == Configs.Success) {
                            DialogSuccess(this@EditProfile, postProfile.message!!)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    reLogin()
                                }
                            }, 1000)
                        } else {
                            DialogError(this@EditProfile, postProfile.message!!)
                        }
                    } else {
                        BaseActivity.showDialogAlert(this@EditProfile, getString(R.string.alert_no_connect_server))
                    }
                }
            })
    }

    /**
     * Repeats the phone login to get a fresh copy of the account data after an edit. On success it
     * stores the whole reply under "login" together with the image, id, name, token and device
     * model, then opens ProfileActivity. On a failed status it clears the preferences and opens
     * the login screen. When the request itself fails (e non-null), nothing happens and the user
     * stays here.
     */
    internal fun reLogin() {
        // The id and token come from the preferences opened in onCreate, while the device fields
        // come from BaseActivity.sharePreCustomer.
        Ion.with(applicationContext)
            .load(API.URL + API.LoginPhone)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("token_notification", Configs.FCM_TOKEN)
            .setMultipartParameter("phone_number", dataProfile().phone)
            .setMultipartParameter("user_id", sharedPreferences!!.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharedPreferences!!.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    if (e == null) {
                        // the login response carries the access token, so its body is not logged
                        BaseActivity.isLog(API.LoginPhone, "->> response received")
                        if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                            val postProfile = GsonBuilder().serializeNulls().create().fromJson(result, postLogin::class.java)
                            val status = postProfile.result!!

                            if (status == Configs.Success) {
                                editor!!.putString("login", result)
                                editor!!.putBoolean(Configs.ISLOGIN, true)
                                // Only the first element of data is read for the stored account
                                // fields.
                                editor!!.putString(Configs.IMAGE_PROFILE, postProfile.data!![0].imageProfile)
                                editor!!.putString(Configs.USERID, postProfile.data!![0].customerId)
                                editor!!.putString(Configs.USERNAME, postProfile.data!![0].firstName)
                                editor!!.putString(
                                    Configs.PHONENUMBER,
                                    BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, "")
                                )
                                editor!!.putString(Configs.TOKENACCESS, postProfile.data!![0].tokenAccess)
                                editor!!.putString(Configs.DEVICE_MODEL, BaseCustomer.isDeviceModel())
                                // commit writes synchronously, so the activity opened next reads
                                // the new values.
                                editor!!.commit()
                                openActivityBackFinish(ProfileActivity::class.java)
                            } else {
                                // clear followed by commit empties the whole preferences file
                                // opened in onCreate, not just the login keys.
                                editor!!.clear()
                                editor!!.commit()
                                openActivityFinish(LoginCustomer::class.java)
                            }
                        } else {
                            BaseActivity.showDialogAlert(this@EditProfile, getString(R.string.alert_no_connect_server))
                        }
                    }
                }
            })
    }

    /**
     * The View argument is not used; this opens the model list, fetching it first when getModels
     * is empty.
     */
    fun onClickSelectNewCar(view: View) {
        getModelCar()
    }

    /**
     * The View argument is not used; this opens the purchase-year list.
     */
    fun onClickSelectYear(view: View) {
        getYearCar()
    }

    /**
     * Builds the year list newest first: with current year Y, positions 0 to 30 hold Y down to
     * Y-30. The tapped position indexes nameList directly, so the shown year is the tapped row's
     * text.
     */
    private fun getYearCar() {
        // the current year and the 30 years before it
        val nameList = ArrayList<String>()
        val currentYear = getCurrentDateTime().toString("yyyy")
        for (i in 0..30) {
            nameList.add((Integer.parseInt(currentYear) - i).toString())
        }
        // Uses the shared dialog_select_list layout; its close button only dismisses the dialog
        // without changing the year.
        val builderSingle = AlertDialog.Builder(this@EditProfile)
        val dialogView = layoutInflater.inflate(R.layout.dialog_select_list, null)
        builderSingle.setView(dialogView)
        val rvList = dialogView.findViewById<View>(R.id.rv_list) as RecyclerView
        val tvHead = dialogView.findViewById<View>(R.id.tv_head) as TextView
        val imgClose = dialogView.findViewById<View>(com.renralin.toyota.privilegemore.R.id.btn_close) as ImageView
        tvHead.text = "ปีที่ออกรถ"
        rvList.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this@EditProfile)
        rvList.layoutManager = layoutManager
        val adapter = ListYearAdapter(nameList)
        rvList.adapter = adapter
        val dialog = builderSingle.create()
        dialog.show()
        imgClose.setOnClickListener { dialog.dismiss() }
        // Taps are detected by a touch listener on the RecyclerView rather than by the adapter,
        // and long presses do nothing.
        rvList.addOnItemTouchListener(
            RecyclerItemClickListener(this@EditProfile, rvList, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    dialog.dismiss()
                    tvBuyYear!!.text = nameList[position]
                }

                override fun onLongItemClick(view: View, position: Int) {
                }
            })
        )
    }

    /**
     * Opens the model picker when the models are loaded. Otherwise it calls getModelCarApi(true),
     * whose success callback calls back here to open the dialog.
     */
    private fun getModelCar() {
        if (getModels!!.isNotEmpty()) {
            //  CREATE DIALOG LIST //

            val builderSingle = AlertDialog.Builder(this@EditProfile)
            val dialogView = layoutInflater.inflate(R.layout.dialog_select_list, null)
            builderSingle.setView(dialogView)
            val rvList = dialogView.findViewById<View>(R.id.rv_list) as RecyclerView
            val tvHead = dialogView.findViewById<View>(R.id.tv_head) as TextView
            val imgClose = dialogView.findViewById<View>(com.renralin.toyota.privilegemore.R.id.btn_close) as ImageView
            tvHead.text = "รุ่นรถที่สนใจ"
            rvList.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(this@EditProfile)
            rvList.layoutManager = layoutManager
            // Each pick sets both the shown English name and isIDNewCar, keeping the two in step
            // for postEditProfile.
            val adapter = ListModelAdapter(getModels, "en")
            rvList.adapter = adapter
            val dialog = builderSingle.create()
            dialog.show()
            imgClose.setOnClickListener { dialog.dismiss() }
            rvList.addOnItemTouchListener(
                RecyclerItemClickListener(
                    this@EditProfile,
                    rvList,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            dialog.dismiss()
                            // position 0 clears the selection; models start at position 1
                            if (position != 0) {
                                tvNewCar!!.text = getModels!![position - 1].model_name_eng
                                isIDNewCar = getModels!![position - 1].model_id
                            } else {
                                tvNewCar!!.text = ""
                                isIDNewCar = ""
                            }
                        }

                        override fun onLongItemClick(view: View, position: Int) {
                        }
                    })
            )

        } else {
            getModelCarApi(true)
        }
    }

    /**
     * Back first hides the guide overlay when it is showing and restores the normal red status
     * bar. Only a later back leaves the screen, through openActivityBackFinish to ProfileActivity
     * instead of the default back behavior.
     */
    override fun onBackPressed() {
        if (frameGuide != null && frameGuide!!.visibility == View.VISIBLE) {
            frameGuide!!.visibility = View.GONE
            BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.red), window)
        } else {
            openActivityBackFinish(ProfileActivity::class.java)
        }
    }

    /**
     * Switches the status bar to the guide color only when setShowGuideLinesStatus returns true
     * for GUIDE_CHECK_03; onBackPressed and onClickGuideExit restore the normal red.
     */
    private fun setGuideLines() {
        frameGuide = findViewById<View>(R.id.frame_guide) as FrameLayout
        if (BaseCustomer.setShowGuideLinesStatus(frameGuide!!, Configs.GUIDE_CHECK_03)) {
            BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.guide_bar_red), window)
        }
    }

    /**
     * The View argument is not used; this hides the overlay and resets the status bar the same way
     * onBackPressed does.
     */
    fun onClickGuideExit(view: View) {
        frameGuide?.visibility = View.GONE
        BaseCustomer.setStatusBarColor(ContextCompat.getColor(this, R.color.red), window)
    }

    /**
     * Uploads one image file as the "profile" multipart part. status says which temporary files to
     * remove afterwards: 1 for a camera capture, which deletes both the processed copy and the raw
     * capture, and 2 for a gallery pick, which deletes only the processed copy at path and leaves
     * the picked original alone. Files are removed after a success or a server-side error, but not
     * when no usable reply arrives.
     */
    private fun uploadProfilePic(path: String, status: Int) {
        val dialogProgressBar = DialogProgressBar(this@EditProfile)
        dialogProgressBar.show()
        Ion.with(this@EditProfile)
            .load(API.URL + API.UploadProfile)
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("user_id", dataProfile().customerId)
            .setMultipartParameter("token_access", dataProfile().tokenAccess)
            .setMultipartFile("profile", File(path))
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    dialogProgressBar.dismiss()
                    BaseActivity.isLog(API.UploadProfile, "->>$result")
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val profilePicture = GsonBuilder().serializeNulls().create().fromJson(result, Result::class.java)
                        val resultStatus = profilePicture.result!!
                        if (resultStatus == Configs.Success) {
                            // The new image URL is stored first and then read back to load the
                            // view, so the view always shows the stored value.
                            editor!!.putString(Configs.IMAGE_PROFILE, profilePicture.profile)
                            editor!!.commit()
                            setProfileImage(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, "")!!)
                            if (status == 1) {
                                // Both paths must be non-empty; if either is empty, neither file
                                // is deleted.
                                if (!isTextEmpty(pathPic) && !isTextEmpty(pathPic1)) {
                                    File(pathPic).delete()
                                    File(pathPic1).delete()
                                }
                            } else if (status == 2) {
                                if (!isTextEmpty(path)) {
                                    File(path).delete()
                                }
                            }
                        } else {
                            DialogError(this@EditProfile, profilePicture.message!!)
                            if (status == 1) {
                                if (!isTextEmpty(pathPic) && !isTextEmpty(pathPic1)) {
                                    File(pathPic).delete()
                                    File(pathPic1).delete()
                                }
                            } else if (status == 2) {
                                if (!isTextEmpty(path)) {
                                    File(path).delete()
                                }
                            }
                        }
                    } else {
                        BaseActivity.showDialogAlert(this@EditProfile, getString(R.string.alert_no_connect_server))
                    }
                }
            })
    }

    /**
     * The path is displayed only when the stored image key is non-empty; uploadProfilePic passes
     * that same stored value.
     */
    private fun setProfileImage(path: String) {
        if (!isTextEmpty(sharedPreferences!!.getString(Configs.IMAGE_PROFILE, ""))) {
            Glide.with(this)
                .asBitmap()
                .load(path)
                .apply(RequestOptions().centerCrop())
                .into(object : BitmapImageViewTarget(imageProfile!!) {
                    override fun setResource(resource: Bitmap?) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                        circularBitmapDrawable.isCircular = true
                        imageProfile!!.setImageDrawable(circularBitmapDrawable)
                    }
                })
        }
    }

    /**
     * Both photo sources follow the same steps: decode the full image, shrink it when it is taller
     * than sizeProfilePic, rotate it by EXIF, save the result to MediaStore and upload the saved
     * file. Results other than RESULT_OK, such as a cancelled camera, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                if (mImageUri == null) return
                // The camera wrote into mImageUri, so the picture is read back through the content
                // resolver rather than from the result intent.
                var bitmap = contentResolver?.openInputStream(mImageUri!!)?.use { BitmapFactory.decodeStream(it) }!!
                BaseActivity.isLog("profile default : ", "width " + bitmap.width + " height " + bitmap.height)
                if (bitmap.height > sizeProfilePic!!) {
                    bitmap = resizeImage(bitmap)
                }
                // The EXIF orientation is read from the original Uri, because the decoded and
                // resized bitmap carries no EXIF data.
                pathPic =
                    FileUtils.getPathFromURI(this, getImageUri(this, pictureTurn(bitmap, mImageUri!!)))
                // The raw capture's path is kept so uploadProfilePic can delete it after the
                // upload.
                pathPic1 = FileUtils.getPathFromURI(this, mImageUri1)
                if (pathPic != null) {
                    uploadProfilePic(pathPic!!, 1)
                }
            }
        } else if (requestCode == GALLERY_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                // For the gallery, the picked image's Uri arrives in the result intent's data.
                val selectedImage: Uri? = if (data != null) data.data else null
                var bitmap = contentResolver?.openInputStream(selectedImage!!)?.use { BitmapFactory.decodeStream(it) }!!
                BaseActivity.isLog("profile default : ", "width " + bitmap.width + " height " + bitmap.height)
                if (bitmap.height > sizeProfilePic!!) {
                    bitmap = resizeImage(bitmap)
                }
                // The upload is skipped when the MediaStore copy cannot be resolved to a file
                // path.
                val picPath =
                    FileUtils.getPathFromURI(this, getImageUri(this, pictureTurn(bitmap, selectedImage!!)))
                if (picPath != null) {
                    uploadProfilePic(picPath, 2)
                }
            }
        }
    }

    /**
     * Scales the bitmap so its height becomes sizeProfilePicF. bitmapRatio is width divided by
     * width, which is 1, and callers here invoke this only when the height exceeds 800, so
     * maxRatio is below 1 and the first branch is taken. Example: 1200×1600 gives maxRatio
     * 800/1600 = 0.5, so the result is 600×800.
     */
    private fun resizeImage(image: Bitmap): Bitmap {
        val bitmapRatio = (image.width / image.width).toFloat()
        val maxRatio = sizeProfilePicF!! / image.height
        val width: Int
        val height: Int
        if (bitmapRatio > maxRatio) {
            width = Math.round(image.width * maxRatio)
            height = Math.round(image.height * maxRatio)
        } else {
            width = Math.round(image.width * bitmapRatio)
            height = Math.round(image.height * bitmapRatio)
        }
        // The true filter argument turns on bilinear filtering while scaling.
        val bitmap = Bitmap.createScaledBitmap(image, width, height, true)
        BaseActivity.isLog("profile new resize : ", "width " + bitmap.width + " height " + bitmap.height)
        return bitmap
    }


    /**
     * Rotates the bitmap by the angle in the EXIF orientation of the file behind uri. Any failure
     * while reading EXIF, including a Uri that resolves to no file path, is swallowed, and the
     * picture comes back unrotated.
     */
    private fun pictureTurn(img: Bitmap, uri: Uri?): Bitmap {
        var orientation = 0

        val matrix = Matrix()
        try {
            val exif = ExifInterface(FileUtils.getPathFromURI(this, uri))
            val orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            orientation = exifToDegrees(orient)
            if (orientation != 0) {
                matrix.postRotate(orientation.toFloat())
            }
        } catch (e: Exception) {
        }

        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * Only the three pure rotations are mapped. Normal, mirrored and unknown orientations all give
     * 0, so mirrored photos are not flipped.
     */
    private fun exifToDegrees(exifOrientation: Int): Int {

        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90

            ExifInterface.ORIENTATION_ROTATE_180 -> 180

            ExifInterface.ORIENTATION_ROTATE_270 -> 270

            else -> 0
        }
    }

    /**
     * Saves the bitmap into the MediaStore image collection with the title "Title" via insertImage
     * and parses the returned string into a Uri, which onActivityResult turns into a file path for
     * the upload.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        val path =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)

        return Uri.parse(path)
    }

    /**
     * Builds the two-item photo menu once. Item 0 asks for camera permission and then captures;
     * any other item asks for storage read permission and then opens the gallery. The IOException
     * catch covers dispatchTakePictureIntent, which requestAppPermissionCamera calls directly when
     * the permission is already held.
     */
    private fun captureImageInitialization() {
        val items = arrayOf(
            resources.getString(R.string.camera), resources.getString(R.string.choose_photo)
        )
        val adapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items)
        val builder = AlertDialog.Builder(this)
        builder.setAdapter(adapter, DialogInterface.OnClickListener { di, item ->
            if (item == 0) {
                try {
                    requestAppPermissionCamera()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                requestAppPermissionReadStorage()
            }
        })
        dialogChangeProfilePic = builder.create()
    }

    private fun openGallery() {//create an instance of the
        // intent of the type image
        val i = Intent()
        i.type = "image/*"
        i.action = Intent.ACTION_GET_CONTENT

        // pass the constant to compare it
        // with the returned requestCode
        startActivityForResult(
            Intent.createChooser(i, resources.getString(R.string.choose_photo)), GALLERY_RQ
        )
    }

    @Throws(IOException::class)
    private fun dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE: Int) {
        val values = ContentValues()
        val title = System.currentTimeMillis().toString() + ".jpg"
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        mImageUri = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        mImageUri1 = mImageUri
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    @Throws(IOException::class)
    private fun requestAppPermissionCamera() {

        if (ContextCompat.checkSelfPermission(
                this@EditProfile, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@EditProfile, Manifest.permission.CAMERA
                )
            ) {
                ActivityCompat.requestPermissions(
                    this@EditProfile,
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_PERMISSION_CAMERA
                )
            } else {
                ActivityCompat.requestPermissions(
                    this@EditProfile,
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_PERMISSION_CAMERA
                )
            }
        } else {
            dispatchTakePictureIntent(CAMERA_RQ)
        }

    }


    @SuppressLint("InlinedApi")
    private fun requestAppPermissionReadStorage() {

        if (ContextCompat.checkSelfPermission(
                this@EditProfile, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@EditProfile, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {

                ActivityCompat.requestPermissions(
                    this@EditProfile,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_STORAGE_READ
                )

            } else {

                ActivityCompat.requestPermissions(
                    this@EditProfile,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_STORAGE_READ
                )
            }

        } else {
            openGallery()
        }

    }

    /**
     * Continues the action the permission was asked for. Only the first entry is checked because
     * each request carries a single permission, and an empty result array, which an interrupted
     * request produces, counts as denied.
     */
    @SuppressLint("InlinedApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                dispatchTakePictureIntent(CAMERA_RQ)

            } else {
                // A denied request is not repeated; the picture menu can ask again.
            }

        } else if (requestCode == REQUEST_PERMISSION_STORAGE_READ) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                // A denied request is not repeated; the picture menu can ask again.
            }

        }
    }


}
