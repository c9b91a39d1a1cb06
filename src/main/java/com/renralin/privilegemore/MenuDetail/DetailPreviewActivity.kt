/*
 * Shows a transaction gathered in sharePreTransact, lets the user retake a document photo or edit
 * a comment, and sends the transaction to the server as a multipart request. onCreate reads the
 * launch flags and either shows the stored values straight away or first calls getTransaction,
 * which copies the server record into the same preferences. Retake and comment results are written
 * back into sharePreTransact before the screen is redrawn. createTransaction then reads every
 * field from those preferences, so they are the only store the screen and the upload share. Only
 * getTransaction can turn off editing.
 */
package com.renralin.privilegemore.MenuDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.HomeSalesActivity
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.CommentActivity
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_detail_preview.*

/**
 * Preview of the collected transaction (sharePreTransact trans_* and *_Url keys). Started for a
 * result by OCRActivity ("data" {trans_from_trans | trans_from_history_edit_pic}), where a retake
 * goes back with the extra "pic_type"; or from the history lists ({trans_from_history,
 * IS_CO_BRANDING}: the transaction TransactID is loaded first) and from StartTransFragment
 * ({trans_from_get_trans}), where a retake runs OCRActivity for that one document. Confirm
 * registers the transaction (createtransaction, with the comment and its photos CommentActivity gave) and ends
 * at HistorySuccessActivity for customers.
 */
class DetailPreviewActivity : BaseActivity() {

