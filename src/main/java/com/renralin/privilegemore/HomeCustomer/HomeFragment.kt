/*
 * Drives the customer home screen. It shows either a vertical, endlessly looping card picker of
 * menu types or, when the stored KOL flag is set, a block of KOL menu buttons with a rated-event
 * list. setView reads the menu data from BaseActivity, builds two parallel lists of labels and ID
 * codes, and hands them to PagerAdapter. Picker scrolls and card taps lead to setPickerByPosition,
 * which fills the description, note and line colour for the chosen ID. The start and card buttons
 * then call nextSelectMenu, which saves the choice into the shared transaction preferences and
 * swaps in the next fragment; for "NT" it first checks a friend code with the server. onResume and
 * onPause pair the registration of a local broadcast receiver that refreshes the notification dot.
 */
package com.renralin.privilegemore.HomeCustomer

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.Noti.NotiActivity
import com.renralin.privilegemore.HomeCustomer.adapter.PagerAdapter
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventActivity
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventDetailActivity
import com.renralin.privilegemore.HomeKOL.MenuFGF.KolFgfActivity
import com.renralin.privilegemore.HomeKOL.MenuMedia.KolMediaActivity
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardActivity
import com.renralin.privilegemore.HomeKOL._Adapter.KolRatingListAdapter
import com.renralin.privilegemore.HomeKOL._Model.CMKolEvent
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.MenuDetail.Model.CMGetFriendCode
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenu
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

/**
 * Takes three listener roles so the fragment itself receives view clicks, card taps from
 * PagerAdapter (onType) and picker position changes (onCurrentItemChanged).
 */
