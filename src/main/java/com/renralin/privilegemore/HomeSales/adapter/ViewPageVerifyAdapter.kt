/*
 * Builds the two verify pages by hand and holds the editable transaction values in public fields.
 * These start as copies from the GetTransaction and change through retakes, the other-card choice,
 * the friend-code lookup and the trade-in check, and the fragment reads them on submit. Taps that
 * need the fragment go out through listener, while the friend-code and trade-in requests are sent
 * from here with the sales user's parameters. Page views are kept in lateinit fields, so the
 * methods that write to them require the page to have been instantiated.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.VerifyMainFragment
import com.renralin.privilegemore.MenuDetail.Adapter.ListTradeInAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMTradeINCampaign
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.RecyclerItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion

/**
 * Pages of the verify screen: page 0 the transaction's documents (with transfer and trade-in),
 * page 1 the friend code. Values corrected here are read back by VerifyMainFragment on submit.
 */
class ViewPageVerifyAdapter(val mContext: Context, private val data: GetTransaction, private val isViewOnly: Boolean) : PagerAdapter() {

    /**
     * The fragment sets this right after construction; each call uses ?., so taps before that do
     * nothing.
     */
    var listener: OnVerifyClickListener? = null

    interface OnVerifyClickListener {
        fun onClickPicture(url: String?, type: Int, isView: Boolean)
        fun onClickCardOtherType()
        fun onClickDeleteFriend()
    }

    /**
     * These start from the transaction, setRetakeResult can replace them, and VerifyMainFragment
     * sends them as the register parameters.
     */
    var idCard: String? = data.id_card
    var idName: String? = data.customer_name
    var carBrand: String? = data.car_brand
    var bodyNumber: String? = data.body_number
    var idCardTF: String? = data.transfer_id_card
    var idNameTF: String? = data.transfer_name
    /**
     * The other-card code, which setTypeCardOther replaces with "1" or "2" from the fragment's
     * chooser.
     */
    var isCardOtherType: String? = data.scan_other_type
    var isTradeIn: String? = data.trade_in
    var isTradeInCampaignID: String? = data.tradein_campaign_id
    private var isTradeInCampaignName: String? = data.tradein_campaign_name

    /**
     * Empty means no friend. It is set from the transaction or a successful lookup and emptied by
     * clearFriendCode, and isDetailFriend marks that a friend's details are on screen.
     */
    var isFriendCode: String = ""
    var isDetailFriend = false
    var isScanCardTypeFriend: String = ""
    var isCardOtherTypeFriend: String = ""
    /**
     * These exist only after setPageFriend has run, and clearFriendCode writes to them, so page 1
     * must have been instantiated first.
     */
    lateinit var tvFriendCode: TextView
    lateinit var blockInputFriend: View
    lateinit var radioGroupFriend: RadioGroup
    lateinit var viewDetailFriend: View
    lateinit var edtFriendCodeDialog: EditText
    /**
     * Set in setPageDetail; setTextDetail, setTextTradeIn and setTypeCardOther all write through
     * it.
     */
    private lateinit var pageDetail: View

    /**
     * list_type "transfer" turns on the transfer block and the transfer radio pair here, and the
     * permission request in the fragment before submit.
     */
    fun isTransfer(): Boolean = data.list_type == "transfer"

    fun setPicGlide(url: String?, iv: ImageView) {
        // The placeholder shows while loading, and centerCrop fills the view.
        Glide.with(mContext).load(url).apply(RequestOptions().placeholder(R.drawable.icon_load_pic).centerCrop())
            .listener(PicGlideRequestListener()).into(iv)
    }

