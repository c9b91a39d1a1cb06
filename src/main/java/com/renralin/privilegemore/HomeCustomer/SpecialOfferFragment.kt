/*
 * Shows a screen where a customer or salesperson picks a car model, sees the campaign offers for
 * it, records the choice in the transaction preferences and moves on to StartTransFragment.
 * onCreateView reads the app and menu type from sharePreTransact, getDataUser loads the
 * credentials for that user type, and setView sets the starting visibility. getModelCarAPI then
 * fetches the model list, which setPickerCarModel turns into a number picker. Picking a model
 * calls getCampaign, which chains into getSupCampaign, which builds the offer grid through
 * setViewPrivilege. The picker listener, the banner callback and the payment buttons all share the
 * selected index, id and name fields, and getDataUser must fill the credential fields before any
 * request is sent.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.GridView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseActivity.LoadingDialog
import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isLongScreenSize
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.openActivityWithBundle
import com.renralin.privilegemore.BaseActivity.sentErrorToSlack
import com.renralin.privilegemore.BaseActivity.sharePreCustomer
import com.renralin.privilegemore.BaseActivity.sharePreSales
import com.renralin.privilegemore.BaseActivity.sharePreSystem
import com.renralin.privilegemore.BaseActivity.sharePreTransact
import com.renralin.privilegemore.BaseActivity.showDialogAlert
import com.renralin.privilegemore.HomeCustomer.adapter.OfferAdapter
import com.renralin.privilegemore.MenuIDCode.Model.CMGetCampaign
import com.renralin.privilegemore.MenuIDCode.Model.CMGetSupCampaign
import com.renralin.privilegemore.MenuIDCode.Model.GetCampaign
import com.renralin.privilegemore.MenuIDCode.Model.GetSupCampaign
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs as CONFIGS
import com.renralin.privilegemore.Utils.GoogleFormWebActivity
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetModel
import com.renralin.privilegemore.Utils.Model.GetModelCM
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.fragment_special_offer.view.*

class SpecialOfferFragment : Fragment(), OfferAdapter.OnClickListenerBanner {

    // Read from the "fromHome" argument in onAttach. When true, getDataUser forces the Customer
    // app type and the TT menu, and setView shows the home entry buttons instead of the
    // transaction step controls.
    private var isFromHome: Boolean = false

    // Root view inflated in onCreateView. Every method dereferences it with !!, so none of them
    // may run before onCreateView.
    internal var v: View? = null

    // Holds "Customer" or "Sales". getDataUser matches it ignoring case but addFragment matches it
    // exactly, and it picks both the preference store the credentials come from and the container
    // that fragments go into.
    private var isAppType: String? = null
    // Menu type code such as TC, TM, MC, NT, OT or TT. It is sent as the "type" request parameter
    // and picks the titles; getDataUser and setView overwrite it with TT for the home entry.
    internal var isTypeMenu: String? = null

    // Set by getDataUser when BaseActivity.isTypeCoBranding accepts the menu type. It sends model
    // loading to the co-branding endpoint and makes a model pick show the buy type blocks instead
    // of fetching campaigns.
    internal var isTypeCoBranding = false
    // Created in setView, which onCreateView runs before getModelCarAPI. The model requests show
    // it and their callbacks dismiss it.
    private lateinit var loadDialog: Dialog

    // Models from the last successful model list reply. setPickerCarModel builds no picker while
    // this is empty.
    private var getModels: List<GetModel> = listOf()
    // Campaigns from getCampaign. getSupCampaign and setViewPrivilege read it with !!, so they
    // rely on getCampaign having stored it first.
    private var getPrivilege: List<GetCampaign>? = null
    // Supplementary campaigns from getSupCampaign. Only element 0 is shown, in tvMaintenance.
    private var getSupPrivilege: List<GetSupCampaign>? = null
    private var adapter: OfferAdapter? = null

    // Picker position of the chosen model, where 0 is the placeholder entry. onCreateView and
    // onResume reload it from "trans_index_new_car" so a returning user can get the same model
    // back.
    internal var isIndexCar: Int? = 0
    // Model id at isIndexCar, with "0" meaning none. The campaign callbacks compare it with the
    // returned model_id to drop replies for a model the user has already moved away from.
    internal var isIDCar: String? = "0"
    private var isIDCarCheck = "0"
    internal var isNameCar = ""
    // Taken from the first supplementary campaign in setViewPrivilege, and reset to an empty
    // string when there is none.
    private var isSupCampID: String? = ""

    // Credentials filled by getDataUser and sent as multipart parameters with every request. They
    // stay empty strings when the app type is neither Customer nor Sales.
    private var userId: String? = ""
    private var userNumber: String? = ""
    private var tokenAccess: String? = ""
    private var deviceNumber: String? = ""
    private var deviceModel: String? = ""
    private var phoneNumber: String? = ""
    // "c" for a customer or "s" for sales, sent as type_user.
    private var typeUser: String = ""

    internal val delayType1 = Handler()
    internal val delayType2 = Handler()

    // Reads the fromHome flag when the fragment is attached, which happens before onCreateView and
    // so before getDataUser uses the flag.
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        val arg = arguments
        if (arg != null) {
            isFromHome = arg.getBoolean("fromHome")
        }
    }

    // Reloads the stored model index each time the fragment resumes. The picker only moves to this
    // index inside setPickerCarModel.
    override fun onResume() {
        super.onResume()
        isIndexCar = sharePreTransact.getInt("trans_index_new_car", 0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_special_offer, container, false)

        isAppType = sharePreTransact.getString(CONFIGS.APP_TYPE, "")
        isTypeMenu = sharePreTransact.getString(CONFIGS.DETAIL_TYPE, "")
        isIndexCar = sharePreTransact.getInt("trans_index_new_car", 0)


        // Order matters here. getDataUser fills the credentials and the co-branding flag used by
        // the request. setView creates loadDialog and hides the picker blocks before
        // getModelCarAPI shows the dialog. setOnClick then binds the buttons on the finished view.
        getDataUser()
        setView()
        setOnClick()

        // Loads the full model list. With isGetAll true and model id "0", the reply fills the
        // picker instead of checking one model's trade-in status.
        getModelCarAPI(true, "0")

        return v
    }

    // Decides whether the menu is co-branded and loads the user credentials from the store that
    // matches the app type.
    private fun getDataUser() {
        if (BaseActivity.isTypeCoBranding(isTypeMenu)) {
            isTypeCoBranding = true
            // For the MC co-branding menu, until CO_TRANS_MC_FORM_SUCCESS is set, opens a web form
            // whose URL is the stored urlGFormCamryReq base followed by the customer's phone
            // number. The fragment keeps loading behind that form.
            if (isTypeMenu == "MC" && !sharePreTransact.getBoolean(CONFIGS.CO_TRANS_MC_FORM_SUCCESS, false)) {
                val cusPhone = sharePreCustomer.getString(CONFIGS.PHONENUMBER, "")
                val urlIntent = Bundle()
                urlIntent.putString("url", "${sharePreSystem.getString("urlGFormCamryReq", "")!!}$cusPhone")
                openActivityWithBundle(activity, GoogleFormWebActivity::class.java, urlIntent)
                activity!!.overridePendingTransition(R.anim.fade_in_real, R.anim.fade_out_real)
            }
        }

        // The home entry always acts as a customer on the TT menu, overriding the stored values.
        // This runs after the co-branding check, so that check saw the stored menu type, not TT.
        if (isFromHome) {
            isAppType = "Customer"
            isTypeMenu = "TT"
        }

        when {
            isAppType.equals("Customer", true) -> {
                this.userId = sharePreCustomer.getString(CONFIGS.USERID, "")
                this.userNumber = sharePreCustomer.getString(CONFIGS.USERNAME, "")
                this.tokenAccess = sharePreCustomer.getString(CONFIGS.TOKENACCESS, "")
                this.deviceNumber = sharePreCustomer.getString(CONFIGS.DEVICE_NUMBER, "")
                this.deviceModel = sharePreCustomer.getString(CONFIGS.DEVICE_MODEL, "")
                this.phoneNumber = sharePreCustomer.getString(CONFIGS.PHONENUMBER, "")
                this.typeUser = "c"
            }
            isAppType.equals("Sales", true) -> {
                this.userId = sharePreSales.getString(CONFIGS.USERID, "")
                this.userNumber = sharePreSales.getString(CONFIGS.USERNAME, "")
                this.tokenAccess = sharePreSales.getString(CONFIGS.TOKENACCESS, "")
                this.deviceNumber = sharePreSales.getString(CONFIGS.DEVICE_NUMBER, "")
                this.deviceModel = sharePreSales.getString(CONFIGS.DEVICE_MODEL, "")
                // Sales sends its username a second time, as phone_number.
                this.phoneNumber = sharePreSales.getString(CONFIGS.USERNAME, "")
                this.typeUser = "s"
            }
        }


    }

    // Fills the privilege picker with three fixed customer type labels and starts it at index 1.
    // The listener below pushes it back to that index after any scroll.
    private fun setPickerType() {
        val dataVal = arrayOf(
                "เจ้าของรถยี่ห้ออื่น",
                "เจ้าของรถโตโยต้า",
                "ลูกค้าใหม่ (ไม่เคยมีรถ)"
        )

        v!!.SelectPrivilege.minValue = 0
        v!!.SelectPrivilege.maxValue = dataVal.size - 1
        v!!.SelectPrivilege.displayedValues = dataVal
        v!!.SelectPrivilege.value = 1
        // keep the picker on the default customer type
        v!!.SelectPrivilege.setOnValueChangedListener { picker, _, _ ->
            picker.value = 1
        }
    }

    // Builds the model picker from getModels with a placeholder at index 0, so picker index i maps
    // to getModels[i - 1]. The parallel dataValId list holds the id for each index. For example,
    // two models give ids ["0", id1, id2] and a maxValue of 2.
    private fun setPickerCarModel() {
        if (getModels.isNotEmpty()) {
            val dataVal = mutableListOf<String>()
            val dataValId = mutableListOf<String>()

            dataVal.add("เลือกรุ่นรถที่สนใจ")
            dataValId.add("0")

            for (i in getModels.indices) {
                dataValId.add(getModels[i].model_id)
                dataVal.add(getModels[i].model_name_eng)
            }

            // Clearing displayedValues first means the old labels are never paired with the new
            // range while minValue and maxValue change.
            v!!.SelectCarModel.displayedValues = null
            v!!.SelectCarModel.minValue = 0
            v!!.SelectCarModel.maxValue = dataVal.toTypedArray().size - 1
            v!!.SelectCarModel.displayedValues = dataVal.toTypedArray()
            // remember the selected model and show its offers
            v!!.SelectCarModel.setOnValueChangedListener { _, _, newVal ->
                isIndexCar = newVal
                isIDCar = dataValId[newVal]
                isNameCar = dataVal[newVal]
                // Clearing the adapter and the bottom text removes the previous model's offers at
                // once. The new offers only appear after getCampaign and getSupCampaign finish.
                v!!.gvListOffer.adapter = null
                v!!.tvTextBottomTT.visibility = View.GONE

                // Index 0 is the placeholder, so every offer and buy type block is hidden and no
                // request is made.
                if (newVal == 0) {
                    v!!.pbLoading.visibility = View.GONE
                    v!!.llHeadOffer.visibility = View.GONE
                    v!!.llContentOffer.visibility = View.GONE
                    v!!.llHeadTypeBuy.visibility = View.GONE
                    v!!.llContentTypeBuy.visibility = View.GONE
                } else if (!isTypeCoBranding) {
                    // Non-co-branded menus fetch campaigns for the model. Co-branded menus show
                    // the buy type blocks without any request.
                    getCampaign(this.isIDCar!!, this.isTypeMenu!!)
                    v!!.llHeadOffer.visibility = View.VISIBLE
                    v!!.llContentOffer.visibility = View.VISIBLE
                } else {
                    v!!.llHeadTypeBuy.visibility = View.VISIBLE
                    v!!.llContentTypeBuy.visibility = View.VISIBLE
                }
            }

            v!!.blockContent.visibility = View.VISIBLE
            v!!.linearLayout6.visibility = View.VISIBLE

            // set Title + detail
            when (isTypeMenu) {
                "TC" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_tc)
                    v!!.tv_detail.text = getString(R.string.title_note_tc)
                    v!!.imageView.setImageResource(R.drawable.ic_star)
                    v!!.tv_select.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    v!!.tv_select.text = getString(R.string.co_head_select_model)
                    sharePreTransact.edit().putString("trans_title_header", v!!.tvTitle.text as String).apply()
                }
                "TM" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_tm)
                    v!!.tv_detail.text = getString(R.string.title_note_tm)
                    v!!.imageView.setImageResource(R.drawable.ic_waring)
                    v!!.tv_select.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    v!!.tv_select.text = getString(R.string.co_head_select_model)
                    sharePreTransact.edit().putString("trans_title_header", v!!.tvTitle.text as String).apply()
                }
                "MC" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_mc)
                    v!!.tv_select.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    v!!.tv_select.text = getString(R.string.title_note_mc)
                    sharePreTransact.edit().putString("trans_title_header", v!!.tvTitle.text as String).apply()
                }
                else -> {
                    v!!.tv_select.text = getString(R.string.select_privilege_new_car)
                }
            }

            // The note block is shown for co-branded menus other than MC, because MC's note text
            // went into tv_select above.
            if (isTypeCoBranding && isTypeMenu != "MC") {
                v!!.detail.visibility = View.VISIBLE
            } else {
                v!!.detail.visibility = View.GONE
            }

            // Restores an earlier choice only when the stored index is not 0, lies in range and
            // still points at the stored model id. For example, index 3 is restored only when
            // dataValId[3] equals trans_id_new_car, so a reordered list does not restore a
            // different model. This repeats the listener's work because setting the value from
            // code does not trigger OnValueChangedListener.
            if (isIndexCar != 0 && this.isIndexCar!! < dataValId.size && dataValId[this.isIndexCar!!] == sharePreTransact.getString("trans_id_new_car", "")) {
                v!!.SelectCarModel.value = this.isIndexCar!!
                v!!.gvListOffer.adapter = null
                isIDCar = dataValId[this.isIndexCar!!]
                isNameCar = dataVal[this.isIndexCar!!]

                if (!isTypeCoBranding) {
                    getCampaign(this.isIDCar!!, this.isTypeMenu!!)
                    v!!.llHeadOffer.visibility = View.VISIBLE
                    v!!.llContentOffer.visibility = View.VISIBLE
                } else {
                    v!!.llHeadTypeBuy.visibility = View.VISIBLE
                    v!!.llContentTypeBuy.visibility = View.VISIBLE
                }
            }
        }

        // The type picker block appears only for the home entry. The model block always fades in,
        // even when getModels was empty and the picker got no values.
        if (isFromHome) {
            v!!.blockTypeMenu.visibility = View.VISIBLE
            YoYo.with(Techniques.FadeIn).duration(300).playOn(v!!.blockTypeMenu)
        }

        v!!.blockCarModel.visibility = View.VISIBLE
        YoYo.with(Techniques.FadeIn).duration(300).playOn(v!!.blockCarModel)
    }

    // Wires the bottom buttons. Cash and credit write the same model fields and differ only in
    // payment_type, which is "ca" or "cr".
    private fun setOnClick() {
        v!!.btnOfferStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as HomeActivity).setTabMenuColor(1)

                activity!!.supportFragmentManager.beginTransaction()
                        .replace(R.id.frame_content, HomeFragment(), "isFragmentHome").commit()
            }
        })

        v!!.btnOfferSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Skip stores that no offer was chosen and goes on to start the transaction
                // without writing any model fields.
                sharePreTransact.edit().putBoolean("trans_skip_offer", true).apply()
                addFragment(StartTransFragment())
            }
        })

        v!!.btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCancelTransaction()
            }
        })

        v!!.btnCash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sharePreTransact.edit().putBoolean("trans_skip_offer", false).apply()
                sharePreTransact.edit().putString("trans_id_new_car", isIDCar).apply()
                // The index is stored next to the id so setPickerCarModel can later check that the
                // index still points at the same model.
                sharePreTransact.edit().putInt("trans_index_new_car", isIndexCar!!).apply()
                sharePreTransact.edit().putString("trans_name_new_car", isNameCar).apply()
                sharePreTransact.edit().putString("payment_type", "ca").apply()
                addFragment(StartTransFragment())
            }
        })

        v!!.btnCredit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sharePreTransact.edit().putBoolean("trans_skip_offer", false).apply()
                sharePreTransact.edit().putString("trans_id_new_car", isIDCar).apply()
                sharePreTransact.edit().putInt("trans_index_new_car", isIndexCar!!).apply()
                sharePreTransact.edit().putString("trans_name_new_car", isNameCar).apply()
                sharePreTransact.edit().putString("payment_type", "cr").apply()
                addFragment(StartTransFragment())
            }
        })
    }

    // Sets the starting state before any data arrives. The picker and offer blocks stay hidden
    // until setPickerCarModel and the campaign calls reveal them, and the grid starts fully
    // transparent so animFadeIn can fade it in.
    private fun setView() {
        loadDialog = LoadingDialog(activity)

        v!!.blockCarModel.visibility = View.GONE
        v!!.blockTypeMenu.visibility = View.GONE

        val params = v!!.linearLayout8.layoutParams
        // The header area is 170dp on long screens and 130dp otherwise, converted to pixels for
        // the device density.
        if (isLongScreenSize()) {
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170f, resources.displayMetrics).toInt()
        } else {
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130f, resources.displayMetrics).toInt()
        }
        v!!.linearLayout8.layoutParams = params

        v!!.gvListOffer.alpha = 0f


        v!!.llHeadOffer.visibility = View.GONE
        v!!.llContentOffer.visibility = View.GONE
        v!!.tvTextBottomTT.visibility = View.GONE
        v!!.pbLoading.visibility = View.GONE

        v!!.btnMenu.visibility = View.GONE

        // Reads the same "fromHome" argument key that onAttach stored in isFromHome.
        if (arguments?.getBoolean("fromHome", false) == true) {

            v!!.btnBack.visibility = View.GONE
            v!!.btnOfferStart.visibility = View.VISIBLE
            v!!.btnOfferSkip.visibility = View.GONE
            v!!.tvStepHead.visibility = View.GONE

            v!!.btnMenu.visibility = View.VISIBLE

            isTypeMenu = "TT"
            setPickerType()
        } else {
            // hide อัพดับพิเศษ
            v!!.IVSelectPrivilege.visibility = View.GONE
            v!!.SelectPrivilege.visibility = View.GONE

            v!!.btnBack.visibility = View.VISIBLE
            v!!.btnOfferStart.visibility = View.GONE
            v!!.btnOfferSkip.visibility = View.VISIBLE
            v!!.tvStepHead.visibility = View.VISIBLE

            // set Title + head
            when (isTypeMenu) {
                "NT" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_nt)
                    v!!.tvTextBottomTT.visibility = View.GONE
                }
                "OT" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_ot)
                    v!!.tvTextBottomTT.visibility = View.GONE
                }
                "TT" -> {
                    v!!.tvTitle.text = getString(R.string.title_header_tt)
                    if (v!!.llContentOffer.visibility == View.VISIBLE) {
                        v!!.tvTextBottomTT.visibility = View.VISIBLE
                    } else {
                        v!!.tvTextBottomTT.visibility = View.GONE
                    }
                }
            }
            // Stores the title chosen by the when block above. For any other menu type, the
            // layout's own title text is stored.
            sharePreTransact.edit().putString("trans_title_header", v!!.tvTitle.text as String).apply()

        }

    }

    // Called from OfferAdapter when a banner is tapped; on the home entry a tap does nothing.
    // Otherwise, if the banner's model is the current one, this stores the model and the chosen
    // privilege, then calls getModelCarAPI for that single model; its callback sets the trade-in
    // status and opens StartTransFragment. If the banner's model no longer matches, the picker
    // resets to the placeholder and the offers are hidden.
    override
    fun onClickBanner(idPrivil: String?, namePrivil: String?, modelId: String) {
        if (!this.isFromHome) {
            if (this.isIDCar == modelId) {
                sharePreTransact.edit().putBoolean("trans_skip_offer", false).apply()
                sharePreTransact.edit().putString("trans_id_new_car", this.isIDCar).apply()
                sharePreTransact.edit().putInt("trans_index_new_car", this.isIndexCar!!).apply()
                sharePreTransact.edit().putString("trans_name_new_car", this.isNameCar).apply()
                sharePreTransact.edit().putString("trans_id_privi", idPrivil).apply()
                sharePreTransact.edit().putString("trans_name_privi", namePrivil).apply()
                getModelCarAPI(false, isIDCar)
            } else {
                isIDCar = "0"
                isIndexCar = 0
                v!!.SelectCarModel.value = 0

                v!!.llHeadOffer.visibility = View.GONE
                v!!.llContentOffer.visibility = View.GONE
                v!!.tvTextBottomTT.visibility = View.GONE
            }
        }
    }

    // Replaces the content with fm and adds the change to the back stack, so Back returns here.
    // Customer and Sales use different container ids, and any other app type does nothing.
    // commitAllowingStateLoss lets this run from network callbacks even after the state has been
    // saved.
    private fun addFragment(fm: Fragment) {
        when (isAppType) {
            "Customer" -> {
                activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.frame_content, fm)
                        .commitAllowingStateLoss()

            }
            "Sales" -> {
                activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.frame_content_sales, fm)
                        .commitAllowingStateLoss()
            }
        }
    }

    // Posts the credentials, menu type and model id to the GETMODEL endpoint, or hands the call to
    // getModelCarCoBrandingAPI for co-branded menus. With isGetAll true, the returned list becomes
    // getModels and the picker is rebuilt. With isGetAll false, only data[0] is read, as the model
    // being confirmed, and its trade_in flag is stored before moving on.
    internal fun getModelCarAPI(isGetAll: Boolean, idCar: String?) {

        if (isTypeCoBranding) {
            getModelCarCoBrandingAPI(isGetAll, idCar)
        } else {
            try {
                loadDialog.show()
                Ion.with(activity)
                        .load(API.URL + HttpRequestCode.GETMODEL)
                        .setTimeout(CONFIGS.TIMEOUT_ION_MAIN_MINUTES)
                        .setMultipartParameter("os_version", getVersionOS())
                        .setMultipartParameter("user_id", userId)
                        .setMultipartParameter("user_number", userNumber)
                        .setMultipartParameter("token_access", tokenAccess)
                        .setMultipartParameter("device_number", deviceNumber)
                        .setMultipartParameter("device_model", deviceModel)
                        .setMultipartParameter("phone_number", phoneNumber)
                        .setMultipartParameter("device_type", "android")
                        .setMultipartParameter("type", isTypeMenu)
                        .setMultipartParameter("type_user", typeUser)
                        .setMultipartParameter("model_id", idCar)
                        .asString()
                        .setCallback { e, result ->
                            isLog(HttpRequestCode.GETMODEL, "->>$result")
                            // The dialog is dismissed before parsing, so it closes on every
                            // outcome, including a retry, which shows it again.
                            loadDialog.dismiss()
                            if (isTextNoEmpty(result) && isJsonType(result)) {
                                val gModel: GetModelCM = GsonBuilder().serializeNulls().create().fromJson(result, GetModelCM::class.java)
                                if (gModel.result == CONFIGS.Success) {
                                    if (isGetAll) {
                                        this@SpecialOfferFragment.getModels = gModel.data
                                        setPickerCarModel()
                                    } else {
                                        // A trade_in of "1" sets TRADE_IN_STATUS to "1" and resets
                                        // TRADE_IN_STATUS_SELECT to "0". Any other value sets the
                                        // status to "0" and leaves the select key unchanged.
                                        if (gModel.data[0].trade_in == "1") {
                                            sharePreTransact.edit().putString("TRADE_IN_STATUS", "1").apply()
                                            sharePreTransact.edit().putString("TRADE_IN_STATUS_SELECT", "0").apply()
                                        } else {
                                            sharePreTransact.edit().putString("TRADE_IN_STATUS", "0").apply()
                                        }

                                        addFragment(StartTransFragment())
                                    }

                                } else {
                                    showDialogAlert(activity, gModel.message)
                                }
                            } else {
                                // An empty body without a request error resends the identical request.
                                // A failed request or a non-empty body that is not JSON alerts and reports
                                // the body through sentErrorToSlack instead.
                                if (!isTextNoEmpty(result) && e == null) {
                                    getModelCarAPI(isGetAll, idCar)
                                } else {
                                    showDialogAlert(activity, getString(R.string.alert_connect_retry))
                                    sentErrorToSlack(HttpRequestCode.GETMODEL, result)
                                }
                            }
                        }
            } catch (e: Exception) {
            }
        }
    }

    // Loads campaigns for one model and menu type, showing pbLoading until getSupCampaign
    // finishes. A successful reply is kept only if its first entry's model_id still equals
    // isIDCar. Otherwise the user has picked another model, the reply is dropped, and pbLoading
    // stays visible for that newer request.
    internal
    fun getCampaign(idCar: String, typeMenu: String) {
        try {
            v!!.pbLoading.visibility = View.VISIBLE
            Ion.with(activity)
                    .load(API.URL + HttpRequestCode.GETCAMPAIGN)
                    .setTimeout(CONFIGS.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("user_id", userId)
                    .setMultipartParameter("user_number", userNumber)
                    .setMultipartParameter("token_access", tokenAccess)
                    .setMultipartParameter("device_number", deviceNumber)
                    .setMultipartParameter("device_model", deviceModel)
                    .setMultipartParameter("phone_number", phoneNumber)
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("type_user", typeUser)
                    .setMultipartParameter("type", typeMenu)
                    .setMultipartParameter("model_id", idCar)
                    .asString().setCallback { e, result ->
                        isLog(HttpRequestCode.GETCAMPAIGN, "->>$result")
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            val gPrivil: CMGetCampaign = GsonBuilder().serializeNulls().create().fromJson(result, CMGetCampaign::class.java)
                            if (gPrivil.result == CONFIGS.Success) {
                                if (this.isIDCar == gPrivil.data[0].model_id) {
                                    this.getPrivilege = gPrivil.data
                                    getSupCampaign(idCar, typeMenu)
                                }
                            } else {
                                v!!.pbLoading.visibility = View.GONE
                                showDialogAlert(activity, gPrivil.message)
                            }
                        } else {
                            // An empty body with no error repeats the call. An error or a non-JSON
                            // body hides the progress bar and shows the retry alert.
                            if (!isTextNoEmpty(result) && e == null) {
                                getCampaign(idCar, typeMenu)
                            } else {
                                v!!.pbLoading.visibility = View.GONE
                                showDialogAlert(activity, getString(R.string.alert_connect_retry))
                            }
                        }
                    }
        } catch (e : Exception) {}
    }

    // Second step after getCampaign, using the same parameters. It hides pbLoading when the reply
    // arrives. If getPrivilege still belongs to the selected model, a Success reply shows the grid
    // with the first supplementary campaign, and a Warnning reply with code "200" shows the grid
    // with no supplementary campaign. If the selection has moved to another real model, pbLoading
    // is shown again because that model's calls are still running.
    private fun getSupCampaign(idCar: String, typeMenu: String) {
        Ion.with(activity)
                .load(API.URL + HttpRequestCode.GETSUPCAMPAIGN)
                .setTimeout(CONFIGS.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("type_user", typeUser)
                .setMultipartParameter("type", typeMenu)
                .setMultipartParameter("model_id", idCar)
                .asString().setCallback { e, result ->
                    isLog(HttpRequestCode.GETSUPCAMPAIGN, "->>$result")
                    v!!.pbLoading.visibility = View.GONE
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gSupPrivil: CMGetSupCampaign = GsonBuilder().serializeNulls().create().fromJson(result, CMGetSupCampaign::class.java)
                        if (gSupPrivil.result == CONFIGS.Success) {
                            if (this.isIDCar == this.getPrivilege!![0].model_id) {
                                this.getSupPrivilege = gSupPrivil.data
                                setViewPrivilege(true)
                            } else {
                                if (this.isIDCar != "0") v!!.pbLoading.visibility = View.VISIBLE
                            }
                        } else {
                            if (gSupPrivil.result == CONFIGS.Warnning && gSupPrivil.code == "200") {
                                if (this.isIDCar == this.getPrivilege!![0].model_id) {
                                    setViewPrivilege(false)
                                } else {
                                    if (this.isIDCar != "0") v!!.pbLoading.visibility = View.VISIBLE
                                }
                            } else {
                                showDialogAlert(activity, gSupPrivil.message)
                            }
                        }
                    } else {
                        if (!isTextNoEmpty(result) && e == null) {
                            getSupCampaign(idCar, typeMenu)
                        } else {
                            showDialogAlert(activity, getString(R.string.alert_connect_retry))
                        }
                    }
                }
    }

    // Binds getPrivilege to a new OfferAdapter that reports taps back to onClickBanner, fades the
    // grid in, and fills or clears the supplementary text. The description is HTML: API 24 and
    // later use the compact mode flag, and older versions use the single-argument fromHtml.
    private fun setViewPrivilege(isShowSupCamp: Boolean) {
        adapter = OfferAdapter(activity!!, this.getPrivilege!!)
        adapter!!.setOnBannerClick(this)
        v!!.gvListOffer.adapter = adapter

        animFadeIn(v!!.gvListOffer, 0)

        if (isShowSupCamp) {
            v!!.tvTextBottomTT.visibility = View.VISIBLE
            isSupCampID = getSupPrivilege!![0].sup_campaign_id
            if (Build.VERSION.SDK_INT >= 24) {
                v!!.tvMaintenance.text = Html.fromHtml(getSupPrivilege!![0].sup_campaign_description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                v!!.tvMaintenance.text = Html.fromHtml(getSupPrivilege!![0].sup_campaign_description)
            }
        } else {
            v!!.tvTextBottomTT.visibility = View.GONE
            v!!.tvMaintenance.text = ""
            isSupCampID = ""
        }
    }

    // Starts a 300 ms fade from the grid's current alpha, which setView set to 0, up to 1 after
    // delay milliseconds. With a delay of 0 it still runs on a later pass of the main loop.
    private fun animFadeIn(gridView: GridView, delay: Long) {
        android.os.Handler().postDelayed({ gridView.animate().alpha(1f).setDuration(300) }, delay)
    }

    // Asks in a dialog that cannot be cancelled whether to leave the transaction. The confirm
    // button pops one back stack entry if there is one, and the other button only closes the
    // dialog.
    private fun showCancelTransaction() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val txtMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnYes = dialog.findViewById(R.id.btn_submit) as Button
        val btnNo = dialog.findViewById(R.id.btn_cancle) as Button


        txtMessage.text = getString(R.string.exit_transection)
        btnYes.text = "ใช่"
        btnNo.text = "ไม่ใช่"
        btnYes.setOnClickListener {
            dialog.dismiss()
            if (activity!!.supportFragmentManager.backStackEntryCount > 0) {
                activity!!.supportFragmentManager.popBackStack()
            }
        }

        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {

        /**
         * Builds the fragment with the "fromHome" flag that onAttach and setView read; true gives
         * the home entry layout.
         */
        @JvmStatic
        fun newInstance(isMyBoolean: Boolean): SpecialOfferFragment {
            val fragment = SpecialOfferFragment()
            val args = Bundle()
            args.putBoolean("fromHome", isMyBoolean)
            fragment.arguments = args
            return fragment
        }
    }

    // Sends the same request as getModelCarAPI, but to API.URLCo. A successful reply always
    // replaces getModels and rebuilds the picker, whatever isGetAll is. An empty body calls
    // getModelCarAPI, even when e is set, and that call comes straight back here while
    // isTypeCoBranding is true, so the request repeats. A non-empty body that is not JSON shows
    // the alert and is reported through sentErrorToSlack.
    private fun getModelCarCoBrandingAPI(isGetAll: Boolean, idCar: String?) {
        try {
            loadDialog.show()
            Ion.with(activity)
                    .load(API.URLCo + HttpRequestCode.GETMODEL)
                    .setTimeout(CONFIGS.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("user_id", userId)
                    .setMultipartParameter("user_number", userNumber)
                    .setMultipartParameter("token_access", tokenAccess)
                    .setMultipartParameter("device_number", deviceNumber)
                    .setMultipartParameter("device_model", deviceModel)
                    .setMultipartParameter("phone_number", phoneNumber)
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("type", isTypeMenu)
                    .setMultipartParameter("type_user", typeUser)
                    .setMultipartParameter("model_id", idCar)
                    .asString()
                    .setCallback { e, result ->
                        isLog(HttpRequestCode.GETMODEL, "->>$result")
                        loadDialog.dismiss()
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            val gModel: GetModelCM = GsonBuilder().serializeNulls().create().fromJson(result, GetModelCM::class.java)
                            if (gModel.result == CONFIGS.Success) {
                                this@SpecialOfferFragment.getModels = gModel.data
                                setPickerCarModel()

                            } else {
                                showDialogAlert(activity, gModel.message)
                            }
                        } else {
                            if (!isTextNoEmpty(result)) {
                                getModelCarAPI(isGetAll, idCar)
                            } else {
                                showDialogAlert(activity, getString(R.string.alert_connect_retry))
                                sentErrorToSlack(HttpRequestCode.GETMODEL, result)
                            }
                        }
                    }
        } catch (e: Exception) {
        }
    }
}