class HomeFragment : Fragment(), View.OnClickListener, PagerAdapter.OnTypeClickListener,
    DiscreteScrollView.OnItemChangedListener<PagerAdapter.ViewHolder> {

    private var menu: ImageView? = null
    private var title: TextView? = null
    private var notiBer: ImageView? = null
    private var notiDot: TextView? = null
    /**
     * Menu data loaded in setView. Every later lookup (flags, descriptions, setSharePreTransact)
     * reads its data list, so it must be set before any picker or button callback runs.
     */
    private var menuCM: GetPrivilegeMenuCM? = null
    /**
     * Set in setView when an entry named "TM", "TC" or "MC" exists in menuCM; these decide which
     * of those codes enter the picker lists.
     */
    private var isShowMenuTM = false
    private var isShowMenuTC = false
    private var isShowMenuMC = false

    /**
     * Label of the currently selected card; onType compares against it to ignore a tap on the card
     * already chosen.
     */
    private var positionType: String? = null
    /**
     * Index into listMenuID of the selected card. It is null until the first picker change or card
     * tap, and nextSelectMenu dereferences it with !!.
     */
    private var isMenuPosition: Int? = null
    private var tvPriviDesc1: TextView? = null
    private var tvPriviDesc2: TextView? = null
    private var tvPriviNote: TextView? = null
    private var btnHomeStart: Button? = null
    private var btnCardView: CardView? = null
    private var btnCardView1: LinearLayout? = null
    private var ivLineColor: ImageView? = null
    private var clHand: ConstraintLayout? = null
    private var tvHeadNote: TextView? = null
    private var itemPicker: DiscreteScrollView? = null
    private var blockPicker: LinearLayout? = null
    private var tvSelectPrivilege: TextView? = null
    private var blockKol: LinearLayout? = null
    private var blockHeaderBg: ConstraintLayout? = null
    private var blockMenuKOL: LinearLayout? = null
    private var blockMenuRewardEvent: LinearLayout? = null
    /**
     * list and listMenuID are parallel: the label at index n belongs to the ID code at index n,
     * and setPickerByPosition and nextSelectMenu look up codes by that shared index.
     */
    private var list: MutableList<String>? = null
    private var listMenuID: MutableList<String>? = null
    /**
     * Filled in onAttach from the "isType" argument that newInstance stores.
     */
    private var isTypeFromPrivilege = ""

    /**
     * Action codes read in changeViewKOL: 1 and 2 show the block (2 makes its buttons show an
     * alert instead of opening a screen), 0 hides it; -1 stays until KOL mode is read.
     */
    private var isActionFgfMedia = -1
    private var isActionRewardEvent = -1
    /**
     * Alert text shown by the KOL buttons when their action code is 2.
     */
    private var isMenuAlertKol = ""
    private var btnKolMenuFGF: Button? = null
    private var btnKolMenuMedia: Button? = null
    private var btnKolMenuReward: Button? = null
    private var btnKolMenuEvent: Button? = null

    /**
     * Whether the KOL layout is active; read from sharePreCustomer in setView and again in each
     * onResume.
     */
    private var isShowKOL = false
    private var ivBgBottom: ImageView? = null
    private var rvRating: RecyclerView? = null

    companion object {
        @JvmStatic
        fun newInstance(typ: String): HomeFragment = HomeFragment().apply {
            arguments = Bundle().apply {
                putString("isType", typ)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        // Clears any transaction values left from an earlier selection each time the view is
        // built; setSharePreTransact refills them when the user picks a menu.
        BaseActivity.sharePreTransact.edit().clear().apply()
        // Views must be bound before setView, which dereferences them with !!.
        bindView(view)
        setView(view)
        return view
    }

    private fun bindView(view: View) {
        menu = view.findViewById(R.id.menu)
        title = view.findViewById(R.id.title)
        notiBer = view.findViewById(R.id.noti_ber)
        notiDot = view.findViewById(R.id.noti_dot)
        tvPriviDesc1 = view.findViewById(R.id.tvPrivilegeDesc1)
        tvPriviDesc2 = view.findViewById(R.id.tvPrivilegeDesc2)
        tvPriviNote = view.findViewById(R.id.tvPrivilegeNote)
        btnHomeStart = view.findViewById(R.id.btnHomeStart)
        btnCardView = view.findViewById(com.renralin.toyota.privilegemore.R.id.btnCardView)
        btnCardView1 = view.findViewById(R.id.btnCardView1)
        ivLineColor = view.findViewById(R.id.ivLineColor)
        clHand = view.findViewById(R.id.constraintLayout31)
        tvHeadNote = view.findViewById(R.id.tvHeadNote)
        itemPicker = view.findViewById(R.id.picker)
        blockPicker = view.findViewById(R.id.blockPicker)
        blockKol = view.findViewById(R.id.blockKOL)
        tvSelectPrivilege = view.findViewById(R.id.tvHintSelectPrivilege)
        blockHeaderBg = view.findViewById(R.id.blockHeaderBg)
        blockMenuKOL = view.findViewById(R.id.blockMenuKOL)
        blockMenuRewardEvent = view.findViewById(R.id.blockMenuRewardEvent)
        btnKolMenuFGF = view.findViewById(R.id.btnKolMenuFGF)
        btnKolMenuMedia = view.findViewById(R.id.btnKolMenuMedia)
        btnKolMenuReward = view.findViewById(R.id.btnKolMenuReward)
        btnKolMenuEvent = view.findViewById(R.id.btnKolMenuEvent)
        ivBgBottom = view.findViewById(R.id.ivBgBottom)
        rvRating = view.findViewById(R.id.rvRating)
    }

    private fun setView(view: View) {
        // The KOL flag decides, through changeViewKOL, whether the picker or the KOL block is
        // shown.
        isShowKOL = BaseActivity.sharePreCustomer.getBoolean(Configs.ISHomeSelectKOL, false)

        changeViewKOL(isShowKOL)

        menuCM = BaseActivity.dataMenuCM(activity!!)
        val sizeMenu = menuCM!!.data.size
        // Scans the menu entries once so that only types present in the data get a card.
        for (i in 0 until sizeMenu) {
            when (menuCM!!.data[i].name) {
                "TM" -> {
                    isShowMenuTM = true
                }
                "TC" -> {
                    isShowMenuTC = true
                }
                "MC" -> {
                    isShowMenuMC = true
                }
            }
        }

        list = ArrayList()
        listMenuID = ArrayList()

        // With the system flag on, three fixed entries surround the optional ones. For example,
        // with only TM and MC present, listMenuID becomes [TT, NT, TM, MC, OT] and list holds the
        // matching labels. With the flag off, only the present TM, TC and MC entries are added, so
        // the lists can end up empty.
        if (BaseActivity.sharePreSystem.getBoolean("isShowMenuCustomer", false)) {
            list!!.add(getString(R.string.tv_yes_toyota))
            listMenuID!!.add("TT")

            list!!.add(getString(R.string.tv_not_toyota))
            listMenuID!!.add("NT")

            if (isShowMenuTM) {
                list!!.add("TM")
                listMenuID!!.add("TM")
            }

            if (isShowMenuTC) {
                list!!.add("TC")
                listMenuID!!.add("TC")
            }

            if (isShowMenuMC) {
                list!!.add("MC")
                listMenuID!!.add("MC")
            }
            list!!.add(getString(R.string.tv_no_toyota))
            listMenuID!!.add("OT")
        } else {
            if (isShowMenuTM) {
                list!!.add("TM")
                listMenuID!!.add("TM")
            }

            if (isShowMenuTC) {
                list!!.add("TC")
                listMenuID!!.add("TC")
            }

            if (isShowMenuMC) {
                list!!.add("MC")
                listMenuID!!.add("MC")
            }
        }

        // The start button and both card views route to onClick and end in nextSelectMenu.
        btnHomeStart!!.setOnClickListener(this)
        btnCardView!!.setOnClickListener(this)
        btnCardView1!!.setOnClickListener(this)

        menu!!.setOnClickListener(this)
        notiBer!!.setOnClickListener(this)
        notiDot!!.setOnClickListener(this)
        clHand!!.setOnClickListener(this)

        // Picker height is half the screen plus 150 px; on a 1920 px tall screen that is 960 + 150
        // = 1110 px. The full height is also passed to PagerAdapter.
        val heightPixels = activity!!.resources.displayMetrics.heightPixels
        val forParam = heightPixels / 2 + 150
        val layoutParams = itemPicker!!.layoutParams
        layoutParams.height = forParam
        itemPicker!!.layoutParams = layoutParams

        val pagerAdapter = PagerAdapter(activity!!, list!!, listMenuID!!, heightPixels)
        pagerAdapter.setOnTypeClick(this)
        itemPicker!!.orientation = DSVOrientation.VERTICAL
        // The wrapper makes the list loop endlessly, so positions seen by listeners are positions
        // in the wrapper, not indexes into list. onCurrentItemChanged therefore reads the real
        // index from the holder's tvIndex text.
        itemPicker!!.adapter = InfiniteScrollAdapter.wrap(pagerAdapter)
        // Cards away from the centre shrink down to 70% of their size.
        itemPicker!!.setItemTransformer(ScaleTransformer.Builder().setMinScale(0.7f).build())
        itemPicker!!.addOnItemChangedListener(this)

        // The heading stays hidden until a card is first selected.
        tvHeadNote!!.visibility = View.GONE
    }

    /**
     * Compares the clicked view with the bound fields to pick an action; the notification views
     * open NotiActivity and close the host activity.
     */
    override fun onClick(v: View) {
        when {
            v == menu -> activity!!.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            v === notiBer || v === notiDot -> openActivityFinish(NotiActivity::class.java)
            v === btnHomeStart || v === btnCardView || v === btnCardView1 -> nextSelectMenu()
            v === clHand -> {
                setAnimatorHand()
            }
        }
    }

    /**
     * Switches the header between the two layouts: KOL mode gives the header weight 3 and shows
     * the KOL block, otherwise weight 2 with the picker and its hint. It runs only from setView,
     * so a flag change picked up in onResume does not change the layout until the view is rebuilt.
     */
    private fun changeViewKOL(isShowKOL: Boolean) {
        if (isShowKOL) {
            isMenuAlertKol = BaseActivity.sharePreSystem.getString(Configs.MENU_SALES_ALERT_KOL, "")!!
            isActionFgfMedia = BaseActivity.sharePreSystem.getInt(Configs.MENU_KOL_ACTION_FGF_MEDIA, 1)
            isActionRewardEvent = BaseActivity.sharePreSystem.getInt(Configs.MENU_KOL_ACTION_REWARD_EVENT, 1)

            val param = blockHeaderBg!!.layoutParams as LinearLayout.LayoutParams
            param.weight = 3f
            blockHeaderBg!!.layoutParams = param

            tvSelectPrivilege!!.visibility = View.GONE
            blockPicker!!.visibility = View.GONE
            blockKol!!.visibility = View.VISIBLE

            // Action codes other than 0, 1 and 2 leave the block's visibility as set in the
            // layout.
            when (isActionFgfMedia) {
                1 -> {
                    blockMenuKOL!!.visibility = View.VISIBLE // ENABLE
                }
                2 -> {
                    blockMenuKOL!!.visibility = View.VISIBLE // DISPLAY 
                }
                0 -> {
                    blockMenuKOL!!.visibility = View.GONE // HIDE 
                }
            }

            when (isActionRewardEvent) {
                1 -> {
                    blockMenuRewardEvent!!.visibility = View.VISIBLE // ENABLE
                }
                2 -> {
                    blockMenuRewardEvent!!.visibility = View.VISIBLE // DISPLAY 
                }
                0 -> {
                    blockMenuRewardEvent!!.visibility = View.GONE // HIDE 
                }
            }

            // Button listeners are attached only in KOL mode.
            setClickKOL()
        } else {
            val param = blockHeaderBg!!.layoutParams as LinearLayout.LayoutParams
            param.weight = 2f
            blockHeaderBg!!.layoutParams = param

            tvSelectPrivilege!!.visibility = View.VISIBLE
            blockPicker!!.visibility = View.VISIBLE
            blockKol!!.visibility = View.GONE
        }
    }

    /**
     * FGF and Media share isActionFgfMedia, while Reward and Event share isActionRewardEvent. Each
     * button checks its code at tap time, using the values changeViewKOL read.
     */
    private fun setClickKOL() {
        btnKolMenuFGF!!.setOnClickListener {
            if (isActionFgfMedia == 2) {
                // DISPLAY 
                BaseActivity.showDialogAlert(activity, isMenuAlertKol)
            } else {
                // ENABLE
                BaseActivity.openActivityWithBundle(activity, KolFgfActivity::class.java, Bundle())
            }
        }

        btnKolMenuMedia!!.setOnClickListener {
            if (isActionFgfMedia == 2) {
                // DISPLAY 
                BaseActivity.showDialogAlert(activity, isMenuAlertKol)
            } else {
                // ENABLE
                BaseActivity.openActivityWithBundle(activity, KolMediaActivity::class.java, Bundle())
            }
        }

        btnKolMenuReward!!.setOnClickListener {
            if (isActionRewardEvent == 2) {
                // DISPLAY 
                BaseActivity.showDialogAlert(activity, isMenuAlertKol)
            } else {
                // ENABLE
                BaseActivity.openActivityWithBundle(activity, KolRewardActivity::class.java, Bundle())
            }
        }

        btnKolMenuEvent!!.setOnClickListener {
            if (isActionRewardEvent == 2) {
                // DISPLAY 
                BaseActivity.showDialogAlert(activity, isMenuAlertKol)
            } else {
                // ENABLE
                BaseActivity.openActivityWithBundle(activity, KolEventActivity::class.java, Bundle())
            }
        }
    }

    /**
     * Finishing the host activity after starting the new one means back navigation from the opened
     * screen does not return here; the transition slides the new screen in from the right.
     */
    private fun openActivityFinish(cls: Class<*>) {
        startActivity(Intent(activity!!, cls))
        activity!!.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        activity!!.finish()
    }

    /**
     * Moves the hand view down 200 px and back. One pass lasts 1 s, and repeatCount 7 gives 8
     * passes of alternating direction, so it bounces for 8 s and ends at 0 because the last pass
     * runs in reverse.
     */
    private fun setAnimatorHand() {
        val animator = ValueAnimator.ofFloat(0f, 200f)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            clHand?.translationY = value
        }
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = 7
        animator.duration = 1000
        animator.start()
    }

    /**
     * Called when the picker settles on a card. It vibrates and bounces, stores the card label and
     * its real index from tvIndex, then fills the details for that index.
     */
    override fun onCurrentItemChanged(viewHolder: PagerAdapter.ViewHolder?, adapterPosition: Int) {
        setPickerAlert()
        positionType = viewHolder!!.title.text.toString()
        isMenuPosition = viewHolder.tvIndex.text.toString().toInt()
        tvHeadNote!!.visibility = View.VISIBLE
        setPickerByPosition(isMenuPosition!!)
    }

    /**
     * Card tap from PagerAdapter: typ is the label, position the index into listMenuID, and
     * positionHolder the wrapper position to scroll to. Feedback always plays, but the rest is
     * skipped when the tapped label equals the current one.
     */
    override fun onType(typ: String, position: Int, positionHolder: Int) {
        setPickerAlert()
        if (positionType != typ) {
            itemPicker!!.scrollToPosition(positionHolder)
            positionType = typ
            isMenuPosition = position
            tvHeadNote!!.visibility = View.VISIBLE
            setPickerByPosition(position)
        }
    }

    /**
     * First copies desc1 and note from the menu entry whose name equals the ID at position; when
     * no entry matches, the two texts keep what they showed before.
     */
    private fun setPickerByPosition(position: Int) {
        for (i in 0 until menuCM!!.data.size) {
            if (menuCM!!.data[i].name == listMenuID?.get(position)) {
                tvPriviDesc2?.text = menuCM!!.data[i].desc1
                tvPriviNote?.text = menuCM!!.data[i].note
            }
        }

        // Each ID gets its own line colour; only "TT" shows the friend header block, and every
        // other listed ID hides it.
        when (listMenuID?.get(position)) {
            "TM" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.bgPink2))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.GONE
            }
            "TC" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.txtGray2))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.GONE
            }
            "TT" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorOrange))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.VISIBLE
            }
            "NT" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorM))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.GONE
            }
            "MC" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.bgGold))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.GONE
            }
            "OT" -> {
                ivLineColor!!.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorGreen))
                view!!.findViewById<LinearLayout>(R.id.tvHeadFriend).visibility = View.GONE
            }
        }

        // The note row is hidden when its text is empty, so an entry without a note leaves no
        // blank gap.
        if (BaseCustomer.isTextEmpty(tvPriviNote!!.text.toString())) {
            tvPriviNote?.visibility = View.GONE
        } else {
            tvPriviNote?.visibility = View.VISIBLE
        }
    }

    /**
     * Requires a selection: the index from the last picker change or card tap picks the ID code.
     * Every branch except "NT" saves the choice with setSharePreTransact, marks the first tab
     * through HomeActivity, and replaces frame_content with the next fragment, adding the change
     * to the back stack so back returns here.
     */
    private fun nextSelectMenu() {
        val posType = listMenuID!![isMenuPosition!!]

        // Matches the ID code ignoring case. OT, TM, TC and MC all save from menu entry 0 and open
        // SpecialOfferFragment tagged "isShowExitTrans"; TT saves from entry 1 and opens
        // SelectPrivilegeFragment without a tag.
        if (posType.equals("OT", true)) {
            setSharePreTransact(0, posType)

            (activity as HomeActivity).setTabMenuColor(0)
            activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, SpecialOfferFragment(), "isShowExitTrans")
                .commit()

        } else if (posType.equals("TT", true)) {
            setSharePreTransact(1, posType)

            (activity as HomeActivity).setTabMenuColor(0)
            activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, SelectPrivilegeFragment())
                .commit()

        } else if (posType.equals("NT", true)) {

            // NT saves nothing here; checkFriendCode does so only after the server accepts the
            // code.
            showDialogFriendCode()

        } else if (posType.equals("TM", true)) {
            setSharePreTransact(0, posType)

            (activity as HomeActivity).setTabMenuColor(0)
            activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, SpecialOfferFragment(), "isShowExitTrans")
                .commit()

        } else if (posType.equals("TC", true)) {
            setSharePreTransact(0, posType)

            (activity as HomeActivity).setTabMenuColor(0)
            activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, SpecialOfferFragment(), "isShowExitTrans")
                .commit()

        } else if (posType.equals("MC", true)) {
            setSharePreTransact(0, posType)

            (activity as HomeActivity).setTabMenuColor(0)
            activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, SpecialOfferFragment(), "isShowExitTrans")
                .commit()

        }
    }

    /**
     * Feedback for each selection: a 100 ms vibration, using VibrationEffect on API 26 and later
     * and the older call below that, then a 500 ms bounce on btnCardView. Any exception from the
     * vibration is swallowed so the bounce still plays.
     */
    private fun setPickerAlert() {
        try {
            val vibrator = (activity as Activity).getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(100)
            }
        } catch (e: Exception) {
        }

        YoYo.with(Techniques.Bounce).duration(500).playOn(btnCardView)
    }

    /**
     * Rewrites the transaction preferences from scratch: it clears them, tags the flow as
     * "Customer" with the chosen ID code, then copies desc1, desc2, note, price and note_fgf from
     * menuCM.data at index i. Callers pass 0, 1 or 2, so menuCM.data must hold at least i + 1
     * entries.
     */
    private fun setSharePreTransact(i: Int, isTypeMenu: String) {
        BaseActivity.sharePreTransact.edit().clear().apply()

        BaseActivity.sharePreTransact.edit().putString(Configs.APP_TYPE, "Customer").apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.DETAIL_TYPE, isTypeMenu).apply()

        BaseActivity.sharePreTransact.edit().putString("getDesc1", menuCM!!.data[i].desc1)
            .putString("getDesc2", menuCM!!.data[i].desc2)
            .putString("getNote", menuCM!!.data[i].note)
            .putString("getPrice", menuCM!!.data[i].price)
            .putString("getNoteFGF", menuCM!!.data[i].note_fgf).apply()
    }

    /**
     * Kept as a field so both the submit handler and the server callback in checkFriendCode can
     * set its error text.
     */
    private var edtFriendCodeDialog: EditText? = null
    /**
     * Builds a dialog with no title, a transparent background and a light 0.2 dim.
     */
    private fun showDialogFriendCode() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_friend_code)
        dialog.window!!.setDimAmount(0.2f)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        edtFriendCodeDialog = dialog.findViewById(R.id.edt_friend_code)
        // Typed letters are turned to upper case as they are entered.
        edtFriendCodeDialog!!.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        val btnSubmitDialog = dialog.findViewById<Button>(R.id.btn_submit)
        val btnSkipDialog = dialog.findViewById<Button>(R.id.btn_skip)
        val btnCloseDialog = dialog.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close)

        // Only the submit and close controls stay usable.
        btnSkipDialog.visibility = View.GONE // HIDE

        btnSubmitDialog.setOnClickListener {
            // Submit does nothing without a connection. With one, an empty field gets an error and
            // a filled field starts the server check.
            if (BaseActivity.isInternetAvailable()) {
                if (BaseActivity.isTextNoEmpty(edtFriendCodeDialog!!.text.toString())) {
                    checkFriendCode(dialog, edtFriendCodeDialog!!.text.toString())
                } else {
                    edtFriendCodeDialog!!.error = getString(R.string.edt_noinput_friendc)
                }
            }
        }

        btnCloseDialog.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Posts the code as multipart form data with the user's stored credentials and device details;
     * type_user is fixed to "c".
     */
    private fun checkFriendCode(dialog: Dialog, strFriendCode: String) {
        Ion.with(this)
            .load(API.URL + HttpRequestCode.GETFRIENDCODE)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("type_user", "c")
            .setMultipartParameter("friend_code", strFriendCode)
            .asString()
            .setCallback(object : FutureCallback<String> {
                // Runs when the request ends. The body is logged, then parsed only if it is
                // non-empty JSON.
                override fun onCompleted(e: Exception?, json: String?) {
                    BaseActivity.isLog(HttpRequestCode.GETFRIENDCODE, "->>" + json)
                    if (BaseActivity.isTextNoEmpty(json) && BaseActivity.isJsonType(json)) {
                        val cmDataFriend = GsonBuilder().serializeNulls().create().fromJson(json, CMGetFriendCode::class.java)

                        // On success the dialog closes, the transaction is saved from menu entry 2
                        // under "NT", and the raw response and the code are added;
                        // SpecialOfferFragment then replaces this one on the back stack. Any other
                        // result shows the server message on the input field.
                        if (cmDataFriend.result == Configs.Success) {
                            dialog.dismiss()
                            setSharePreTransact(2, "NT")
                            BaseActivity.sharePreTransact.edit().putString("DataFriend", json).apply()
                            BaseActivity.sharePreTransact.edit().putString("trans_friend_code", strFriendCode).apply()

                            (activity as HomeActivity).setTabMenuColor(0)
                            activity!!.supportFragmentManager.beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.frame_content, SpecialOfferFragment(), "isShowExitTrans")
                                .commit()
                        } else {
                            edtFriendCodeDialog!!.error = cmDataFriend.message
                        }
                    } else {
                        // An empty or non-JSON body is treated as a connection problem, and the
                        // user is asked to retry.
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                    }
                }

            })
    }

    /**
     * Requests the user's KOL event transactions with location fixed at 0,0, rating "1" and newest
     * first; called from onResume in KOL mode only.
     */
    private fun checkKolEventRating() {
        Ion.with(this)
            .load(API.URLKol + HttpRequestCode.geteventtransaction)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .setMultipartParameter("rating", "1")
            .setMultipartParameter("order_by_date", "desc")
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, json: String?) {
                    BaseActivity.isLog(HttpRequestCode.geteventtransaction, "->>" + json)
                    if (BaseActivity.isTextNoEmpty(json) && BaseActivity.isJsonType(json)) {

                        val cmKolEvent = GsonBuilder().serializeNulls().create().fromJson(json, CMKolEvent::class.java)
                        // A success shows the rating list in place of the bottom background; any
                        // other result shows the background and hides the list.
                        if (cmKolEvent.result == Configs.Success) {
                            rvRating!!.visibility = View.VISIBLE // DISPLAY
                            ivBgBottom!!.visibility = View.GONE // HIDE

                            seListRating(cmKolEvent.data.toMutableList())

                        } else {
                            ivBgBottom!!.visibility = View.VISIBLE // DISPLAY
                            rvRating!!.visibility = View.GONE // HIDE
                        }
                    } else {
                        // An unusable body shows the retry alert and also passes the endpoint and
                        // body to BaseActivity's error report.
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                        BaseActivity.sentErrorToSlack(HttpRequestCode.geteventtransaction, json)
                    }
                }

            })
    }

    /**
     * Sets up a fresh horizontal adapter on each call, so every response replaces the whole list.
     * A card tap opens KolEventDetailActivity with "isFrom" set to "Rating" and the event's id
     * under "isID".
     */
    private fun seListRating(model: MutableList<KolEvent>) {
        rvRating!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        val adapter = KolRatingListAdapter()
        rvRating!!.adapter = adapter
        adapter.setOnClickCardListener(object : KolRatingListAdapter.OnClickCardListener {
            override fun onClickCard(model: KolEvent) {

                BaseActivity.openActivityWithBundle(activity, KolEventDetailActivity::class.java, Bundle().apply {
                    putString("isFrom", "Rating")
                    putString("isID", model.event_id)
                })

            }
        })

        adapter.setItem(model)
    }

    override fun onResume() {
        super.onResume()
        // The KOL flag is read again on every resume, so the rating list refreshes each time the
        // screen returns in KOL mode.
        isShowKOL = BaseActivity.sharePreCustomer.getBoolean(Configs.ISHomeSelectKOL, false)

        if (isShowKOL) {
            checkKolEventRating()
        }

        BaseActivity.setDotNotification("Customer", notiDot!!)

        // Registered here and removed in onPause, so the dot only updates while the fragment is in
        // the foreground.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_CUSTOMER))
    }

    /**
     * Reacts only to the customer notification action and redraws the dot from BaseActivity's
     * state.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when {
                intent?.action == Configs.NOTI_INTENT_CUSTOMER -> {
                    BaseActivity.setDotNotification("Customer", notiDot)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadCastReceiver)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Copies the "isType" argument when one is present; without it the field stays empty.
        arguments?.getString("isType")?.let { isTypeFromPrivilege = it }
    }
}