    // True for the OCR capture flow; it decides whether retake returns a result to the caller or
    // starts OCRActivity itself.
    private var isFromOCR = false
    // Chooses, in onCreate, between loading the transaction from the server and showing the stored
    // values directly.
    private var isFromHistory = false
    // Selects the URLCo endpoints in both getTransaction and createTransaction.
    private var isCoBranding = false
    // Starts true, so anything not loaded from history can be edited; false hides the retake and
    // confirm buttons and opens the comment read-only.
    private var isEdit = true
    // Null unless getTransaction succeeded; isEdit only becomes false right after this is
    // assigned, which keeps the non-null assertion in openComment from failing.
    private var transaction: GetTransaction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_preview)
        // With no "data" bundle every flag reads false, so the screen shows the stored values as
        // editable.
        val b = intent.getBundleExtra("data") ?: Bundle()
        isFromOCR = b.getBoolean(Configs.IS_FROM_TRANS, false) || b.getBoolean(Configs.IS_FROM_HISTORY_EDIT_PIC, false)
        isFromHistory = b.getBoolean(Configs.IS_FROM_HISTORY, false)
        // Co-branding also follows the stored DETAIL_TYPE when isTypeCoBranding accepts it, even
        // if the launch flag is absent.
        isCoBranding = b.getBoolean(Configs.IS_CO_BRANDING, false) ||
                isTypeCoBranding(sharePreTransact.getString(Configs.DETAIL_TYPE, ""))

        // Each retake passes a string type for the OCR-result path and a number for starting
        // OCRActivity: 1 ID card, 2 book car, 3 transfer ID card, 4 transfer relation.
        btnRetakeIDCard.setOnClickListener { retake(Configs.IDCARD, 1) }
        btnRetakeBookCar.setOnClickListener { retake(Configs.BOOKCAR, 2) }
        btnRetakeIDCardTF.setOnClickListener { retake(Configs.IDCARD_TF, 3) }
        btnRetakeRelationTF.setOnClickListener { retake("relation_tf", 4) }
        btnBackPreview.setOnClickListener { finish() }
        btnConfirmPreview.setOnClickListener { createTransaction() }
        btnCommentPreview.setOnClickListener { openComment() }

        // On the history path the fields stay unfilled until the server replies and
        // showTransaction runs from the callback.
        if (isFromHistory) getTransaction() else showTransaction()
    }

    private fun showTransaction() {
        val p = sharePreTransact
        tvHeaderPreview.text = p.getString("trans_title_header", "")
        // Empty names are dropped before joining, so a car name "X" with no privilege name shows
        // just "X", with no trailing newline.
        tvPrivilegePreview.text = listOf(p.getString("trans_name_new_car", ""), p.getString("trans_name_privi", ""))
                .filter { isTextNoEmpty(it) }.joinToString("\n")
        tvIDCardPreview.text = p.getString(Configs.TRANS_ID_CARD, "")
        tvIDNamePreview.text = p.getString(Configs.TRANS_NAME_CARD, "")
        showPic(p.getString(Configs.TRANS_ID_CARD_URL, ""), ivIDCardPreview)
        tvVinBrandPreview.text = p.getString(Configs.TRANS_VIN_CAR_BRAND, "")
        tvVinNumberPreview.text = p.getString(Configs.TRANS_VIN_NUMBER, "")
        showPic(p.getString(Configs.TRANS_BOOK_CAR_URL, ""), ivBookCarPreview)
        // The book-car block is hidden when its image URL is empty; the transfer block below
        // depends on the transfer ID card URL alone.
        blockBookCar.visibility = if (isTextNoEmpty(p.getString(Configs.TRANS_BOOK_CAR_URL, ""))) View.VISIBLE else View.GONE
        tvIDCardTFPreview.text = p.getString(Configs.TRANS_ID_CARD_TF, "")
        tvIDNameTFPreview.text = p.getString(Configs.TRANS_NAME_CARD_TF, "")
        showPic(p.getString(Configs.TRANS_ID_CARD_URL_TF, ""), ivIDCardTFPreview)
        showPic(p.getString(Configs.TRANS_RELATION_URL_TF, ""), ivRelationTFPreview)
        blockTransfer.visibility = if (isTextNoEmpty(p.getString(Configs.TRANS_ID_CARD_URL_TF, ""))) View.VISIBLE else View.GONE

        val t = transaction
        tvStatusPreview.visibility = if (t != null) View.VISIBLE else View.GONE
        // The status line exists only for a transaction loaded from history.
        if (t != null) tvStatusPreview.text = getString(R.string.preview_status, t.status_detail, t.trans_code)
        // && binds tighter than ||: the button shows while editable, or for a loaded transaction
        // that has comment text or extra images to view.
        btnCommentPreview.visibility =
                if (isEdit || t != null && (isTextNoEmpty(t.trans_comment) || !t.img_more.isNullOrEmpty())) View.VISIBLE else View.GONE
        val edit = if (isEdit) View.VISIBLE else View.GONE
        // The retake buttons and confirm follow isEdit together.
        listOf(btnRetakeIDCard, btnRetakeBookCar, btnRetakeIDCardTF, btnRetakeRelationTF, btnConfirmPreview).forEach { it.visibility = edit }
    }

    private fun showPic(url: String?, iv: ImageView) {
        showPicGlide(url, iv)
        // The listener is set again on each redraw, so the full-screen view always opens the URL
        // just shown.
        iv.setOnClickListener { showDialogPicFullScreen(this, url) }
    }

    // From the OCR flow this returns RESULT_OK with "pic_type" and closes so the caller
    // recaptures; otherwise OCRActivity is started and its answer arrives under REQUEST_RETAKE.
    private fun retake(picType: String, typePic: Int) {
        if (isFromOCR) {
            setResult(Activity.RESULT_OK, Intent().putExtra("pic_type", picType))
            finish()
        } else {
            val b = Bundle()
            b.putBoolean("isFromDetailResult", true)
            b.putInt("isTypePic", typePic)
            openActivityWithBundleForResult(OCRActivity::class.java, b, REQUEST_RETAKE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The comment is kept only while editable. Its file list is stored as one newline-joined
        // string, e.g. paths a and b become "a\nb", which openComment and createTransaction split
        // again.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null && isEdit) {
            sharePreTransact.edit().putString(TRANS_COMMENT, data.getStringExtra("comment_text") ?: "")
                    .putString(TRANS_COMMENT_FILE, data.getStringArrayListExtra("comment_file").orEmpty().joinToString("\n")).apply()
        }
        // The retake answer comes back in its own "data" bundle.
        val b = data?.getBundleExtra("data")
        // A cancelled retake changes nothing.
        if (requestCode == REQUEST_RETAKE && resultCode == Activity.RESULT_OK && b != null && !b.getBoolean("isCancel")) {
            val e = sharePreTransact.edit()
            // Only keys present in the answer are copied, so retaking one document keeps the other
            // documents' text; images are read back from sharePreTransact in showTransaction.
            b.getString("isIDCard")?.let { e.putString(Configs.TRANS_ID_CARD, it) }
            b.getString("isIDName")?.let { e.putString(Configs.TRANS_NAME_CARD, it) }
            b.getString("isVinBrand")?.let { e.putString(Configs.TRANS_VIN_CAR_BRAND, it) }
            b.getString("isVinNumber")?.let { e.putString(Configs.TRANS_VIN_NUMBER, it) }
            b.getString("isIDCardTF")?.let { e.putString(Configs.TRANS_ID_CARD_TF, it) }
            b.getString("isIDNameTF")?.let { e.putString(Configs.TRANS_NAME_CARD_TF, it) }
            // apply updates the in-memory preferences at once, so the redraw below already sees
            // the new values.
            e.apply()
            showTransaction()
        }
    }

    // A transaction that can still change gets the comment to edit (text and up to three photos, sent
    // with the confirm); otherwise the transaction's comment is shown.
    private fun openComment() {
        val b = Bundle()
        b.putBoolean("status_no_edit", !isEdit)
        if (isEdit) {
            // Splitting an empty string gives one empty element; the filter removes it, so no
            // comment leaves zero files.
            val files = sharePreTransact.getString(TRANS_COMMENT_FILE, "")!!.split("\n").filter { it.isNotEmpty() }
            // A comment already edited here wins; otherwise the loaded transaction's comment, or
            // "" when there is none.
            b.putString("comment_text", sharePreTransact.getString(TRANS_COMMENT, transaction?.trans_comment ?: ""))
            b.putStringArrayList("comment_file", ArrayList(files))
            // Local photos have no server ids, so their positions "0", "1", … serve as ids.
            b.putStringArrayList("comment_file_id", ArrayList(files.indices.map { it.toString() }))
        } else {
            // Non-null here because isEdit is false only after getTransaction has set the
            // transaction.
            val t = transaction!!
            b.putString("comment_text", t.trans_comment ?: "")
            // Server photos keep their evidanceId values, in the same order as their image URLs.
            b.putStringArrayList("comment_file", ArrayList(t.img_more.orEmpty().map { it.img ?: "" }))
            b.putStringArrayList("comment_file_id", ArrayList(t.img_more.orEmpty().map { it.evidanceId ?: "" }))
        }
        b.putStringArrayList("comment_file_id_send", ArrayList())
        openActivityWithBundleForResult(CommentActivity::class.java, b, REQUEST_COMMENT)
    }

    // Only the exact value "Sales" counts as a sales user; anything else, including a missing
    // value, uses the customer credentials.
    private fun isSales() = sharePreTransact.getString(Configs.APP_TYPE, "") == "Sales"

    // The credentials of the customer or of the sales user who makes the transaction.
    private fun credentials(): Map<String, String> {
        // For sales, user_number is the username and the phone number comes from the transaction
        // preferences; customers send "0" and their own phone number.
        val pre = if (isSales()) sharePreSales else sharePreCustomer
        return mapOf(
                "user_id" to pre.getString(Configs.USERID, "")!!,
                "token_access" to pre.getString(Configs.TOKENACCESS, "")!!,
                "device_model" to pre.getString(Configs.DEVICE_MODEL, "")!!,
                "device_number" to pre.getString(Configs.DEVICE_NUMBER, "")!!,
                "user_number" to if (isSales()) pre.getString(Configs.USERNAME, "")!! else "0",
                "phone_number" to (if (isSales()) sharePreTransact else pre).getString(Configs.PHONENUMBER, "")!!,
                "os_version" to getVersionOS(),
                "device_type" to "android")
    }

    // History: the one transaction TransactID, copied into sharePreTransact for the preview.
    private fun getTransaction() {
        // Co-branding uses the cotransaction endpoint on URLCo; otherwise GETTRANSACTION on URL.
        val url = if (isCoBranding) API.URLCo + HttpRequestCode.getcotransaction else API.URL + HttpRequestCode.GETTRANSACTION
        val loading = LoadingDialog(this)
        loading.show()
        val req = Ion.with(this).load(url).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
        credentials().forEach { (k, v) -> req.setMultipartParameter(k, v) }
        // Asks for a single row, starting at 0, for the stored TRANS_ID.
        req.setMultipartParameter("transaction_id", sharePreTransact.getString(Configs.TRANS_ID, ""))
                .setMultipartParameter("start_row", "0")
                .setMultipartParameter("count_row", "1")
                .setMultipartParameter("status", "")
                .setMultipartParameter("order_by", "date")
                .setMultipartParameter("order", "desc")
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.GETTRANSACTION, "->>$result")
                    loading.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val cm = GsonBuilder().serializeNulls().create().fromJson(result, CMGetTransaction::class.java)
                        // Only the first record is used; an empty data list is treated like a
                        // failure.
                        if (cm.result == Configs.Success && !cm.data.isNullOrEmpty()) {
                            val t = cm.data[0]
                            transaction = t
                            // Only drafts and transactions sent back for correction can change.
                            isEdit = t.status == "d" || t.status == "e"
                            // The record is copied into the keys that showTransaction and
                            // createTransaction read, so a later confirm re-sends these values.
                            // TRANS_TYPE_FROM_PAGE is marked as history.
                            sharePreTransact.edit()
                                    .putString(Configs.DETAIL_TYPE, t.transaction_type)
                                    .putString(Configs.TRANS_TYPE_FROM_PAGE, Configs.IS_FROM_HISTORY)
                                    .putString(Configs.TRANSFER_ID, t.transfer_id)
                                    .putString(Configs.TRANS_NAME_CARD, t.customer_name)
                                    .putString(Configs.TRANS_ID_CARD, t.id_card)
                                    .putString(Configs.TRANS_VIN_CAR_BRAND, t.car_brand)
                                    .putString(Configs.TRANS_VIN_NUMBER, t.body_number)
                                    .putString(Configs.TRANS_ID_CARD_URL, t.id_card_image)
                                    .putString(Configs.TRANS_BOOK_CAR_URL, t.book_image)
                                    .putString(Configs.TRANS_NAME_CARD_TF, t.transfer_name)
                                    .putString(Configs.TRANS_ID_CARD_TF, t.transfer_id_card)
                                    .putString(Configs.TRANS_ID_CARD_URL_TF, t.transfer_id_card_img)
                                    .putString(Configs.TRANS_RELATION_URL_TF, t.transfer_relation_img)
                                    .putString(Configs.ID_CARD_TYPE, t.scan_type)
                                    .putString(Configs.TRANS_CARD_OTHER_TYPE, t.scan_other_type)
                                    .putString(Configs.ID_CARD_TYPE_TF, t.transfer_scan_type)
                                    .putString(Configs.TRANS_CARD_OTHER_TYPE_TF, t.transfer_scan_other_type)
                                    .putString(Configs.SelfieIDCard_Url, t.id_card_selfie_img)
                                    .putString(Configs.SelfieBookCar_Url, t.book_selfie_img)
                                    .putString(Configs.SelfieIDCardTF_Url, t.transfer_id_card_selfie_img)
                                    .putString(Configs.SelfieRelationTF_Url, t.transfer_relation_selfie_img)
                                    .putString(Configs.TRANS_ID_NEW_CAR, t.model_id)
                                    .putString(Configs.TRANS_NAME_NEW_CAR, t.model_name_eng)
                                    .putString(Configs.TRANS_ID_PRIVI, t.campaign_id)
                                    .putString(Configs.TRANS_NAME_PRIVI, t.campaign_name)
                                    .putString(Configs.PAYMENT_TYPE, t.trans_payment)
                                    .apply()
                            // Redraws with isEdit already set, so the buttons match the
                            // transaction's status.
                            showTransaction()
                        } else {
                            // A server-side failure shows cm.message through
                            // showDialogAlertFinish.
                            showDialogAlertFinish(this, cm.message)
                        }
                    } else if (result.isNullOrEmpty() && e == null) {
                        // An empty reply with no exception sends the same request again; each
                        // further empty reply starts another one.
                        getTransaction()
                    } else {
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                        // For other failures the raw reply, or the exception text when there is
                        // none, is reported.
                        sentErrorToSlack(HttpRequestCode.GETTRANSACTION, result ?: e.toString())
                    }
                }
    }

    // Registers the collected transaction: customer/createtransaction (cobranding/createcotransaction),
    // or for sales sales/createtransaction (cobranding/createcotransactionsale).
    private fun createTransaction() {
        // Without a network the method returns before any dialog or request is made.
        if (!isInternetAvailable()) {
            showDialogAlert(this, getString(R.string.is_connect_net))
            return
        }
        val url = if (isSales()) {
            // Sales requests use HttpRequestCode's base URLs, while customer requests use API's.
            if (isCoBranding) HttpRequestCode.URLCo + HttpRequestCode.createcotransactionsale else HttpRequestCode.URL + HttpRequestCode.CREATETRANSACTION
        } else {
            if (isCoBranding) API.URLCo + HttpRequestCode.createcotransaction else API.URL + HttpRequestCode.CREATETRANSACTION
        }
        val p = sharePreTransact
        // Maps each form field name to the preference key it is read from; trade_in and
        // friend_code use literal key names.
        val fields = mapOf(
                "transaction_id" to Configs.TRANS_ID, "transfer_id" to Configs.TRANSFER_ID,
                "transaction_type" to Configs.DETAIL_TYPE, "list_type" to Configs.IS_TYPE_TT,
                "sms_code" to Configs.SMS_CODE, "customer_name" to Configs.TRANS_NAME_CARD,
                "id_card" to Configs.TRANS_ID_CARD, "car_brand" to Configs.TRANS_VIN_CAR_BRAND,
                "body_number" to Configs.TRANS_VIN_NUMBER, "scan_type" to Configs.ID_CARD_TYPE,
                "scan_other_type" to Configs.TRANS_CARD_OTHER_TYPE, "transfer_name" to Configs.TRANS_NAME_CARD_TF,
                "transfer_id_card" to Configs.TRANS_ID_CARD_TF, "transfer_scan_type" to Configs.ID_CARD_TYPE_TF,
                "transfer_scan_other_type" to Configs.TRANS_CARD_OTHER_TYPE_TF,
                "id_card_image" to Configs.TRANS_ID_CARD_URL, "book_image" to Configs.TRANS_BOOK_CAR_URL,
                "transfer_id_card_img" to Configs.TRANS_ID_CARD_URL_TF, "transfer_relation_img" to Configs.TRANS_RELATION_URL_TF,
                "id_card_selfie_img" to Configs.SelfieIDCard_Url, "book_selfie_img" to Configs.SelfieBookCar_Url,
                "transfer_id_card_selfie_img" to Configs.SelfieIDCardTF_Url,
                "transfer_relation_selfie_img" to Configs.SelfieRelationTF_Url,
                "model_id" to Configs.TRANS_ID_NEW_CAR, "campaign_id" to Configs.TRANS_ID_PRIVI,
                "trans_payment" to Configs.PAYMENT_TYPE, "trade_in" to "TRADE_IN_STATUS",
                "friend_code" to "trans_friend_code")
        val loading = LoadingDialog(this)
        loading.show()
        val req = Ion.with(this).load(url).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
        credentials().forEach { (k, v) -> req.setMultipartParameter(k, v) }
        // A missing preference is sent as "", never left out.
        fields.forEach { (k, key) -> req.setMultipartParameter(k, p.getString(key, "")) }
        req.setMultipartParameter("trans_comment", p.getString(TRANS_COMMENT, transaction?.trans_comment ?: ""))
        // Photos are numbered from 1, so "a\nb" becomes img_more1=a and img_more2=b.
        p.getString(TRANS_COMMENT_FILE, "")!!.split("\n").filter { it.isNotEmpty() }
                .forEachIndexed { i, path -> req.setMultipartFile("img_more" + (i + 1), java.io.File(path)) }
        req.asString().setCallback { e, result ->
            isLog(HttpRequestCode.CREATETRANSACTION, "->>$result")
            loading.dismiss()
            if (isTextNoEmpty(result) && isJsonType(result)) {
                val command = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                if (command.result == Configs.Success) {
                    if (isSales()) {
                        // commit clears all transaction preferences synchronously before the sales
                        // home opens with isMenu 1; the customer path keeps them.
                        sharePreTransact.edit().clear().commit()
                        val b = Bundle()
                        b.putInt("isMenu", 1)
                        openActivityClearWithBundle(HomeSalesActivity::class.java, b)
                    } else {
                        openActivityFinish(HistorySuccessActivity::class.java)
                    }
                } else {
                    showDialogAlert(this, command.message)
                }
            } else if (result.isNullOrEmpty() && e == null) {
                // Same retry rule as in getTransaction: an empty reply without an exception
                // repeats the whole upload.
                createTransaction()
            } else {
                showDialogAlert(this, getString(R.string.alert_no_connect_server))
                sentErrorToSlack(HttpRequestCode.CREATETRANSACTION, result ?: e.toString())
            }
        }
    }

    companion object {
        /**
         * These codes tell the two results apart in onActivityResult.
         */
        private const val REQUEST_RETAKE = 101
        private const val REQUEST_COMMENT = 102
        // The comment and the paths of its photos (one a line) until the transaction is sent.
        private const val TRANS_COMMENT = "trans_comment"
        private const val TRANS_COMMENT_FILE = "trans_comment_file"
    }
}