    /**
     * Always two pages, whatever the transaction type.
     */
    override fun getCount(): Int = 2

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun getPageTitle(position: Int): CharSequence =
        mContext.getString(if (position == 0) R.string.verify_page_detail else R.string.verify_page_friend)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(mContext)
            .inflate(if (position == 0) R.layout.verify_page_detail else R.layout.verify_page_friend, container, false)
        if (position == 0) setPageDetail(page) else setPageFriend(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun setPageDetail(page: View) {
        pageDetail = page
        page.findViewById<TextView>(R.id.tvTransCode).text = data.trans_code
        page.findViewById<TextView>(R.id.tvCarModel).text = data.model_name_eng
        page.findViewById<TextView>(R.id.tvCampaign).text = data.campaign_name
        setTextDetail()
        // An other-type card ("other", or "1" as the friend data maps it) shows its own titles.
        if (data.scan_type == "other" || data.scan_type == "1") {
            // The titles follow the current other-card type, and only an editable screen lets the
            // title open the type chooser.
            BaseActivity.setTitleTextIDCard(mContext, isCardOtherType, page.findViewById(R.id.tvTitleIDCard), page.findViewById(R.id.tvTitleIDName))
            if (!isViewOnly) page.findViewById<TextView>(R.id.tvTitleIDCard).setOnClickListener { listener?.onClickCardOtherType() }
        }
        // Types 1 and 2 are always bound, while 3 and 4 exist only on a transfer.
        setPicture(page.findViewById(R.id.ivIDCard), data.id_card_image, 1)
        setPicture(page.findViewById(R.id.ivBookCar), data.book_image, 2)
        if (isTransfer()) {
            page.findViewById<View>(R.id.blockTransfer).visibility = View.VISIBLE
            setPicture(page.findViewById(R.id.ivTransferIDCard), data.transfer_id_card_img, 3)
            setPicture(page.findViewById(R.id.ivTransferRelation), data.transfer_relation_img, 4)
        }
        // isTradeIn, not the name, decides whether the campaign is shown at all.
        setTextTradeIn(data.tradein_campaign_name)
        if (!isViewOnly) page.findViewById<View>(R.id.blockTradeIn).setOnClickListener { showDialogTradeIn() }
    }

    private fun setPicture(iv: ImageView, url: String?, type: Int) {
        setPicGlide(url, iv)
        // isViewOnly decides whether the listener opens the picture or starts a retake.
        iv.setOnClickListener { listener?.onClickPicture(url, type, isViewOnly) }
    }

    private fun setTextDetail() {
        pageDetail.findViewById<TextView>(R.id.tvIDCard).text = idCard
        pageDetail.findViewById<TextView>(R.id.tvIDName).text = idName
        pageDetail.findViewById<TextView>(R.id.tvCarBrand).text = carBrand
        pageDetail.findViewById<TextView>(R.id.tvBodyNumber).text = bodyNumber
        pageDetail.findViewById<TextView>(R.id.tvTransferIDCard).text = idCardTF
        pageDetail.findViewById<TextView>(R.id.tvTransferName).text = idNameTF
    }

    private fun setTextTradeIn(campaignName: String?) {
        pageDetail.findViewById<TextView>(R.id.tvTradeIn).text =
            if (BaseActivity.isTextNoEmpty(isTradeIn) && isTradeIn != "0") "$campaignName : $isTradeIn" else mContext.getString(R.string.verify_no_trade_in)
    }

    /**
     * Takes the fields OCRActivity hands back after a retake; only the retaken item's keys are set.
     */
    fun setRetakeResult(b: Bundle) {
        // getString with a default returns the current value when a key is missing or null, so
        // fields the retake did not return stay as they were.
        idCard = b.getString("isIDCard", idCard)
        idName = b.getString("isIDName", idName)
        carBrand = b.getString("isVinBrand", carBrand)
        bodyNumber = b.getString("isVinNumber", bodyNumber)
        idCardTF = b.getString("isIDCardTF", idCardTF)
        idNameTF = b.getString("isIDNameTF", idNameTF)
        setTextDetail()
    }

    /**
     * Stores the code sent as scan_other_type and refreshes the titles; pageDetail must already
     * exist.
     */
    fun setTypeCardOther(type: String) {
        isCardOtherType = type
        BaseActivity.setTitleTextIDCard(mContext, type, pageDetail.findViewById(R.id.tvTitleIDCard), pageDetail.findViewById(R.id.tvTitleIDName))
    }

    private fun setPageFriend(page: View) {
        radioGroupFriend = page.findViewById(R.id.rgFriend)
        tvFriendCode = page.findViewById(R.id.tvFriendCode)
        blockInputFriend = page.findViewById(R.id.blockInputFriend)
        viewDetailFriend = page.findViewById(R.id.blockDetailFriend)
        // Transfer mode uses its own yes/no pair in the same group.
        val rbYes = page.findViewById<RadioButton>(if (isTransfer()) R.id.rb_yes_tf else R.id.rb_yes)
        val rbNo = page.findViewById<RadioButton>(if (isTransfer()) R.id.rb_no_tf else R.id.rb_no)
        // The unused pair is hidden, so rbYes and rbNo below always point at the visible pair.
        page.findViewById<View>(if (isTransfer()) R.id.rb_yes else R.id.rb_yes_tf).visibility = View.GONE
        page.findViewById<View>(if (isTransfer()) R.id.rb_no else R.id.rb_no_tf).visibility = View.GONE

        // A friend already recorded on the transaction is shown as it is.
        if (BaseActivity.isTextNoEmpty(data.friend_code)) {
            isFriendCode = data.friend_code
            isDetailFriend = true
            tvFriendCode.text = data.friend_code
            blockInputFriend.visibility = View.VISIBLE
            viewDetailFriend.visibility = View.VISIBLE
            radioGroupFriend.check(rbYes.id)
            viewDetailFriend.findViewById<TextView>(R.id.tv_name2).text = data.friend_name
            viewDetailFriend.findViewById<TextView>(R.id.tv_name3).text = data.friend_id_card
            viewDetailFriend.findViewById<TextView>(R.id.tv_name4).text = data.friend_body_number
            viewDetailFriend.findViewById<TextView>(R.id.tv_name11).text = data.friend_car_brand
            viewDetailFriend.findViewById<TextView>(R.id.tv_name5).text = data.friend_phone
            viewDetailFriend.findViewById<TextView>(R.id.tv_name_customer).text = data.friend_code
            setPicGlide(data.friend_id_card_img, viewDetailFriend.findViewById(R.id.img_id_card))
            setPicGlide(data.friend_book_img, viewDetailFriend.findViewById(R.id.img_id_frame))
            // Friend pictures always pass isView true with type 6, so they only open full screen,
            // even on an editable screen.
            viewDetailFriend.findViewById<View>(R.id.img_id_card).setOnClickListener { listener?.onClickPicture(data.friend_id_card_img, 6, true) }
            viewDetailFriend.findViewById<View>(R.id.img_id_frame).setOnClickListener { listener?.onClickPicture(data.friend_book_img, 6, true) }
        } else {
            radioGroupFriend.check(rbNo.id)
        }
        // A view-only screen shows the stored state with both buttons disabled and attaches no
        // handlers.
        if (isViewOnly) {
            rbYes.isEnabled = false
            rbNo.isEnabled = false
            return
        }
        // Yes asks for a code only when no friend is shown; the group is already on yes while the
        // dialog is open.
        rbYes.setOnClickListener {
            if (!isDetailFriend) showDialogFriendCode()
        }
        rbNo.setOnClickListener {
            // Removing a found friend asks first; the group stays on yes until it is confirmed.
            if (isDetailFriend) {
                radioGroupFriend.check(rbYes.id)
                listener?.onClickDeleteFriend()
            }
        }
    }

    /**
     * Returns to the "no" state of the visible pair. The friend detail views keep their old texts
     * but are hidden.
     */
    fun clearFriendCode() {
        isFriendCode = ""
        isDetailFriend = false
        tvFriendCode.text = ""
        blockInputFriend.visibility = View.GONE
        viewDetailFriend.visibility = View.GONE
        radioGroupFriend.check(if (isTransfer()) R.id.rb_no_tf else R.id.rb_no)
    }

    private fun showDialogFriendCode() {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_friend_code)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        edtFriendCodeDialog = dialog.findViewById(R.id.edt_friend_code)
        // AllCaps upper-cases letters as they are entered, so the code is sent upper-case.
        edtFriendCodeDialog.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // Closing or skipping leaves the transaction without a friend.
        dialog.setOnDismissListener { if (!isDetailFriend) clearFriendCode() }
        dialog.findViewById<Button>(R.id.btn_skip).setOnClickListener(FriendCodeDismissListener(dialog))
        dialog.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close).setOnClickListener(FriendCodeDismissListener(dialog))
        dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val strFriendCode = edtFriendCodeDialog.text.toString()
            // An empty code shows an error and keeps the dialog open. Otherwise the lookup is sent
            // with the customer's phone and type_user "s", and FriendCodeCallback gets this
            // adapter, the dialog and the typed code.
            if (!BaseActivity.isTextNoEmpty(strFriendCode)) {
                edtFriendCodeDialog.error = mContext.getString(R.string.edt_noinput_friendc)
            } else {
                VerifyMainFragment.withSalesUser(Ion.with(mContext).load(API.URL + HttpRequestCode.GETFRIENDCODE)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES))
                    .setMultipartParameter("phone_number", data.customer_phone)
                    .setMultipartParameter("type_user", "s")
                    .setMultipartParameter("friend_code", strFriendCode)
                    .asString()
                    .setCallback(FriendCodeCallback<String>(this, dialog, strFriendCode))
            }
        }
        dialog.show()
    }

    private fun showDialogTradeIn() {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_trade_in)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvCampaign = dialog.findViewById<TextView>(R.id.tvTradeInCampaign)
        val edtTradeIn = dialog.findViewById<EditText>(R.id.edt_trade_in)
        // Input is upper case and at most 20 characters; LetterOFilterWatcher also watches the
        // text as it changes.
        edtTradeIn.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(20))
        edtTradeIn.addTextChangedListener(LetterOFilterWatcher())
        // campaign holds the id at index 0 and the name at index 1 as a working copy shared by the
        // picker and the check. The adapter's fields change only when checkTradeIn succeeds, so
        // closing the dialog discards a new choice.
        val campaign = arrayOf(isTradeInCampaignID ?: "", isTradeInCampaignName ?: "")
        tvCampaign.text = campaign[1]
        tvCampaign.setOnClickListener { getTradeInCampaign(tvCampaign, campaign) }
        dialog.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close).setOnClickListener(TradeInDismissListener(dialog))
        dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // A campaign must be chosen before the number is checked, and each missing value shows
            // its error on its own view.
            if (!BaseActivity.isTextNoEmpty(campaign[0])) {
                tvCampaign.error = mContext.getString(R.string.verify_select_trade_in)
            } else if (!BaseActivity.isTextNoEmpty(edtTradeIn.text.toString())) {
                edtTradeIn.error = mContext.getString(R.string.edt_noinput)
            } else {
                checkTradeIn(dialog, edtTradeIn, campaign)
            }
        }
        dialog.show()
    }

    private fun getTradeInCampaign(tvCampaign: TextView, campaign: Array<String>) {
        // The campaigns are fetched again for this transaction on every tap. A refusal puts the
        // server message on the campaign text, and no reply only shows a toast.
        VerifyMainFragment.withSalesUser(Ion.with(mContext).load(HttpRequestCode.URL + HttpRequestCode.TRADEINCAMPAIGN)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES))
            .setMultipartParameter("transaction_id", data.transaction_id)
            .asString()
            .setCallback { e, result ->
                BaseActivity.isLog(HttpRequestCode.TRADEINCAMPAIGN, "->>$result")
                if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                    val cmTradeIn = GsonBuilder().serializeNulls().create().fromJson(result, CMTradeINCampaign::class.java)
                    if (cmTradeIn.result == Configs.Success) {
                        val page = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_list, null)
                        val alertDialog = AlertDialog.Builder(mContext).setView(page).create()
                        page.findViewById<TextView>(R.id.tv_head).text = mContext.getString(R.string.verify_select_trade_in)
                        page.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close)
                            .setOnClickListener(CampaignTradeInDismissListener(alertDialog))
                        val rvList = page.findViewById<RecyclerView>(R.id.rv_list)
                        rvList.layoutManager = LinearLayoutManager(mContext)
                        rvList.adapter = ListTradeInAdapter(cmTradeIn.data)
                        rvList.addOnItemTouchListener(RecyclerItemClickListener(mContext, rvList, object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                alertDialog.dismiss()
                                // Only the dialog's working copy changes here; the adapter's
                                // fields wait for a successful check.
                                campaign[0] = cmTradeIn.data[position].tradein_id
                                campaign[1] = cmTradeIn.data[position].tradein_detail
                                tvCampaign.text = campaign[1]
                                tvCampaign.error = null
                            }

                            override fun onLongItemClick(view: View, position: Int) {
                            }
                        }))
                        alertDialog.show()
                    } else {
                        tvCampaign.error = cmTradeIn.message
                    }
                } else {
                    BaseActivity.showToastShort(mContext, mContext.getString(R.string.alert_no_connect_server))
                }
            }
    }

    private fun checkTradeIn(dialog: Dialog, edtTradeIn: EditText, campaign: Array<String>) {
        val tradeIn = edtTradeIn.text.toString()
        // The server checks the trade-in against the chosen campaign. Only on success are the
        // three fields taken over and the dialog closed; otherwise the error stays on the input.
        VerifyMainFragment.withSalesUser(Ion.with(mContext).load(HttpRequestCode.URL + HttpRequestCode.CHECKTRADEIN)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES))
            .setMultipartParameter("transaction_id", data.transaction_id)
            .setMultipartParameter("tradein_campaign_id", campaign[0])
            .setMultipartParameter("trade_in", tradeIn)
            .asString()
            .setCallback { e, result ->
                BaseActivity.isLog(HttpRequestCode.CHECKTRADEIN, "->>$result")
                if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                    val command = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                    if (command.result == Configs.Success) {
                        dialog.dismiss()
                        isTradeIn = tradeIn
                        isTradeInCampaignID = campaign[0]
                        isTradeInCampaignName = campaign[1]
                        setTextTradeIn(campaign[1])
                    } else {
                        edtTradeIn.error = command.message
                    }
                } else {
                    edtTradeIn.error = mContext.getString(R.string.alert_no_connect_server)
                }
            }
    }
}
