/*
 * Shows the result screen of a registration transaction and lets the user share it with the
 * customer's document photos. The caller passes a bundle named "data" whose "result" string is
 * parsed as JSON; its first entry's status picks a success or a warning layout, which is filled
 * from that entry and then drawn into a bitmap one second later to become the shared screen image.
 * At the same time, up to eight document photos are downloaded through Glide and kept as local
 * Uris. The share buttons wait until the screen image exists, and until the first four photos are
 * no longer pending, before opening a chooser.
 */
package com.renralin.privilegemore.HomeSales

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity
import com.renralin.privilegemore.HomeSales.model.CMRegisTransact
import com.renralin.privilegemore.HomeSales.model.RegisTransact
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.DialogFlashPromo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.GsonBuilder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class RegisterActivity : AppCompatActivity() {

    /**
     * General loading dialog; its only use here is to be handed to the flash promotion shown for
     * sales users arriving from verification.
     */
    private var loadDialog: Dialog? = null
    /**
     * Progress dialog shown when a share is requested while photos 1 to 4 are still pending; the
     * Glide callbacks dismiss it once the last of them settles.
     */
    private var loadDialogText: Dialog? = null
    /**
     * Uri of the captured result screen, set by saveImage. While it is null, every share button
     * does nothing, so nothing can be shared before the delayed capture has run.
     */
    private var fileUri: Uri? = null

    /**
     * True when the sales menu stored in preferences is 3. It hides the car, privilege, trade-in
     * and friend rows, shows payment and booking rows instead, and skips downloading every photo
     * except the ID card.
     */
    private var isMenuCoBranding = false
    /**
     * Exactly one of these two is set by getIntentV before checkDataResult runs. saveImage and the
     * go-home buttons branch on them.
     */
    private var isFromVerify = false
    private var isFromHome = false
    /**
     * Set only for a "TT" transaction whose list_type is "transfer"; it switches the layout to the
     * block that shows both the owner and the transfer party.
     */
    private var isTransfer = false
    /**
     * Set for an "NT" transaction; the VIN and brand rows are then hidden in the single-owner
     * block.
     */
    private var isTransNT = false

    /**
     * Pending-download flags, one per photo slot 1 to 8: set to true just before a download starts
     * and cleared by the Glide callback. Only slots 1 to 4 are checked before sharing, so slots 5
     * to 8 never hold a share back.
     */
    private var isImgShare01 = false
    private var isImgShare02 = false
    private var isImgShare03 = false
    private var isImgShare04 = false
    private var isImgShare05 = false
    private var isImgShare06 = false
    private var isImgShare07 = false
    private var isImgShare08 = false

    /**
     * Local Uris of the downloaded photos, filled by onResourceReady by slot: 1 ID card, 2 book, 3
     * transfer ID card, 4 relation, 5 to 8 the matching selfies. They stay null if a download
     * fails or never starts.
     */
    private var uriIDCard: Uri? = null
    private var uriIDCardSelfie: Uri? = null
    private var uriBookCar: Uri? = null
    private var uriBookCarSelfie: Uri? = null
    private var uriIDCardTF: Uri? = null
    private var uriIDCardSelfieTF: Uri? = null
    private var uriRelationTF: Uri? = null
    private var uriRelationSelfieTF: Uri? = null

    /**
     * Last share kind requested: 0 none yet, 1 message, 2 email. A Glide callback that finishes
     * the last pending photo replays this share so the user does not have to tap again.
     */
    private var isTypeShare = 0
    /**
     * Status and transaction code of the first data entry. The code is passed to every
     * getLocalBitmapUri call and is part of the saved screen file name.
     */
    private var isStatus = ""
    private var isTransCode = ""
    /**
     * Card scan types for the owner, the transfer party and the friend. The first two are
     * normalised to "0" for "idcard" and "1" for "other" by the setView methods; the matching
     * CardOther fields hold the kind of other card used to pick the row titles.
     */
    private var isScanCardType = ""
    private var isScanCardTypeTF = ""
    private var isScanCardTypeFriend = ""
    private var isCardOtherType = ""
    private var isCardOtherTypeTF = ""
    private var isCardOtherTypeFriend = ""
    /**
     * Account type read from sales preferences. "s" and "ck" each choose their own home screen and
     * labels; for any other value the go-home button only clears the transaction preferences.
     */
    private var isUserType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both dialogs are built before getIntentV, because the flash promotion and the Glide
        // callbacks use them as soon as parsing starts.
        loadDialog = BaseActivity.LoadingDialog(this)
        loadDialogText = BaseActivity.LoadingDialogShowText(this, "กำลังดาวโหลดรูปภาพ..")

        getIntentV()

    }

    /**
     * Reads the launch extras and routes to checkDataResult only when the "data" bundle marks the
     * call as coming from verification or from home. With no extras or no bundle, no layout is
     * ever set and the screen stays blank. Verification is checked first, so if both flags are
     * present the verification path wins.
     */
    private fun getIntentV() {
        if (intent.extras != null) {
            val bundle = intent.extras!!.getBundle("data")
            if (bundle != null) {

                // Marks the ongoing transaction as a Sales one. The go-home buttons wipe these
                // transaction preferences again unless the screen was opened from home.
                BaseActivity.sharePreTransact.edit().putString(Configs.APP_TYPE,"Sales").apply()

                isUserType = BaseActivity.sharePreSales.getString(Configs.USER_TYPE, "")!!

                // Menu 3 is the only value that turns on co-branding mode; any other stored value,
                // including the default 0, leaves it off.
                if (BaseActivity.sharePreSales.getInt(Configs.IS_SELECT_MENU, 0) == 3) {
                    isMenuCoBranding = true
                }


                if (bundle.getBoolean(Configs.IS_FROM_VERIFY, false)) {

                    isFromVerify = true

                    // The flash promotion is shown only to sales users ("s") coming from
                    // verification, never to checker accounts or to the home entry path.
                    if (isUserType == "s") {
                        DialogFlashPromo.showFlashPromotion(this, loadDialog)
                    }

                    // A missing "result" key gives an empty string, which Gson turns into a null
                    // object. The following data[0] access then fails, so callers must always pass
                    // a result.
                    val result = bundle.getString("result", "")

                    checkDataResult(result)


                } else {
                    //มาจาก Home

                    if (bundle.getBoolean(Configs.IS_FROM_HOME, false)) {

                        isFromHome = true
                        val result = bundle.getString("result", "")

                        checkDataResult(result)
                    }

                }
            }
        }

    }

    private fun checkDataResult(result: String?) {
        // serializeNulls only affects writing JSON, so JSON nulls still reach the model fields as
        // nulls after this parse. This is why each optional photo below is wrapped in its own try
        // block.
        val dataRegis: CMRegisTransact = GsonBuilder().serializeNulls().create().fromJson(result, CMRegisTransact::class.java)

        // Only the first entry of data is used; the JSON is expected to contain at least one,
        // otherwise indexing throws.
        val regisTransact = dataRegis.data[0]

        isStatus = dataRegis.data[0].status
        isTransCode = dataRegis.data[0].trans_code

        // Empties the app's private Pictures folder before new files are written there. onDestroy
        // does the same, so the folder only ever holds files from the screen that is open.
        BaseActivity.deleteRecursive(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ""))

        // "r", "ck" and "ckn" select the warning layout, "s" and "cky" the success layout. Any other
        // status sets no layout, but the image downloads below still start.
        if (isStatus.isNotEmpty()) {
            if (isStatus == "r" || isStatus == "ck" || isStatus == "ckn") {

                setContentView(R.layout.activity_register_warning)
                setViewWarning(regisTransact)

                findViewById<ImageView>(R.id.shareLineR).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareSendMessage()
                    }
                }

                findViewById<ImageView>(R.id.shareMessageR).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareSendMessage()
                    }
                }

                findViewById<ImageView>(R.id.shareEmailR).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareEmail()
                    }
                }

            } else if (isStatus == "s" || isStatus == "cky") {

                setContentView(R.layout.activity_register_success)
                setViewSuccess(regisTransact)

                findViewById<ImageView>(R.id.shareLineS).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareSendMessage()
                    }
                }

                findViewById<ImageView>(R.id.shareMessageS).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareSendMessage()
                    }
                }

                findViewById<ImageView>(R.id.shareEmailS).setOnClickListener {
                    if (BaseActivity.isTextNoEmpty(fileUri?.toString() ?: "")) {
                        shareEmail()
                    }
                }

            }
        }


        // Clears Glide's cache before the downloads, so each photo is fetched fresh rather than
        // served from an earlier transaction.
        BaseActivity.clearCacheGlide(this)


        // The ID card photo is requested even in co-branding mode and outside any try block. Its
        // flag is set before the call so that a share tapped in between waits for it.
        if (regisTransact.id_card_image.isNotEmpty()) {
            isImgShare01 = true
            saveImgToShare(1, regisTransact.id_card_image)
        }

        // The other seven photos are requested only outside co-branding. Each one sits in its own
        // try, so a failure on one field still lets the rest start.
        if (!isMenuCoBranding) {
            try {
                if (regisTransact.id_card_selfie_img.isNotEmpty()) {
                    isImgShare05 = true
                    saveImgToShare(5, regisTransact.id_card_selfie_img)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.book_image.isNotEmpty()) {
                    isImgShare02 = true
                    saveImgToShare(2, regisTransact.book_image)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.book_selfie_img.isNotEmpty()) {
                    isImgShare06 = true
                    saveImgToShare(6, regisTransact.book_selfie_img)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.transfer_id_card_img.isNotEmpty()) {
                    isImgShare03 = true
                    saveImgToShare(3, regisTransact.transfer_id_card_img)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.transfer_id_card_selfie_img.isNotEmpty()) {
                    isImgShare07 = true
                    saveImgToShare(7, regisTransact.transfer_id_card_selfie_img)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.transfer_relation_img.isNotEmpty()) {
                    isImgShare04 = true
                    saveImgToShare(4, regisTransact.transfer_relation_img)
                }
            } catch (e: Exception) {
            }

            try {
                if (regisTransact.transfer_relation_selfie_img.isNotEmpty()) {
                    isImgShare08 = true
                    saveImgToShare(8, regisTransact.transfer_relation_selfie_img)
                }
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Downloads one photo for slot index (1 to 8) and stores a local Uri for it in the matching
     * field. Glide delivers the result on the main thread, so the flag, Uri and isTypeShare
     * updates do not race with the click handlers. Glide scales the bitmap to fit a 1024 by 1024
     * target.
     */
    private fun saveImgToShare(index: Int, url: String) {

        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>(1024, 1024) {
                    // Nothing keeps the bitmap after onResourceReady, so there is nothing to
                    // release here. onLoadFailed clears the flag of images 1 to 4, so a failed
                    // load does not block sharing.
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        when (index) {
                            1 -> isImgShare01 = false
                            2 -> isImgShare02 = false
                            3 -> isImgShare03 = false
                            4 -> isImgShare04 = false
                        }
                        // When this failure leaves none of photos 1 to 4 pending, any share the
                        // user asked for while waiting is carried out now, without the failed
                        // photo.
                        if (checkIsShareImage()) {
                            loadDialogText!!.dismiss()
                            when (isTypeShare) {
                                1 -> shareSendMessage()
                                2 -> shareEmail()
                            }
                        }
                    }

                    // For each slot, the pending flag is cleared before the Uri is set. Slots 5 to
                    // 8 get their Uri here too, but their flags play no part in checkIsShareImage.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        when (index) {
                            1 -> {
                                isImgShare01 = false
                                uriIDCard = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            2 -> {
                                isImgShare02 = false
                                uriBookCar = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            3 -> {
                                isImgShare03 = false
                                uriIDCardTF = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            4 -> {
                                isImgShare04 = false
                                uriRelationTF = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            5 -> {
                                isImgShare05 = false
                                uriIDCardSelfie = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            6 -> {
                                isImgShare06 = false
                                uriBookCarSelfie = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            7 -> {
                                isImgShare07 = false
                                uriIDCardSelfieTF = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                            8 -> {
                                isImgShare08 = false
                                uriRelationSelfieTF = BaseActivity.getLocalBitmapUri(isTransCode, resource, baseContext)
                            }
                        }

                        // Same replay as in onLoadFailed: the callback that completes the last of
                        // photos 1 to 4 closes the progress dialog and repeats the share kind
                        // stored in isTypeShare. With isTypeShare still 0, nothing is sent.
                        if (checkIsShareImage()) {
                            loadDialogText!!.dismiss()

                            when (isTypeShare) {
                                1 -> shareSendMessage()
                                2 -> shareEmail()
                            }
                        }

                    }
                })

    }

    /**
     * Fills the success layout from one transaction. It also sets isTransNT, isTransfer and the
     * scan-type fields that the rest of this method relies on, then schedules the screen capture.
     * The view ids all end in S and belong only to activity_register_success, so this must run
     * after that layout is set.
     */
    private fun setViewSuccess(regTrans: RegisTransact) {

        // Green is the default; co-branding calls changeStatusBarColor again below, and the later
        // pink call is the one that sticks.
        BaseActivity.changeStatusBarColor(this, R.color.bgGreen)

        // The checker label and icon depend on the account type, not on the transaction status.
        if (isUserType == "ck") {
            findViewById<TextView>(R.id.tvTitleSalesIDS).text = this.getString(R.string.checker_username)
            findViewById<ImageView>(R.id.ivProfileS).setImageResource(R.drawable.icon_profile_checker)
        }

        findViewById<TextView>(R.id.tvSalesNameS).text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "-")
        findViewById<TextView>(R.id.tvSalesIDS).text = BaseActivity.sharePreSales.getString("user_sa_number", "-")
        findViewById<TextView>(R.id.tvSalesDealerS).text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "-")

        findViewById<TextView>(R.id.textViewSuccess).text = regTrans.status_detail

        // For co-branding, payment code "cr" and "ca" each map to their own fixed label. Any other
        // code leaves the label's default text in place, while the booking number is always
        // copied.
        if (isMenuCoBranding) {

            BaseActivity.changeStatusBarColor(this, R.color.bgPink2)

            findViewById<ConstraintLayout>(R.id.bgSuccessMain).setBackgroundColor(ContextCompat.getColor(this, R.color.bgPink2))
            findViewById<FrameLayout>(R.id.frameFullS).setBackgroundColor(ContextCompat.getColor(this, R.color.bgPink2))
            findViewById<ConstraintLayout>(R.id.bgSuccessContent).setBackgroundColor(ContextCompat.getColor(this, R.color.bgPink2))
            findViewById<Button>(R.id.btnGoHomeS).background = getDrawable(R.drawable.shap_button_pink_co)
            findViewById<ImageView>(R.id.imageView67S).setBackgroundColor(ContextCompat.getColor(this, R.color.bgPink3))
            findViewById<ImageView>(R.id.imageView68S).setBackgroundColor(ContextCompat.getColor(this, R.color.bgPink3))

            findViewById<LinearLayout>(R.id.blockTypeMyS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockVinNumberS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockBrandCarS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockPrivilegeS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTradeINS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockFriendS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTypePayS).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.blockBookingS).visibility = View.VISIBLE

            if (regTrans.trans_payment == "cr") {
                findViewById<TextView>(R.id.tvTypePayS).text = "เงินผ่อน"
            } else if (regTrans.trans_payment == "ca") {
                findViewById<TextView>(R.id.tvTypePayS).text = "เงินสด"
            }
            findViewById<TextView>(R.id.tvBookingS).text = regTrans.reserv_no
        }

        // Only "NT", "OT" and "TT" set a header; any other type keeps the layout's default title
        // and sets neither flag.
        when (regTrans.transaction_type) {
            "NT" -> {
                findViewById<TextView>(R.id.titleHeadS).text = getString(R.string.title_header_nt)
                isTransNT = true
            }
            "OT" -> {
                findViewById<TextView>(R.id.titleHeadS).text = getString(R.string.title_header_ot)
            }
            "TT" -> {
                findViewById<TextView>(R.id.titleHeadS).text = getString(R.string.title_header_tt)

                // A "TT" transaction with any other list_type is shown in the single-owner block.
                when (regTrans.list_type) {
                    "transfer" -> isTransfer = true
                }
            }
        }

        isScanCardType = regTrans.scan_type
        isScanCardTypeTF = regTrans.transfer_scan_type
        isScanCardTypeFriend = regTrans.friend_scan_type

        isCardOtherType = regTrans.scan_other_type
        isCardOtherTypeTF = regTrans.transfer_scan_other_type
        isCardOtherTypeFriend = regTrans.friend_scan_other_type

        // The comparison ignores case, so "IDCard" also becomes "0". A value that is neither
        // idcard nor other is kept as it is and matches no title branch below, which leaves the
        // layout's default row titles.
        if (isScanCardType.equals("idcard", true)) {
            isScanCardType = "0"
        } else if (isScanCardType.equals("other", true)) {
            isScanCardType = "1"
        }

        if (isScanCardTypeTF.equals("idcard", true)) {
            isScanCardTypeTF = "0"
        } else if (isScanCardTypeTF.equals("other", true)) {
            isScanCardTypeTF = "1"
        }

        // The transfer block shows the owner, then the transfer party, each with its own card
        // title. Only the owner's scan type and the transfer party's scan type are used; the
        // friend's scan type is not read here.
        if (isTransfer) {
            findViewById<LinearLayout>(R.id.blockMyTransS).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTransferS).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tvTransCodeTFS).text = BaseActivity.defTextEmpty(regTrans.trans_code)
            findViewById<TextView>(R.id.tvIDNameTFS).text = BaseActivity.defTextEmpty(regTrans.customer_name)
            findViewById<TextView>(R.id.tvIDCardTFS).text = BaseActivity.defTextEmpty(regTrans.id_card)
            findViewById<TextView>(R.id.tvVinBrandTFS).text = BaseActivity.defTextEmpty(regTrans.car_brand)
            findViewById<TextView>(R.id.tvVinNumberTFS).text = BaseActivity.defTextEmpty(regTrans.body_number)
            findViewById<TextView>(R.id.tvDateTimeTFS).text = BaseActivity.defTextEmpty(regTrans.create_date)

            findViewById<TextView>(R.id.tvIDNameTFTFS).text = BaseActivity.defTextEmpty(regTrans.transfer_name)
            findViewById<TextView>(R.id.tvIDCardTFTFS).text = BaseActivity.defTextEmpty(regTrans.transfer_id_card)

            findViewById<TextView>(R.id.tvPrivilegeTFS).text = BaseActivity.defTextEmpty(regTrans.campaign_name)
            findViewById<TextView>(R.id.tvCarModelTFS).text = BaseActivity.defTextEmpty(regTrans.model_name_eng)
            findViewById<TextView>(R.id.tvFriendTFS).text = BaseActivity.defTextEmpty(regTrans.friend_name)
            findViewById<TextView>(R.id.tvTradeINTFS).text = BaseActivity.defTextEmpty(regTrans.tradein_campaign_name)

            // Trade-in is hidden only for the exact string "0". Any other value, including an
            // empty one, keeps the row visible.
            if (regTrans.trade_in == "0") {
                findViewById<LinearLayout>(R.id.blockTradeINTFS).visibility = View.GONE
            }
            if (regTrans.friend_name.isEmpty()) {
                findViewById<LinearLayout>(R.id.blockFriendTFS).visibility = View.GONE
            }

            if (isScanCardType == "0") {
                findViewById<TextView>(R.id.tvTitleCardTFS).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleNameTFS).text = this.getString(R.string.fullname_title)
            } else if (isScanCardType == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherType, findViewById(R.id.tvTitleCardTFS), findViewById(R.id.tvTitleNameTFS))
            }

            if (isScanCardTypeTF == "0") {
                findViewById<TextView>(R.id.tvTitleCardTFTFS).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleNameTFTFS).text = this.getString(R.string.fullname_title)
            } else if (isScanCardTypeTF == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherTypeTF, findViewById(R.id.tvTitleCardTFTFS), findViewById(R.id.tvTitleNameTFTFS))
            }

        } else {
            findViewById<LinearLayout>(R.id.blockMyTransS).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.blockTransferS).visibility = View.GONE

            findViewById<TextView>(R.id.tvTransCodeS).text = BaseActivity.defTextEmpty(regTrans.trans_code)
            findViewById<TextView>(R.id.tvIDNameS).text = BaseActivity.defTextEmpty(regTrans.customer_name)
            findViewById<TextView>(R.id.tvIDCardS).text = BaseActivity.defTextEmpty(regTrans.id_card)
            findViewById<TextView>(R.id.tvVinBrandS).text = BaseActivity.defTextEmpty(regTrans.car_brand)
            findViewById<TextView>(R.id.tvVinNumberS).text = BaseActivity.defTextEmpty(regTrans.body_number)
            findViewById<TextView>(R.id.tvPrivilegeS).text = BaseActivity.defTextEmpty(regTrans.campaign_name)
            findViewById<TextView>(R.id.tvCarModelS).text = BaseActivity.defTextEmpty(regTrans.model_name_eng)
            findViewById<TextView>(R.id.tvFriendS).text = BaseActivity.defTextEmpty(regTrans.friend_name)
            findViewById<TextView>(R.id.tvDateTimeS).text = BaseActivity.defTextEmpty(regTrans.create_date)
            findViewById<TextView>(R.id.tvTradeINS).text = BaseActivity.defTextEmpty(regTrans.tradein_campaign_name)

            // The trade-in, friend and NT hides are skipped in co-branding because that mode
            // already hid all four rows above.
            if (!isMenuCoBranding) {
                if (regTrans.trade_in == "0") {
                    findViewById<LinearLayout>(R.id.blockTradeINS).visibility = View.GONE
                }
                if (regTrans.friend_name.isEmpty()) {
                    findViewById<LinearLayout>(R.id.blockFriendS).visibility = View.GONE
                }

                if (isTransNT) {
                    findViewById<LinearLayout>(R.id.blockVinNumberS).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.blockBrandCarS).visibility = View.GONE
                }

            }


            if (isScanCardType == "0") {
                findViewById<TextView>(R.id.tvTitleIDCardS).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleIDNameS).text = this.getString(R.string.fullname_title)
            } else if (isScanCardType == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherType, findViewById(R.id.tvTitleIDCardS), findViewById(R.id.tvTitleIDNameS))
            }

        }

        // The go-home handler is installed whether or not the transaction came from home; the
        // branch on isFromHome is made at click time.
        findViewById<Button>(R.id.btnGoHomeS).setOnClickListener {

            // When opened from home, the screen just closes, keeping the transaction preferences
            // and the previous screen on the back stack.
            if (isFromHome) {
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                return@setOnClickListener
            }

            // From verification, the transaction preferences are cleared, including the APP_TYPE
            // written in getIntentV. The home screen for the account type is then opened with the
            // back stack cleared and menu 3 selected.
            BaseActivity.sharePreTransact.edit().clear().apply()


            if (isUserType == "s") {
                val bundle = Bundle()
                bundle.putInt("isMenu", 3)

                BaseActivity.openActivityClearWithBundle(this, HomeSalesActivity::class.java, bundle)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            } else if (isUserType == "ck") {
                val bundle = Bundle()
                bundle.putInt("isMenu", 3)

                BaseActivity.openActivityClearWithBundle(this, HomeCheckerActivity::class.java, bundle)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }

        }

        // Capture the rendered result screen once layout has settled
        Handler().postDelayed({

            // The frame is drawn at its current size. If it still had zero width or height after
            // the delay, Bitmap.createBitmap would throw, because it rejects zero sizes.
            val frameFull = findViewById<FrameLayout>(com.renralin.toyota.privilegemore.R.id.frameFullS)
            val bitmap = loadBitmapFromView(frameFull, frameFull.width, frameFull.height)

            saveImage(bitmap)

        }, 1000)

    }

    /**
     * Warning counterpart of setViewSuccess, using the R-suffixed ids of
     * activity_register_warning. It adds the alert text and goes home to menu 1 instead of menu 3.
     * Unlike the success screen, co-branding changes no colours here, only which rows are shown.
     */
    private fun setViewWarning(regTrans: RegisTransact) {

        // Status "ck" switches the screen to orange with an hourglass icon and a fixed headline,
        // and hides the warning block. Every other warning status ("r", "ckn") keeps the yellow
        // layout with the warning block.
        if (regTrans.status == "ck") {
            BaseActivity.changeStatusBarColor(this, R.color.history_orange)

            findViewById<ConstraintLayout>(R.id.blockHeadBgR).setBackgroundColor(ContextCompat.getColor(this, R.color.history_orange))
            findViewById<FrameLayout>(R.id.frameFullR).setBackgroundColor(ContextCompat.getColor(this, R.color.history_orange))
            findViewById<ConstraintLayout>(R.id.frameINFullR).setBackgroundColor(ContextCompat.getColor(this, R.color.history_orange))

            findViewById<TextView>(R.id.tvStatusDetailR).text = "รายการที่รอตรวจสอบ!"
            findViewById<LinearLayout>(R.id.blockWarning).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStatusR).setImageResource(R.drawable.icon_hourglass_white)
        } else {
            BaseActivity.changeStatusBarColor(this, R.color.bgYellow)
        }

        if (isUserType == "ck") {
            findViewById<TextView>(R.id.tvTitleSalesIDR).text = this.getString(R.string.checker_username)
            findViewById<ImageView>(R.id.ivProfileR).setImageResource(R.drawable.icon_profile_checker)
        }

        findViewById<TextView>(R.id.tvSalesNameR).text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "-")
        findViewById<TextView>(R.id.tvSalesIDR).text = BaseActivity.sharePreSales.getString("user_sa_number", "-")
        findViewById<TextView>(R.id.tvSalesDealerR).text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "-")

        findViewById<TextView>(R.id.textViewNoSuccess).text = regTrans.status_detail

        // Same co-branding row switch and payment-code mapping as on the success screen.
        if (isMenuCoBranding) {
            findViewById<LinearLayout>(R.id.blockTypeMyR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockVinNumberR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockBrandCarR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockPrivilegeR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTradeINR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockFriendR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTypePayR).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.blockBookingR).visibility = View.VISIBLE

            if (regTrans.trans_payment == "cr") {
                findViewById<TextView>(R.id.tvTypePayR).text = "เงินผ่อน"
            } else if (regTrans.trans_payment == "ca") {
                findViewById<TextView>(R.id.tvTypePayR).text = "เงินสด"
            }
            findViewById<TextView>(R.id.tvBookingR).text = regTrans.reserv_no
        }

        // Same header and flag rules as setViewSuccess. Only one of the two methods runs for a
        // given status, so the flags are never set twice.
        when (regTrans.transaction_type) {
            "NT" -> {
                findViewById<TextView>(R.id.titleHeadR).text = getString(R.string.title_header_nt)
                isTransNT = true
            }
            "OT" -> {
                findViewById<TextView>(R.id.titleHeadR).text = getString(R.string.title_header_ot)
            }
            "TT" -> {
                findViewById<TextView>(R.id.titleHeadR).text = getString(R.string.title_header_tt)
                when (regTrans.list_type) {
                    "transfer" -> isTransfer = true
                }
            }
        }

        isScanCardType = regTrans.scan_type
        isScanCardTypeTF = regTrans.transfer_scan_type
        isScanCardTypeFriend = regTrans.friend_scan_type

        isCardOtherType = regTrans.scan_other_type
        isCardOtherTypeTF = regTrans.transfer_scan_other_type
        isCardOtherTypeFriend = regTrans.friend_scan_other_type

        if (isScanCardType.equals("idcard", true)) {
            isScanCardType = "0"
        } else if (isScanCardType.equals("other", true)) {
            isScanCardType = "1"
        }

        if (isScanCardTypeTF.equals("idcard", true)) {
            isScanCardTypeTF = "0"
        } else if (isScanCardTypeTF.equals("other", true)) {
            isScanCardTypeTF = "1"
        }

        // The alert text is filled in both branches because tvAlertR sits outside the owner and
        // transfer blocks.
        if (isTransfer) {
            findViewById<LinearLayout>(R.id.blockMyTransR).visibility = View.GONE
            findViewById<LinearLayout>(R.id.blockTransferR).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tvTransCodeTFR).text = BaseActivity.defTextEmpty(regTrans.trans_code)
            findViewById<TextView>(R.id.tvIDNameTFR).text = BaseActivity.defTextEmpty(regTrans.customer_name)
            findViewById<TextView>(R.id.tvIDCardTFR).text = BaseActivity.defTextEmpty(regTrans.id_card)
            findViewById<TextView>(R.id.tvVinBrandTFR).text = BaseActivity.defTextEmpty(regTrans.car_brand)
            findViewById<TextView>(R.id.tvVinNumberTFR).text = BaseActivity.defTextEmpty(regTrans.body_number)
            findViewById<TextView>(R.id.tvDateTimeTFR).text = BaseActivity.defTextEmpty(regTrans.create_date)

            findViewById<TextView>(R.id.tvIDNameTFTFR).text = BaseActivity.defTextEmpty(regTrans.transfer_name)
            findViewById<TextView>(R.id.tvIDCardTFTFR).text = BaseActivity.defTextEmpty(regTrans.transfer_id_card)

            findViewById<TextView>(R.id.tvPrivilegeTFR).text = BaseActivity.defTextEmpty(regTrans.campaign_name)
            findViewById<TextView>(R.id.tvCarModelTFR).text = BaseActivity.defTextEmpty(regTrans.model_name_eng)
            findViewById<TextView>(R.id.tvAlertR).text = BaseActivity.defTextEmpty(regTrans.alert)
            findViewById<TextView>(R.id.tvFriendTFR).text = BaseActivity.defTextEmpty(regTrans.friend_name)
            findViewById<TextView>(R.id.tvTradeINTFR).text = BaseActivity.defTextEmpty(regTrans.tradein_campaign_name)

            if (regTrans.trade_in == "0") {
                findViewById<LinearLayout>(R.id.blockTradeINTFR).visibility = View.GONE
            }
            if (regTrans.friend_name.isEmpty()) {
                findViewById<LinearLayout>(R.id.blockFriendTFR).visibility = View.GONE
            }

            if (isScanCardType == "0") {
                findViewById<TextView>(R.id.tvTitleCardTFR).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleNameTFR).text = this.getString(R.string.fullname_title)
            } else if (isScanCardType == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherType, findViewById(R.id.tvTitleCardTFR), findViewById(R.id.tvTitleNameTFR))
            }

            if (isScanCardTypeTF == "0") {
                findViewById<TextView>(R.id.tvTitleCardTFTFR).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleNameTFTFR).text = this.getString(R.string.fullname_title)
            } else if (isScanCardTypeTF == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherTypeTF, findViewById(R.id.tvTitleCardTFTFR), findViewById(R.id.tvTitleNameTFTFR))
            }

        } else {
            findViewById<LinearLayout>(R.id.blockMyTransR).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.blockTransferR).visibility = View.GONE

            findViewById<TextView>(R.id.tvTransCodeR).text = BaseActivity.defTextEmpty(regTrans.trans_code)
            findViewById<TextView>(R.id.tvIDNameR).text = BaseActivity.defTextEmpty(regTrans.customer_name)
            findViewById<TextView>(R.id.tvIDCardR).text = BaseActivity.defTextEmpty(regTrans.id_card)
            findViewById<TextView>(R.id.tvVinBrandR).text = BaseActivity.defTextEmpty(regTrans.car_brand)
            findViewById<TextView>(R.id.tvVinNumberR).text = BaseActivity.defTextEmpty(regTrans.body_number)
            findViewById<TextView>(R.id.tvPrivilegeR).text = BaseActivity.defTextEmpty(regTrans.campaign_name)
            findViewById<TextView>(R.id.tvCarModelR).text = BaseActivity.defTextEmpty(regTrans.model_name_eng)
            findViewById<TextView>(R.id.tvDateTimeR).text = BaseActivity.defTextEmpty(regTrans.create_date)
            findViewById<TextView>(R.id.tvAlertR).text = BaseActivity.defTextEmpty(regTrans.alert)

            // Friend and trade-in texts are written only outside co-branding, where their rows can
            // be seen; in co-branding those rows were hidden above.
            if (!isMenuCoBranding) {
                findViewById<TextView>(R.id.tvFriendR).text = BaseActivity.defTextEmpty(regTrans.friend_name)
                findViewById<TextView>(R.id.tvTradeINR).text = BaseActivity.defTextEmpty(regTrans.tradein_campaign_name)
                if (regTrans.trade_in == "0") {
                    findViewById<LinearLayout>(R.id.blockTradeINR).visibility = View.GONE
                }
                if (regTrans.friend_name.isEmpty()) {
                    findViewById<LinearLayout>(R.id.blockFriendR).visibility = View.GONE
                }
            }

            // Here the NT hide applies in co-branding too, but in that mode it hides rows that are
            // already gone, so the result is the same as on the success screen.
            if (isTransNT) {
                findViewById<LinearLayout>(R.id.blockVinNumberR).visibility = View.GONE
                findViewById<LinearLayout>(R.id.blockBrandCarR).visibility = View.GONE
            }

            if (isScanCardType == "0") {
                findViewById<TextView>(R.id.tvTitleIDCardR).text = this.getString(R.string.card_number_my)
                findViewById<TextView>(R.id.tvTitleIDNameR).text = this.getString(R.string.fullname_title)
            } else if (isScanCardType == "1") {
                BaseActivity.setTitleTextIDCard(this, isCardOtherType, findViewById(R.id.tvTitleIDCardR), findViewById(R.id.tvTitleIDNameR))
            }
            
        }

        // Same exit rules as the success screen's button, except that the home screen opens with
        // menu 1.
        findViewById<Button>(R.id.btnGoHomeR).setOnClickListener {

            if (isFromHome) {
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                return@setOnClickListener
            }

            BaseActivity.sharePreTransact.edit().clear().apply()

            if (isUserType == "s") {
                val bundle = Bundle()
                bundle.putInt("isMenu", 1)

                BaseActivity.openActivityClearWithBundle(this, HomeSalesActivity::class.java, bundle)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            } else if (isUserType == "ck") {
                val bundle = Bundle()
                bundle.putInt("isMenu", 1)

                BaseActivity.openActivityClearWithBundle(this, HomeCheckerActivity::class.java, bundle)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }

        }

        // Capture the rendered result screen once layout has settled
        Handler().postDelayed({

            // Captures the warning frame one second after layout, the same way the success screen
            // captures frameFullS.
            val frameFull = findViewById<FrameLayout>(com.renralin.toyota.privilegemore.R.id.frameFullR)
            val bitmap = loadBitmapFromView(frameFull, frameFull.width, frameFull.height)

            saveImage(bitmap)

        }, 1000)

    }

    /**
     * Removes the photos written to the private Pictures folder when the activity is destroyed.
     * The copy saved to the public Pictures folder by saveImage is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseActivity.deleteRecursive(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ""))
    }

    /**
     * Back presses are swallowed, so the go-home buttons are the only way to leave this screen.
     */
    override fun onBackPressed() {
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of the given size. The callers pass the frame's own
     * width and height, so nothing is cropped. layout() is called with the measured size so the
     * view draws at position 0,0 of the canvas.
     */
    private fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        v.draw(c)

        return b
    }

    /**
     * Compresses the bitmap as JPEG quality 90 into cacheDir/imgScan, replacing any earlier file
     * of that name. Any exception makes it return null instead of a partly written file.
     */
    private fun getCacheFileFromBitmap(bitmap: Bitmap): File? {
        var mos: ByteArrayOutputStream?
        var fo: FileOutputStream?
        var f: File? = null
        try {
            mos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, mos)

            f = File(cacheDir, "imgScan")
            f.createNewFile()
            fo = FileOutputStream(f)
            fo.write(mos.toByteArray())
            fo.close()
        } catch (e: Exception) {
            f = null
        }

        return f
    }


    /**
     * Turns the captured screen bitmap into fileUri, the first attachment of every share. When
     * opened from home, the bitmap goes through getLocalBitmapUri like the photos. From
     * verification, it is saved as a public JPEG instead. If neither entry flag is set, fileUri
     * stays null.
     */
    @SuppressLint("SimpleDateFormat")
    private fun saveImage(bitmap: Bitmap) {
        if (isFromHome) {
            fileUri = BaseActivity.getLocalBitmapUri(isTransCode, bitmap, this)
        } else if (isFromVerify) {
            // The file name is the timestamp pattern followed by the transaction code in upper
            // case. For code "ab12" the name ends in "_AB12.jpg", inside a Pictures subfolder
            // named by the getCodeToyota string resource.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_").format(Date())
            val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.getString(R.string.getCodeToyota))
            val path = directory.path + File.separator + timeStamp + isTransCode.toUpperCase() + ".jpg"
            val imageFile = File(path)
            // If the folder is missing and cannot be created, the method returns without setting
            // fileUri, so the share buttons stay inactive.
            if (!directory.exists())
                if (!directory.mkdirs()) {
                    return
                }

            try {
                FileOutputStream(imageFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }

                // The media scan broadcast asks the system to index the new file so it appears in
                // gallery apps.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(imageFile)
                sendBroadcast(intent)

                fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val photoURI = FileProvider.getUriForFile(this, "com.renralin.toyota.privilegemore.provider", imageFile)
                    photoURI
                } else {
                    val photoURI = Uri.fromFile(imageFile)
                    photoURI
                }


            }catch (e: Exception) {
                // If writing the public file fails, the share falls back to the private copy, so
                // sharing still works.
                e.printStackTrace()
                fileUri = BaseActivity.getLocalBitmapUri(isTransCode, bitmap, this)

                // The failure is reported with a message for the yellow screen ("r") or the green
                // screen ("s", "cky"). Statuses "ck" and "ckn" are not reported.
                when (isStatus) {
                    "r" -> BaseActivity.sentErrorToSlack("เซฟรูปภาพหน้าจอเหลืองไม่สำเร็จ", e.toString())
                    "s" -> BaseActivity.sentErrorToSlack("เซฟรูปภาพหน้าจอเขียวไม่สำเร็จ", e.toString())
                    "cky" -> BaseActivity.sentErrorToSlack("เซฟรูปภาพหน้าจอเขียวไม่สำเร็จ", e.toString())
                }

            }

        }

    }

    /**
     * Recording the share kind before the check lets a later Glide callback repeat this exact
     * share if photos are still pending.
     */
    private fun shareSendMessage() {

        isTypeShare = 1

        if (checkIsShareImage()) {
            // The screen capture comes first, then the photos in a fixed order: ID card, its
            // selfie, book, its selfie, transfer ID card, its selfie, relation, its selfie. Null
            // Uris are skipped, so failed or skipped downloads are simply left out.
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

            val imgUris = ArrayList<Uri>()

            if (fileUri != null) {
                imgUris.add(fileUri!!)
            }

            if (uriIDCard != null) {
                imgUris.add(uriIDCard!!)
            }

            if (uriIDCardSelfie != null) {
                imgUris.add(uriIDCardSelfie!!)
            }

            if (uriBookCar != null) {
                imgUris.add(uriBookCar!!)
            }

            if (uriBookCarSelfie != null) {
                imgUris.add(uriBookCarSelfie!!)
            }

            if (uriIDCardTF != null) {
                imgUris.add(uriIDCardTF!!)
            }

            if (uriIDCardSelfieTF != null) {
                imgUris.add(uriIDCardSelfieTF!!)
            }

            if (uriRelationTF != null) {
                imgUris.add(uriRelationTF!!)
            }

            if (uriRelationSelfieTF != null) {
                imgUris.add(uriRelationSelfieTF!!)
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris)
            shareIntent.type = "image/jpg"

            startActivity(Intent.createChooser(shareIntent, "Send Massage"))

        } else {
            // While any of photos 1 to 4 is pending, the progress dialog is shown instead; the
            // share opens once the last of them settles.
            loadDialogText!!.show()
        }

    }

    /**
     * Same attachment list and waiting rule as shareSendMessage, but it records share kind 2 and
     * sends the images through an email chooser.
     */
    private fun shareEmail() {

        isTypeShare = 2

        if (checkIsShareImage()) {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

            val imgUris = ArrayList<Uri?>()

            if (fileUri != null) {
                imgUris.add(fileUri!!)
            }

            if (uriIDCard != null) {
                imgUris.add(uriIDCard!!)
            }

            if (uriIDCardSelfie != null) {
                imgUris.add(uriIDCardSelfie!!)
            }

            if (uriBookCar != null) {
                imgUris.add(uriBookCar!!)
            }

            if (uriBookCarSelfie != null) {
                imgUris.add(uriBookCarSelfie!!)
            }

            if (uriIDCardTF != null) {
                imgUris.add(uriIDCardTF!!)
            }

            if (uriIDCardSelfieTF != null) {
                imgUris.add(uriIDCardSelfieTF!!)
            }

            if (uriRelationTF != null) {
                imgUris.add(uriRelationTF!!)
            }

            if (uriRelationSelfieTF != null) {
                imgUris.add(uriRelationSelfieTF!!)
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris)
            shareIntent.type = "text/email"

            startActivity(Intent.createChooser(shareIntent, "Send Email"))

        } else {
            loadDialogText!!.show()
        }

    }

    // True once images 1 to 4 are no longer pending download
    private fun checkIsShareImage(): Boolean {

        return !isImgShare01 && !isImgShare02 && !isImgShare03 && !isImgShare04
    }


}
