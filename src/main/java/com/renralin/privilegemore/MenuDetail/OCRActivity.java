/*
 * Runs a seven-page capture flow in which the value of isPage picks the single visible page. Page
 * 1 captures an owner card and page 2 edits its scanned number and name. Page 3 captures a car
 * document and page 4 edits its brand and body number. Pages 5 and 6 do the same for a transferee
 * card, and page 7 captures a relation picture. Before each capture, a "pic_type" key is written
 * to sharePreTransact and the camera activity is started; onActivityResult reads that key back to
 * decide which page to fill and open next. A picture that came from the gallery is followed by an
 * extra selfie capture, except in co-branding menus. The flow ends in one of two ways: values are
 * saved to preferences and DetailPreviewActivity is opened, or, when the screen was reopened from
 * that preview, a result bundle is returned to it.
 */
package com.renralin.privilegemore.MenuDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renralin.privilegemore.BaseActivity;
import com.renralin.privilegemore.BaseCustomer;
import com.renralin.privilegemore.CameraDetector.CameraActivity;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeSales.HomeSalesActivity;
import com.renralin.privilegemore.MenuDetail.Adapter.ListIDCardOtherAdapter;
import com.renralin.privilegemore.R;
import com.renralin.privilegemore.Utils.API;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.HttpRequestCode;
import com.renralin.privilegemore.Utils.Model.Command;
import com.renralin.privilegemore.Utils.RecyclerItemClickListener;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the page state, the capture flags and the views of every page in one activity, so page
 * changes only toggle visibility and never start new screens.
 */
public class OCRActivity extends BaseActivity {

    private RelativeLayout rlTabMenuC, rlTabMenuS;
    private FrameLayout frameGuide;

    private TextView tvStepP1, tvHintP1, tvSkipP1, tvHeadTitleP1, btnOtherP1, tvStepP3, tvHintP3, tvSkipP3, tvStepP5, tvHintP5, tvSkipP5, tvHeadTitleP5, btnOtherP5;
    private TextView tvStepP7, tvHintP7, tvSkipP7;

    private ConstraintLayout blockCenter01P1, blockCenter01P5;

    private TextView tvStepP2;
    private TextView tvStepP4, tvStepP6, tvHeadTitleP6, tvHeadTitle1P6, tvHeadTitle2P6, tvSubTitleP6, tvSubTitleNameP6;

    private TextView tvHeadTitleTypeP2, tvHeadTitleP2, tvSubTitleP2, tvSubTitleNameP2;

    private LinearLayout btnTypeJuristicP1;
    private LinearLayout page1, page2, page3, page4, page5, page6, page7;
    private EditText edtFriendCode;
    private EditText edtIDCardP2, edtNameCardP2;
    private ImageView imgNotiDot;

    private EditText edtCarBrandP4, edtCarNumberP4;
    private ScrollView blockCenter02P1, blockCenter02P5;
    private EditText edtIDCardP6, edtNameCardP6;

    /**
     * Number of the page now shown, from 1 to 7; onBackPressed and the end of onActivityResult
     * branch on it, so it must be assigned before each showPage call.
     */
    private int isPage = 1;
    /**
     * Stays 0 in the normal flow; getIntentV sets it from 1 to 4 when reopened from the preview,
     * and resultDetailPreview uses it to choose which values to return.
     */
    private int isTypePic = 0;
    /**
     * isTypePrivi, isTypeMenu and isTitleHeader are loaded from sharePreTransact in onCreate and
     * then steer page order, hints, headers and validation.
     */
    private String strFriendCode = "", strFriendID = "", isTypePrivi = "", isTypeMenu = "", isTitleHeader = "";
    private String isAppType = "";
    private String isIDOldCar = "";
    private boolean isFriendCode = false;
    private boolean isSkipP1 = false, isSkipP2 = false, isSkipP5 = false;
    /**
     * True only when getIntentV jumps to a single capture page; it makes back, cancel and submit
     * finish with a result instead of moving on to the next page.
     */
    private boolean isFromDetailResult = false;
    private boolean isShowDialogFriend = false;
    /**
     * Last values read from the camera result; setClearData empties these four before each new
     * result is applied.
     */
    private String strIDCard = "", strIDName = "", strCarBrand = "", strCarBodyNumber = "";
    private String strIDCardTF = "", strIDNameTF = "";
    private boolean isBackspaceClicked = false;
    /**
     * Request codes that tell apart the camera activity, the permission prompt and the preview
     * activity in the result callbacks.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_DETAIL = 100;
    private boolean isShowTransfer = false;
    private boolean isGetFriend = false;
    /**
     * The initializer is always overwritten in onCreate, where the preference default is false.
     */
    private boolean isFromTabCustomer = true;
    private boolean isFromVerifyResult = false;
    /**
     * When set, chooses the co-branding layout blocks, skips the card-type chooser and the gallery
     * selfie steps, and sends the card check to API.URLCo.
     */
    private boolean isTypeCoBranding = false;

    /**
     * Each flag records the camera result extra "isFromGallery" for one picture kind; a true value
     * makes the matching check method request a selfie capture before continuing.
     */
    private boolean isGlIDCard = false, isGlBookCar = false, isGlIDCardTF = false, isGlRelationTF = false;
    /**
     * Loading dialog shown while the card-number check runs and dismissed at the start of its
     * callback, whatever the outcome.
     */
    private Dialog showLoading;


    /**
     * Preferences are read before bindView because bindView chooses texts and blocks from them,
     * and getIntentV runs last because it calls showPage and hides step views that bindView has
     * just found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        showLoading = LoadingDialogWithCancle(this);

        // The app type picks both the visible tab bar and the preference store that supplies
        // credentials for the card check.
        isAppType = sharePreTransact.getString(Configs.APP_TYPE, "");
        isTypeMenu = sharePreTransact.getString(Configs.DETAIL_TYPE, "");
        isTitleHeader = sharePreTransact.getString("trans_title_header", "");
        isTypePrivi = sharePreTransact.getString(Configs.IS_TYPE_TT, "");
        isFromTabCustomer = sharePreTransact.getBoolean("trans_is_from_home", false);

        // Only the "TT" menu uses these modes: transfer enables pages 5 to 7, and friend mode
        // narrows the card choices and hides the juristic option.
        if (isTypePrivi.equalsIgnoreCase("privi_transfer") && isTypeMenu.equalsIgnoreCase("TT")) {
            isShowTransfer = true;

        } else if (isTypePrivi.equalsIgnoreCase("privi_friend") && isTypeMenu.equalsIgnoreCase("TT")) {
            isGetFriend = true;
        }

        if (isTypeCoBranding(isTypeMenu)) isTypeCoBranding = true;

        bindView();
        getIntentV();
    }

    /**
     * Uses the page-1 guide overlay; when the BaseCustomer helper returns true for this guide key,
     * the status bar is tinted to the overlay colour.
     */
    private void setGuideLinesP1() {
        frameGuide = findViewById(R.id.frame_guide_ocr_p1);
        if (BaseCustomer.setShowGuideLinesStatus(frameGuide, Configs.GUIDE_CHECK_04)) {
            BaseCustomer.setStatusBarColor(getResources().getColor(R.color.guide_bar_red), getWindow());
        }
    }

    /**
     * Hides whatever overlay frameGuide points to at the moment and restores the normal red status
     * bar.
     */
    public void onClickGuideCloseP1(View view) {
        frameGuide.setVisibility(View.GONE);
        BaseCustomer.setStatusBarColor(getResources().getColor(R.color.red), getWindow());
    }

    /**
     * Reassigns the shared frameGuide field to the page-2 overlay, so the close handlers always
     * hide the overlay set most recently; showPage calls this for both pages 2 and 4.
     */
    private void setGuideLinesP2() {
        frameGuide = findViewById(R.id.frame_guide_ocr_p2);
        if (BaseCustomer.setShowGuideLinesStatus(frameGuide, Configs.GUIDE_CHECK_05)) {
            BaseCustomer.setStatusBarColor(getResources().getColor(R.color.guide_bar_red), getWindow());
        }
    }

    public void onClickGuideCloseP2(View view) {
        frameGuide.setVisibility(View.GONE);
        BaseCustomer.setStatusBarColor(getResources().getColor(R.color.red), getWindow());
    }

    /**
     * Finds the views of all seven pages and applies the settings that depend on menu type and
     * mode; it needs the fields that onCreate fills first.
     */
    private void bindView() {
        rlTabMenuC = findViewById(R.id.rl_tab_menu_customer);
        rlTabMenuS = findViewById(R.id.rl_tab_menu_sales);
        // For any other app type, neither tab bar has its visibility changed here.
        if (isAppType.equals("Customer")) {
            rlTabMenuC.setVisibility(View.VISIBLE);
            rlTabMenuS.setVisibility(View.GONE);
        } else if (isAppType.equals("Sales")) {
            rlTabMenuC.setVisibility(View.GONE);
            rlTabMenuS.setVisibility(View.VISIBLE);
        }

        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        page3 = findViewById(R.id.page3);
        page4 = findViewById(R.id.page4);
        page5 = findViewById(R.id.page5);
        page6 = findViewById(R.id.page6);
        page7 = findViewById(R.id.page7);

        tvStepP1 = findViewById(R.id.tvStepP1);
        tvSkipP1 = findViewById(R.id.tvSkipP1);
        tvHintP1 = findViewById(R.id.tv_hint_privilege_p1);
        blockCenter01P1 = findViewById(R.id.blockCenter01P1);
        blockCenter02P1 = findViewById(R.id.blockCenter02P1);
        btnOtherP1 = findViewById(R.id.btnOtherP1);
        tvHeadTitleP1 = findViewById(R.id.tvHeadTitleP1);
        btnTypeJuristicP1 = findViewById(R.id.btnTypeJuristicP1);

        tvStepP2 = findViewById(R.id.tvStepP2);
        edtIDCardP2 = findViewById(R.id.edt_id_card);
        edtNameCardP2 = findViewById(R.id.edt_name_card);
        tvHeadTitleP2 = findViewById(R.id.tvHeadTitleP2);
        tvHeadTitleTypeP2 = findViewById(R.id.tvHeadTitleTypeP2);
        tvSubTitleP2 = findViewById(R.id.tvSubTitleP2);
        tvSubTitleNameP2 = findViewById(R.id.tvSubTitleNameP2);
        setEditTextNoSpace(edtIDCardP2);
        setEditTextNoSpace(edtNameCardP2);

        tvStepP3 = findViewById(R.id.tvStepP3);
        tvSkipP3 = findViewById(R.id.tvOCRSkipP3);
        tvHintP3 = findViewById(R.id.tv_hint_privilege_p3);

        tvStepP4 = findViewById(R.id.tvStepP4);
        edtCarBrandP4 = findViewById(R.id.edt_car_brand);
        // AllCaps turns letters typed into the brand field to upper case as they are entered.
        edtCarBrandP4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edtCarNumberP4 = findViewById(R.id.edt_vin_id);
        // setFilters replaces the whole filter array, so upper-casing and the 20-character limit
        // have to be passed together.
        edtCarNumberP4.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
        // Only the "TT" menu strips the letter O from the body number; AllCaps has already made
        // any typed o upper case, so both cases are removed.
        if (isTypeMenu.equals("TT")) {
            edtCarNumberP4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String str = editable.toString();
                    // Replacing the editable fires this watcher again, but the second pass finds
                    // no O and stops; for example "AB0O12" becomes "AB012" and the zero stays.
                    if (str.contains("O")) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str.replace("O", ""));
                        editable.replace(0, editable.length(), spannableStringBuilder);
                    }

                }
            });
        }

        tvStepP5 = findViewById(R.id.tvStepP5);
        tvSkipP5 = findViewById(R.id.tvOCRSkipP5);
        tvHintP5 = findViewById(R.id.tv_hint_privilege_p5);
        blockCenter01P5 = findViewById(R.id.blockCenter01P5);
        blockCenter02P5 = findViewById(R.id.blockCenter02P5);
        btnOtherP5 = findViewById(R.id.btnOtherP5);
        tvHeadTitleP5 = findViewById(R.id.tvHeadTitleP5);

        tvStepP6 = findViewById(R.id.tvStepP6);
        edtIDCardP6 = findViewById(R.id.edt_id_card_tf);
        edtNameCardP6 = findViewById(R.id.edt_name_card_tf);
        tvHeadTitleP6 = findViewById(R.id.tvHeadTitleP6);
        tvHeadTitle1P6 = findViewById(R.id.tvHeadTitle1P6);
        tvHeadTitle2P6 = findViewById(R.id.tvHeadTitle2P6);
        tvSubTitleP6 = findViewById(R.id.tvSubTitleP6);
        tvSubTitleNameP6 = findViewById(R.id.tvSubTitleNameP6);
        setEditTextNoSpace(edtIDCardP6);
        setEditTextNoSpace(edtNameCardP6);

        tvStepP7 = findViewById(R.id.tvStepP7);
        tvSkipP7 = findViewById(R.id.tvOCRSkipP7);
        tvHintP7 = findViewById(R.id.tv_hint_privilege_p7);

        // Pages 1 to 4 always show the transaction title; pages 5 to 7 get it only in transfer
        // mode below.
        TextView tvHeaderP1 = findViewById(R.id.tvHeaderP1);
        TextView tvHeaderP2 = findViewById(R.id.tvHeaderP2);
        TextView tvHeaderP3 = findViewById(R.id.tvHeaderP3);
        TextView tvHeaderP4 = findViewById(R.id.tvHeaderP4);

        tvHeaderP1.setText(isTitleHeader);
        tvHeaderP2.setText(isTitleHeader);
        tvHeaderP3.setText(isTitleHeader);
        tvHeaderP4.setText(isTitleHeader);


        if (isShowTransfer) {
            TextView tvHeaderP5 = findViewById(R.id.tvHeaderP5);
            TextView tvHeaderP6 = findViewById(R.id.tvHeaderP6);
            TextView tvHeaderP7 = findViewById(R.id.tvHeaderP7);
            tvHeaderP5.setText(isTitleHeader);
            tvHeaderP6.setText(isTitleHeader);
            tvHeaderP7.setText(isTitleHeader);
        }

        // Friend mode and flows started from the home tab have only two steps, so the first four
        // pages read "Step 1/2"; setHideStep hides these counters again when the screen is
        // reopened from the preview.
        if (isGetFriend || isFromTabCustomer) {
            tvStepP1.setText("Step 1/2");
            tvStepP2.setText("Step 1/2");
            tvStepP3.setText("Step 1/2");
            tvStepP4.setText("Step 1/2");
        }

        // Menu "NT" gets its own hint on every capture page; all other menus share one hint
        // string.
        if (isTypeMenu.equals("NT")) {
            tvHintP1.setText(getString(R.string.hint_privilege_toyota_nt));
            tvHintP3.setText(getString(R.string.hint_privilege_toyota_nt));
            tvHintP5.setText(getString(R.string.hint_privilege_toyota_nt));
            tvHintP7.setText(getString(R.string.hint_privilege_toyota_nt));
        } else {
            tvHintP1.setText(getString(R.string.hint_privilege_toyota_all));
            tvHintP3.setText(getString(R.string.hint_privilege_toyota_all));
            tvHintP5.setText(getString(R.string.hint_privilege_toyota_all));
            tvHintP7.setText(getString(R.string.hint_privilege_toyota_all));
        }

        // Co-branding shows the first block with the "other card" button; otherwise the second
        // block is shown and tvHintP1 is repointed to the hint inside that block.
        if (isTypeCoBranding) {
            tvHintP1 = findViewById(R.id.tv_hint_privilege_p1);
            blockCenter01P1.setVisibility(View.VISIBLE);
            blockCenter02P1.setVisibility(View.GONE);
            btnOtherP1.setVisibility(View.VISIBLE);
            tvHeadTitleP1.setText(R.string.ocr_p1_h2);

            blockCenter01P5.setVisibility(View.VISIBLE);
            blockCenter02P5.setVisibility(View.GONE);
            btnOtherP5.setVisibility(View.VISIBLE);
            tvHeadTitleP5.setText(R.string.ocr_p1_h2);
        } else {
            tvHintP1 = findViewById(R.id.tv_hint_privilege_b2_p1);
            blockCenter01P1.setVisibility(View.GONE);
            blockCenter02P1.setVisibility(View.VISIBLE);
            btnOtherP1.setVisibility(View.GONE);
            tvHeadTitleP1.setText(R.string.ocr_p1_h2_1);

            // Friend mode keeps only the standard and foreigner card paths on page 1.
            if (isGetFriend) {
                btnTypeJuristicP1.setVisibility(View.GONE);
            }

            blockCenter01P5.setVisibility(View.GONE);
            blockCenter02P5.setVisibility(View.VISIBLE);
            btnOtherP5.setVisibility(View.GONE);
            tvHeadTitleP5.setText(R.string.ocr_p1_h2_1);
        }
    }

    /**
     * With no extras the flow starts normally and the page-1 guide is checked. A "data" bundle
     * whose isFromDetailResult is true reopens one capture page: picture type 1 opens page 1, 2
     * opens page 3, 3 opens page 5 and 4 opens page 7, and that page's skip button is hidden.
     * Extras without such a bundle change neither the page nor the guide.
     */
    private void getIntentV() {
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras().getBundle("data");
            if (b != null) {
                boolean isFromDetailR = b.getBoolean("isFromDetailResult", false);
                if (isFromDetailR) {
                    // Step counters make no sense when only one picture is being redone, so all
                    // seven are hidden.
                    setHideStep();

                    boolean isFromVerifyR = b.getBoolean("isFromVerifyResult", false);
                    if (isFromVerifyR) isFromVerifyResult = true;

                    if (b.getInt("isTypePic", 0) == 1) {
                        isPage = 1;
                        showPage(isPage);
                        isFromDetailResult = true;
                        isTypePic = 1;
                        tvSkipP1.setVisibility(View.GONE);

                    } else if (b.getInt("isTypePic", 0) == 2) {
                        isPage = 3;
                        showPage(isPage);
                        isFromDetailResult = true;
                        isTypePic = 2;
                        tvSkipP3.setVisibility(View.GONE);

                    } else if (b.getInt("isTypePic", 0) == 3) {
                        isPage = 5;
                        showPage(isPage);
                        isFromDetailResult = true;
                        isTypePic = 3;
                        tvSkipP5.setVisibility(View.GONE);

                    } else if (b.getInt("isTypePic", 0) == 4) {
                        isPage = 7;
                        showPage(isPage);
                        isFromDetailResult = true;
                        isTypePic = 4;
                        tvSkipP7.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            setGuideLinesP1();
        }
    }

    /**
     * Hides the step counters of all seven pages.
     */
    private void setHideStep() {
        tvStepP1.setVisibility(View.GONE);
        tvStepP2.setVisibility(View.GONE);
        tvStepP3.setVisibility(View.GONE);
        tvStepP4.setVisibility(View.GONE);
        tvStepP5.setVisibility(View.GONE);
        tvStepP6.setVisibility(View.GONE);
        tvStepP7.setVisibility(View.GONE);
    }

    //  Page 1
    public void onClickBackP1(View view) {
        // Same choice as the hardware back key on page 1: a flow started from the home tab asks
        // before leaving, otherwise the activity simply finishes.
        if (isFromTabCustomer) {
            showCancelTabMenu(1);
        } else {
            finish();
        }
    }

    /**
     * Menu "NT" and co-branding menus have no car-document step, so skipping the card goes
     * straight to the preview; other menus continue to page 3.
     */
    public void onClickSkipP1(View view) {
        if (isTypeMenu.equals("NT") || isTypeCoBranding) {
            showDetailPreview();
        } else {
            isSkipP1 = true;
            isPage = 3;
            showPage(isPage);
        }
    }

    public void onClickCaptureP1(View view) {
        // An id_card_type of "0" marks the standard card; onActivityResult and onClickSubmitP2
        // later branch on this value.
        sharePreTransact.edit().putString("pic_type", "IDCard").apply();
        sharePreTransact.edit().putString("id_card_type", "0").apply();
        requestForCamera();
    }

    /**
     * Lets the user pick a non-standard owner card kind; the false argument selects the owner keys
     * rather than the transferee keys.
     */
    public void onClickCardOtherP1(View view) {
        showTypeCardOther(false);
    }

    public void onClickCardTypeThaiP1(View view) {
        sharePreTransact.edit().putString("pic_type", "IDCard").apply();
        sharePreTransact.edit().putString("id_card_type", "0").apply();
        requestForCamera();
    }

    public void onClickCardForeignerP1(View view) {
        // Card kind "1" is the foreigner path; setSharePrePicTypeScanOther then sets id_card_type
        // to "1" and opens the camera.
        sharePreTransact.edit().putString("card_other_type", "1").apply();
        setSharePrePicTypeScanOther(false);
    }

    public void onClickCardTypeJuristicP1(View view) {
        // Card kind "2" is the juristic path, which later requires isJuristicNumber to pass on
        // submit.
        sharePreTransact.edit().putString("card_other_type", "2").apply();
        setSharePrePicTypeScanOther(false);
    }

    //  Page 2
    public void onClickCaptureP2(View view) {
        // A retake on page 2 keeps the earlier id_card_type, so the new scan stays on the same
        // card kind.
        sharePreTransact.edit().putString("pic_type", "IDCard").apply();
        requestForCamera();
    }

    /**
     * Checks run in order, and the first one that fails puts an error on that field and focuses
     * it. A standard card ("0") must be non-empty, pass isIDCard and isIDCardNumber, and have a
     * name, then goes to the server check. Another card kind ("1") needs both fields, plus
     * isJuristicNumber when the kind is juristic, and skips the server check. Any other
     * id_card_type value does nothing.
     */
    public void onClickSubmitP2(View view) {
        if (sharePreTransact.getString("id_card_type", "").equals("0")) {
            if (isTextNoEmpty(edtIDCardP2.getText().toString())) {
                if (isIDCard(edtIDCardP2.getText().toString())) {
                    if (isIDCardNumber(edtIDCardP2.getText().toString())) {
                        if (isTextNoEmpty(edtNameCardP2.getText().toString())) {
                            checkIDCardUser(true);

                        } else {
                            edtNameCardP2.isFocusableInTouchMode();
                            edtNameCardP2.requestFocus();
                            edtNameCardP2.setError(getString(R.string.edt_noinput));
                        }
                    } else {
                        edtIDCardP2.isFocusableInTouchMode();
                        edtIDCardP2.requestFocus();
                        edtIDCardP2.setError(getString(R.string.edt_no_idcard));
                    }
                } else {
                    edtIDCardP2.isFocusableInTouchMode();
                    edtIDCardP2.requestFocus();
                    edtIDCardP2.setError(getString(R.string.edt_noinput_idcard));
                }
            } else {
                edtIDCardP2.isFocusableInTouchMode();
                edtIDCardP2.requestFocus();
                edtIDCardP2.setError(getString(R.string.edt_noinput));
            }

        } else if (sharePreTransact.getString("id_card_type", "").equals("1")) {
            // Juristic status comes from the card kind chosen on page 1, not from the scanned
            // text.
            boolean isJLTC = Objects.requireNonNull(sharePreTransact.getString("card_other_type", "")).equalsIgnoreCase("2");
            if (isTextNoEmpty(edtIDCardP2.getText().toString())) {
                if (isTextNoEmpty(edtNameCardP2.getText().toString())) {
                    if (isJLTC) {
                        if (isJuristicNumber(edtIDCardP2.getText().toString())) {
                            checkIDCardUser(false);

                        } else {
                            edtIDCardP2.isFocusableInTouchMode();
                            edtIDCardP2.requestFocus();
                            edtIDCardP2.setError(getString(R.string.edt_nomatch_number_juristic));
                        }
                    } else {
                        checkIDCardUser(false);
                    }
                } else {
                    edtNameCardP2.isFocusableInTouchMode();
                    edtNameCardP2.requestFocus();
                    edtNameCardP2.setError(getString(R.string.edt_noinput));
                }
            } else {
                edtIDCardP2.isFocusableInTouchMode();
                edtIDCardP2.requestFocus();
                edtIDCardP2.setError(getString(R.string.edt_noinput));
            }
        }
    }

    //  Page 3
    public void onClickBackP3(View view) {
        // Back from the car-document capture returns to page 1, or closes the screen when only
        // this picture was being redone.
        if (isFromDetailResult) {
            finish();
        } else {
            isPage = 1;
            showPage(isPage);
        }
    }

    /**
     * Only transfer mode has a transferee card step after the car document; other flows finish at
     * the preview.
     */
    public void onClickSkipP3(View view) {
        if (isShowTransfer) {
            isPage = 5;
            showPage(isPage);
        } else {
            showDetailPreview();
        }
    }

    public void onClickCaptureP3(View view) {
        // "IDFrame" makes onActivityResult read brand and body number and open page 4.
        sharePreTransact.edit().putString("pic_type", "IDFrame").apply();
        requestForCamera();
    }

    //  Page 4
    public void onClickCaptureP4(View view) {
        sharePreTransact.edit().putString("pic_type", "IDFrame").apply();
        requestForCamera();
    }

    /**
     * Only checks that both fields are non-empty; the brand test and the selfie step follow in
     * checkSubmitP4.
     */
    public void onClickSubmitP4(View view) {

        String strCarB = edtCarBrandP4.getText().toString().toUpperCase();
        String strCarN = edtCarNumberP4.getText().toString();

        if (isTextNoEmpty(strCarB)) {
            if (isTextNoEmpty(strCarN)) {
                checkSubmitP4(false);
            } else {
                edtCarNumberP4.isFocusableInTouchMode();
                edtCarNumberP4.requestFocus();
                edtCarNumberP4.setError(getString(R.string.edt_noinput));
            }
        } else {
            edtCarBrandP4.isFocusableInTouchMode();
            edtCarBrandP4.requestFocus();
            edtCarBrandP4.setError(getString(R.string.edt_noinput));
        }
    }

    /**
     * Called with false from submit and with true after the selfie capture returns. With false,
     * the stored selfie URL is cleared, and a gallery-sourced picture outside co-branding starts
     * the "SelfieBookCar" capture, whose result calls back here with true. Only then is the brand
     * checked; in "TT" menus it must equal one of two fixed upper-case names or an alert is shown.
     * Transfer mode moves on to page 5, and the other flows finish at the preview or return a
     * result.
     */
    private void checkSubmitP4(Boolean isTrue) {
        if (!isTrue) sharePreTransact.edit().putString("SelfieBookCar_Url", "").apply();
        if (isGlBookCar && !isTrue && !isTypeCoBranding) {
            sharePreTransact.edit().putString("pic_type", "SelfieBookCar").apply();
            requestForCamera();

        } else {
            String carBodyBrand = edtCarBrandP4.getText().toString().toUpperCase();

            if (isTypeMenu.equals("TT")) {

                if (carBodyBrand.equals("TOYOTA") || carBodyBrand.equals("LEXUS")) {

                    if (isTypeMenu.equals("TT") && isTypePrivi.equals("privi_transfer")) {
                        if (isFromDetailResult) {
                            resultDetailPreview(false);
                        } else {
                            isPage = 5;
                            showPage(isPage);
                        }

                    } else {
                        if (isFromDetailResult) {
                            resultDetailPreview(false);
                        } else {
                            showDetailPreview();
                        }
                    }
                } else {
                    showDialogAlert(OCRActivity.this, getString(R.string.edt_nomatch_toyota));
                }

            } else {
                if (isFromDetailResult) {
                    resultDetailPreview(false);
                } else {
                    showDetailPreview();
                }
            }
        }
    }

    //  Page 5
    public void onClickBackP5(View view) {
        // Back from the transferee capture returns to page 3, or closes the screen when only this
        // picture was being redone.
        if (isFromDetailResult) {
            finish();
        } else {
            isPage = 3;
            showPage(isPage);
        }
    }

    public void onClickCaptureP5(View view) {
        // A separate "id_card_type_tf" key keeps the transferee card kind apart from the owner's.
        sharePreTransact.edit().putString("pic_type", "IDCardTF").apply();
        sharePreTransact.edit().putString("id_card_type_tf", "0").apply();
        requestForCamera();
    }

    public void onClickCardOtherP5(View view) {
        showTypeCardOther(true);
    }

    /**
     * Skipping the transferee card still leads to the relation picture on page 7.
     */
    public void onClickSkipP5(View view) {
        isSkipP5 = true;
        isPage = 7;
        showPage(isPage);
    }

    public void onClickCardTypeThaiP5(View view) {
        sharePreTransact.edit().putString("pic_type", "IDCardTF").apply();
        sharePreTransact.edit().putString("id_card_type_tf", "0").apply();
        requestForCamera();
    }

    public void onClickCardForeignerP5(View view) {
        // The transferee keys end in "_tf"; setSharePrePicTypeScanOther(true) writes the matching
        // "IDCardTF" picture type.
        sharePreTransact.edit().putString("card_other_type_tf", "1").apply();
        setSharePrePicTypeScanOther(true);
    }

    public void onClickCardTypeJuristicP5(View view) {
        sharePreTransact.edit().putString("card_other_type_tf", "2").apply();
        setSharePrePicTypeScanOther(true);
    }

    //  Page 6
    public void onClickCaptureP6(View view) {
        // Retake keeps the earlier transferee card kind.
        sharePreTransact.edit().putString("pic_type", "IDCardTF").apply();
        requestForCamera();
    }

    /**
     * Uses the same validation chain as page 2 but with the transferee keys; no server check runs
     * for any card kind, and valid input always goes to checkClickSubmitP6 with false.
     */
    public void onClickSubmitP6(View view) {

        Boolean isB = false;
        if (sharePreTransact.getString("id_card_type_tf", "").equals("0")) {
            if (isTextNoEmpty(edtIDCardP6.getText().toString())) {
                if (isIDCard(edtIDCardP6.getText().toString())) {
                    if (isIDCardNumber(edtIDCardP6.getText().toString())) {
                        if (isTextNoEmpty(edtNameCardP6.getText().toString())) {
                            checkClickSubmitP6(isB);

                        } else {
                            edtNameCardP6.isFocusableInTouchMode();
                            edtNameCardP6.requestFocus();
                            edtNameCardP6.setError(getString(R.string.edt_noinput));
                        }
                    } else {
                        edtIDCardP6.isFocusableInTouchMode();
                        edtIDCardP6.requestFocus();
                        edtIDCardP6.setError(getString(R.string.edt_no_idcard));
                    }
                } else {
                    edtIDCardP6.isFocusableInTouchMode();
                    edtIDCardP6.requestFocus();
                    edtIDCardP6.setError(getString(R.string.edt_noinput_idcard));
                }
            } else {
                edtIDCardP6.isFocusableInTouchMode();
                edtIDCardP6.requestFocus();
                edtIDCardP6.setError(getString(R.string.edt_noinput));
            }

        } else if (sharePreTransact.getString("id_card_type_tf", "").equals("1")) {
            boolean isJLTC = Objects.requireNonNull(sharePreTransact.getString("card_other_type_tf", "")).equalsIgnoreCase("2");
            if (isTextNoEmpty(edtIDCardP6.getText().toString())) {
                if (isTextNoEmpty(edtNameCardP6.getText().toString())) {
                    if (isJLTC) {
                        if (isJuristicNumber(edtIDCardP6.getText().toString())) {
                            checkClickSubmitP6(isB);

                        } else {
                            edtIDCardP6.isFocusableInTouchMode();
                            edtIDCardP6.requestFocus();
                            edtIDCardP6.setError(getString(R.string.edt_nomatch_number_juristic));
                        }
                    } else {
                        checkClickSubmitP6(isB);
                    }
                } else {
                    edtNameCardP6.isFocusableInTouchMode();
                    edtNameCardP6.requestFocus();
                    edtNameCardP6.setError(getString(R.string.edt_noinput));
                }
            } else {
                edtIDCardP6.isFocusableInTouchMode();
                edtIDCardP6.requestFocus();
                edtIDCardP6.setError(getString(R.string.edt_noinput));
            }
        }
    }

    /**
     * Same two-pass pattern as checkSubmitP4: false clears the selfie URL and may start a
     * "SelfieIDCardTF" capture, whose result calls back with true. The flow then either returns a
     * result or moves on to page 7.
     */
    private void checkClickSubmitP6(Boolean isB) {
        if (!isB) sharePreTransact.edit().putString("SelfieIDCardTF_Url", "").apply();
        if (isGlIDCardTF && !isB && !isTypeCoBranding) {
            sharePreTransact.edit().putString("pic_type", "SelfieIDCardTF").apply();
            requestForCamera();

        } else {
            if (isFromDetailResult) {
                resultDetailPreview(false);
            } else {
                isPage = 7;
                showPage(isPage);
            }
        }
    }

    //  Page 7
    public void onClickBackP7(View view) {
        // Back from the relation capture returns to page 5, or closes the screen when only this
        // picture was being redone.
        if (isFromDetailResult) {
            finish();
        } else {
            isPage = 5;
            showPage(isPage);
        }
    }

    public void onClickCaptureP7(View view) {
        // The relation picture has no edit page; its camera result goes straight to
        // checkEndCaptureP7.
        sharePreTransact.edit().putString("pic_type", "IDRelation").apply();
        requestForCamera();
    }

    public void onClickSkipP7(View view) {
        showDetailPreview();
    }

    /**
     * Last step of the transfer flow: after an optional selfie for a gallery-sourced picture, it
     * opens the preview or returns a result.
     */
    private void checkEndCaptureP7(Boolean isB) {
        if (!isB)
            sharePreTransact.edit().putString("SelfieRelationTF_Url", "").apply();
        if (isGlRelationTF && !isB && !isTypeCoBranding) {
            sharePreTransact.edit().putString("pic_type", "SelfieRelationTF").apply();
            requestForCamera();
        } else {
            if (isFromDetailResult) {
                resultDetailPreview(false);
            } else {
                showDetailPreview();
            }
        }
    }

    /**
     * Puts a bundle under "data" with isCancel and, if not cancelled, the values of the page named
     * by isTypePic. Type 4 carries only the selfie flag. RESULT_OK is set even on cancel, so the
     * caller has to read isCancel. When this activity has a parent activity, the result is set on
     * the parent instead.
     */
    private void resultDetailPreview(Boolean isCancel) {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        if (!isCancel) {
            b.putBoolean("isCancel", false);

            if (isTypePic == 1) {
                b.putString("isIDCard", edtIDCardP2.getText().toString());
                b.putString("isIDName", edtNameCardP2.getText().toString());
                b.putBoolean("isSelfie", isGlIDCard);


            } else if (isTypePic == 2) {
                b.putString("isVinBrand", edtCarBrandP4.getText().toString());
                b.putString("isVinNumber", edtCarNumberP4.getText().toString());
                b.putBoolean("isSelfie", isGlBookCar);


            } else if (isTypePic == 3) {
                b.putString("isIDCardTF", edtIDCardP6.getText().toString());
                b.putString("isIDNameTF", edtNameCardP6.getText().toString());
                b.putBoolean("isSelfie", isGlIDCardTF);


            } else if (isTypePic == 4) {
                b.putBoolean("isSelfie", isGlRelationTF);
            }

        } else {
            b.putBoolean("isCancel", true);
        }

        returnIntent.putExtra("data", b);
        if (getParent() == null) {
            setResult(RESULT_OK, returnIntent);
        } else {
            getParent().setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Capture pages step back two pages (3 to 1, 5 to 3, 7 to 5), while the edit pages 2, 4
        // and 6 ask before discarding their data.
        if (isPage == 1) {
            if (isFromTabCustomer) {
                showCancelTabMenu(1);
            } else {
                finish();
            }

        } else if (isPage == 2) {
            showDialogCancelPic(isPage);

        } else if (isPage == 3) {
            if (isFromDetailResult) {
                finish();
            } else {
                isPage = 1;
                showPage(isPage);
            }

        } else if (isPage == 4) {
            showDialogCancelPic(isPage);

        } else if (isPage == 5) {
            if (isFromDetailResult) {
                finish();
            } else {
                isPage = 3;
                showPage(isPage);
            }

        } else if (isPage == 6) {
            showDialogCancelPic(isPage);

        } else if (isPage == 7) {
            if (isFromDetailResult) {
                finish();
            } else {
                isPage = 5;
                showPage(isPage);
            }
        }
    }

    /**
     * Hides all seven pages and then shows the one asked for, so a number outside 1 to 7 leaves
     * every page hidden. Pages 2 and 4 both check the same page-2 guide overlay.
     */
    private void showPage(int page) {
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.GONE);
        page4.setVisibility(View.GONE);
        page5.setVisibility(View.GONE);
        page6.setVisibility(View.GONE);
        page7.setVisibility(View.GONE);

        if (page == 1) {
            page1.setVisibility(View.VISIBLE);

        } else if (page == 2) {
            page2.setVisibility(View.VISIBLE);
            setGuideLinesP2();

        } else if (page == 3) {
            page3.setVisibility(View.VISIBLE);

        } else if (page == 4) {
            page4.setVisibility(View.VISIBLE);
            setGuideLinesP2();

        } else if (page == 5) {
            page5.setVisibility(View.VISIBLE);

        } else if (page == 6) {
            page6.setVisibility(View.VISIBLE);

        } else if (page == 7) {
            page7.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs before each camera result is applied: it clears field errors on pages 2 and 4 and the
     * cached scan strings.
     */
    private void setClearData() {
        edtIDCardP2.setError(null);
        edtNameCardP2.setError(null);
        edtCarBrandP4.setError(null);
        edtCarNumberP4.setError(null);
        strIDCard = "";
        strIDName = "";
        strCarBrand = "";
        strCarBodyNumber = "";
        isBackspaceClicked = false;
    }

    /**
     * Records whether the flow came from history editing or from a new transaction, copies each
     * non-empty field into a "trans_" preference key, and opens the preview for REQUEST_DETAIL. An
     * empty field leaves any earlier stored value in place.
     */
    private void showDetailActivity() {
        Bundle b = new Bundle();

        if (sharePreTransact.getString(Configs.TRANS_TYPE_FROM_PAGE, "").equals(Configs.IS_FROM_HISTORY)) {
            b.putBoolean(Configs.IS_FROM_HISTORY_EDIT_PIC, true);
        } else {
            b.putBoolean(Configs.IS_FROM_TRANS, true);
        }

        if (isTextNoEmpty(edtIDCardP2.getText().toString()))
            sharePreTransact.edit().putString("trans_id_card", edtIDCardP2.getText().toString()).apply();

        if (isTextNoEmpty(edtNameCardP2.getText().toString()))
            sharePreTransact.edit().putString("trans_name_card", edtNameCardP2.getText().toString()).apply();

        if (isTextNoEmpty(edtCarBrandP4.getText().toString()))
            sharePreTransact.edit().putString("trans_vin_car_brand", edtCarBrandP4.getText().toString()).apply();

        if (isTextNoEmpty(edtCarNumberP4.getText().toString()))
            sharePreTransact.edit().putString("trans_vin_number", edtCarNumberP4.getText().toString()).apply();

        if (isTextNoEmpty(edtIDCardP6.getText().toString()))
            sharePreTransact.edit().putString("trans_id_card_tf", edtIDCardP6.getText().toString()).apply();

        if (isTextNoEmpty(edtNameCardP6.getText().toString()))
            sharePreTransact.edit().putString("trans_name_card_tf", edtNameCardP6.getText().toString()).apply();

        openActivityWithBundleForResult(DetailPreviewActivity.class, b, REQUEST_DETAIL);

        // Runs one second after the preview is launched, when the values are already saved, so
        // those fields are blank when the user comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                edtIDCardP2.setText("");
                edtNameCardP2.setText("");
                edtCarNumberP4.setText("");
                edtIDCardP6.setText("");
                edtNameCardP6.setText("");
            }
        }, 1000);
    }

    //  Dialog
    private void showDialogCancelPic(int page) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_preview_cancel);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvHead = dialog.findViewById(R.id.tv_head);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        Button btnCancel = dialog.findViewById(R.id.btn_cancle);

        tvHead.setText("แจ้งเตือน !!");
        tvMessage.setText(getString(R.string.exit_transection));
        btnSubmit.setText("ใช่");
        btnCancel.setText("ไม่ใช่");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (page == 2) {
                    edtIDCardP2.setText("");
                    edtNameCardP2.setText("");
                    editorTransact.putString("CardPic_Url", "").apply();
                    editorTransact.putString("CardPic_Name", "").apply();
                    if (!isFromDetailResult) {
                        isPage = 1;
                        showPage(isPage);
                    } else {
                        resultDetailPreview(true);
                    }

                } else if (page == 4) {
                    edtCarBrandP4.setText("");
                    edtCarNumberP4.setText("");
                    editorTransact.putString("CarBookPic_Url", "").apply();
                    editorTransact.putString("CarBookPic_Name", "").apply();
                    if (!isFromDetailResult) {
                        isPage = 3;
                        showPage(isPage);
                    } else {
                        resultDetailPreview(true);
                    }

                } else if (page == 6) {
                    edtIDCardP6.setText("");
                    edtNameCardP6.setText("");
                    editorTransact.putString("CardPicTransfer_Url", "").apply();
                    editorTransact.putString("CardPicTransfer_Name", "").apply();
                    if (!isFromDetailResult) {
                        isPage = 5;
                        showPage(isPage);
                    } else {
                        resultDetailPreview(true);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The argument selects transferee (true) or owner (false) keys. Co-branding skips the chooser
     * and opens the scan directly, leaving the card kind key as it was. Otherwise a list is shown:
     * friend mode offers only the foreigner entry, and other modes add the company entry at
     * position 1.
     */
    private void showTypeCardOther(Boolean isTrue) {
        if (isTypeCoBranding) {
            setSharePrePicTypeScanOther(isTrue);

        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View page = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
            builder.setView(page);
            final RecyclerView rvList = page.findViewById(R.id.rv_list);

            final TextView tvHead = page.findViewById(R.id.tv_head);
            final ImageView btnClose = page.findViewById(com.renralin.toyota.privilegemore.R.id.btn_close);
            final ImageView ivIcon = page.findViewById(R.id.iv_icon_car);

            ivIcon.setImageResource(R.drawable.icon_profile05);
            tvHead.setText(getString(R.string.select_type_card_other));

            rvList.setHasFixedSize(true);
            rvList.setLayoutManager(new LinearLayoutManager(this));
            List<String> list = new ArrayList<>();

            if (isGetFriend) {
                list.add(getString(R.string.id_card_foreigner));
            } else {
                list.add(getString(R.string.id_card_foreigner));
                list.add(getString(R.string.id_card_company));
            }
            rvList.setAdapter(new ListIDCardOtherAdapter(list));

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // A tap closes the dialog, maps position 0 to kind "1" and position 1 to kind "2", and
            // then opens the camera.
            rvList.addOnItemTouchListener(new RecyclerItemClickListener(this, rvList, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    alertDialog.dismiss();

                    if (isTrue) {
                        if (position == 0) {
                            sharePreTransact.edit().putString("card_other_type_tf", "1").apply();

                        } else if (position == 1) {
                            sharePreTransact.edit().putString("card_other_type_tf", "2").apply();
                        }

                    } else {
                        if (position == 0) {
                            sharePreTransact.edit().putString("card_other_type", "1").apply();

                        } else if (position == 1) {
                            sharePreTransact.edit().putString("card_other_type", "2").apply();
                        }
                    }
                    setSharePrePicTypeScanOther(isTrue);
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }
    }

    /**
     * Marks a non-standard card ("1") for the owner or the transferee and sets the matching
     * picture type before asking for the camera.
     */
    private void setSharePrePicTypeScanOther(Boolean isTrue) {
        if (isTrue) {
            sharePreTransact.edit().putString("pic_type", "IDCardTF").apply();
            sharePreTransact.edit().putString("id_card_type_tf", "1").apply();
        } else {
            sharePreTransact.edit().putString("pic_type", "IDCard").apply();
            sharePreTransact.edit().putString("id_card_type", "1").apply();
        }
        requestForCamera();
    }

    //  Camera
    private void startCameraForResult() {
        // The camera result returns to onActivityResult under REQUEST_CAMERA; fade animations
        // replace the default transition.
        Intent cameraIntent = new Intent(OCRActivity.this, CameraActivity.class);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or preview screen changes nothing, and the current page stays as it
        // was.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CAMERA) {
            data.getData();
            setClearData();

            // The picture type stored just before the camera opened decides which branch reads the
            // result.
            String picType = sharePreTransact.getString("pic_type", "");

            if (picType.equalsIgnoreCase("IDCard")) {
                strIDCard = data.getExtras().getString("strIDCard", "");
                strIDName = data.getExtras().getString("strIDName", "");
                isGlIDCard = data.getExtras().getBoolean("isFromGallery", false);

                edtIDCardP2.setText(strIDCard);
                edtNameCardP2.setText(strIDName);

                isPage = 2;
                showPage(isPage);

                // Non-standard cards relabel page 2; in co-branding the card-kind title is hidden
                // and the image is re-anchored to the head title, closing the gap.
                if (sharePreTransact.getString("id_card_type", "").equals("1")) {
                    setTypeTextScanOther(true, false);

                    if (isTypeCoBranding) {
                        tvHeadTitleTypeP2.setVisibility(View.GONE);
                        ConstraintLayout constraintLayout = findViewById(R.id.constraintViewP2);
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(constraintLayout);

                        constraintSet.connect(R.id.imageView6, ConstraintSet.BOTTOM, R.id.tvHeadTitleP2, ConstraintSet.BOTTOM, 0);
                        constraintSet.applyTo(constraintLayout);
                    }

                } else {
                    // A standard card never shows the card-kind title, so it is always hidden and
                    // the image is re-anchored in the same way.
                    setTypeTextScanOther(false, false);
                    tvHeadTitleTypeP2.setVisibility(View.GONE);
                    ConstraintLayout constraintLayout = findViewById(R.id.constraintViewP2);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);

                    constraintSet.connect(R.id.imageView6, ConstraintSet.BOTTOM, R.id.tvHeadTitleP2, ConstraintSet.BOTTOM, 0);
                    constraintSet.applyTo(constraintLayout);
                }

            } else if (picType.equalsIgnoreCase("IDFrame")) {
                // The brand keeps only letters and the body number only letters and digits, both
                // after upper-casing; for example "ab-12 3" becomes "AB123".
                strCarBrand = data.getExtras().getString("strCarModer", "").toUpperCase();
                strCarBodyNumber = data.getExtras().getString("strCarBodyNumber", "").toUpperCase();
                edtCarBrandP4.setText(strCarBrand.replaceAll("[^A-Z]", ""));
                edtCarNumberP4.setText(strCarBodyNumber.replaceAll("[^A-Z0-9]", ""));
                isGlBookCar = data.getExtras().getBoolean("isFromGallery", false);

                isPage = 4;
                showPage(isPage);

            } else if (picType.equalsIgnoreCase("IDCardTF")) {
                strIDCardTF = data.getExtras().getString("strIDCard", "");
                strIDNameTF = data.getExtras().getString("strIDName", "");
                edtIDCardP6.setText(strIDCardTF);
                edtNameCardP6.setText(strIDNameTF);
                isGlIDCardTF = data.getExtras().getBoolean("isFromGallery", false);

                isPage = 6;
                showPage(isPage);

                if (sharePreTransact.getString("id_card_type_tf", "").equals("1")) {
                    setTypeTextScanOther(true, true);
                } else {
                    tvHeadTitle2P6.setVisibility(View.GONE);
                    setTypeTextScanOther(false, true);
                }

            } else if (picType.equalsIgnoreCase("IDRelation")) {
                // Only the gallery flag is read for the relation picture, and no text fields are
                // filled.
                isGlRelationTF = data.getExtras().getBoolean("isFromGallery", false);
                checkEndCaptureP7(false);

            } else if (picType.equalsIgnoreCase("SelfieIDCard")) {
                // The selfie branches call their check methods with true, which skips a second
                // selfie and continues the flow.
                endCheckIDCard(true);

            } else if (picType.equalsIgnoreCase("SelfieBookCar")) {
                checkSubmitP4(true);

            } else if (picType.equalsIgnoreCase("SelfieIDCardTF")) {
                checkClickSubmitP6(true);

            } else if (picType.equalsIgnoreCase("SelfieRelationTF")) {
                checkEndCaptureP7(true);
            }

            // When a check method has just landed on page 3 or 5, that page is shown again after
            // the result is handled.
            if (isPage == 3) showPage(3);
            else if (isPage == 5) showPage(5);


        } else if (requestCode == REQUEST_DETAIL) {
            // The preview reports which picture to redo, and the flow jumps to that capture page;
            // an unknown value leaves the page unchanged.
            data.getData();
            String picType = data.getExtras().getString("pic_type", "");

            if (picType.equalsIgnoreCase("id_card")) {
                isPage = 1;
                showPage(isPage);

            } else if (picType.equalsIgnoreCase("book_car")) {
                isPage = 3;
                showPage(isPage);

            } else if (picType.equalsIgnoreCase("id_card_tf")) {
                isPage = 5;
                showPage(isPage);

            } else if (picType.equalsIgnoreCase("relation_tf")) {
                isPage = 7;
                showPage(isPage);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One routine serves both edit pages: isTF points the local names at the page-6 views and the
     * transferee card kind, and otherwise at page 2. Each setFilters call replaces the earlier
     * one, so a foreigner number first gets a 30-character limit and then 20. A juristic number is
     * 13 digits, and a standard card number is 13 digits. Names are capped at 40 characters in all
     * cases.
     */
    private void setTypeTextScanOther(Boolean isType, Boolean isTF) {
        TextView tvHeadTitleP2, tvSubTitleP2, tvSubTitleNameP2;
        EditText edtIDCardP2, edtNameCardP2;
        TextView tvHeadTitleTypeP2;
        String strOtherType;

        if (!isTF) {
            tvHeadTitleP2 = this.tvHeadTitleP2;
            tvSubTitleP2 = this.tvSubTitleP2;
            tvSubTitleNameP2 = this.tvSubTitleNameP2;
            edtIDCardP2 = this.edtIDCardP2;
            edtNameCardP2 = this.edtNameCardP2;
            tvHeadTitleTypeP2 = this.tvHeadTitleTypeP2;
            strOtherType = sharePreTransact.getString("card_other_type", "");

        } else {
            tvHeadTitleP2 = this.tvHeadTitleP6;
            tvSubTitleP2 = this.tvSubTitleP6;
            tvSubTitleNameP2 = this.tvSubTitleNameP6;
            edtIDCardP2 = this.edtIDCardP6;
            edtNameCardP2 = this.edtNameCardP6;
            tvHeadTitleTypeP2 = this.tvHeadTitle2P6;
            strOtherType = sharePreTransact.getString("card_other_type_tf", "");
        }

        tvSubTitleNameP2.setText(getString(R.string.ocr_p2_c2));
        edtNameCardP2.setHint(getString(R.string.ocr_p2_c2));

        if (isType) {
            tvHeadTitleP2.setText(getString(R.string.id_card_other));
            tvSubTitleP2.setText(getString(R.string.num_other));
            edtIDCardP2.setHint(getString(R.string.num_other));
            edtIDCardP2.setInputType(InputType.TYPE_CLASS_TEXT);
            // The 30-character text limit stays in force only for card kinds other than "1" and
            // "2".
            edtIDCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            edtNameCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

            if (strOtherType.equals("1")) {
                edtIDCardP2.setHint(getString(R.string.num_passport_space));
                tvSubTitleP2.setText(R.string.num_passport_space);
                tvHeadTitleTypeP2.setText(R.string.id_card_foreigner);
                edtIDCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            } else if (strOtherType.equals("2")) {
                edtIDCardP2.setHint(getString(R.string.num_juristic_space));
                tvSubTitleP2.setText(R.string.num_juristic_space);
                tvHeadTitleTypeP2.setText(R.string.id_card_company);
                edtIDCardP2.setInputType(InputType.TYPE_CLASS_NUMBER);
                edtIDCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                tvSubTitleNameP2.setText(getString(R.string.ocr_p2_c2_juristic));
                edtNameCardP2.setHint(getString(R.string.ocr_p2_c2_juristic));
            }
            tvHeadTitleTypeP2.setVisibility(View.VISIBLE);

        } else {
            tvHeadTitleP2.setText(R.string.card_id_my);
            tvSubTitleP2.setText(getString(R.string.card_number_my));
            edtIDCardP2.setHint(getString(R.string.card_number_my));
            edtIDCardP2.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtIDCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            edtNameCardP2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        }
    }

    private void showDetailPreview() {
        showDetailActivity();
    }

    /**
     * Starts the camera at once when permission is held. Otherwise the permission is requested,
     * whatever the rationale check returns, and onRequestPermissionsResult opens the camera if it
     * is granted.
     */
    public void requestForCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                requestForPermission(Manifest.permission.CAMERA);
            } else {
                requestForPermission(Manifest.permission.CAMERA);
            }
        } else {
            startCameraForResult();
        }
    }

    private void requestForPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Only a single granted result opens the camera; on denial nothing happens and the stored
     * picture type waits for the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                boolean isAllGranted = grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
                if (isAllGranted) {
                    startCameraForResult();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //  Tab
    public void onClickMenuHome(View view) {
        showCancelTabMenu(1);
    }

    public void onClickMenuPrivilege(View view) {
        showCancelTabMenu(2);
    }

    public void onClickMenuCapture(View view) {
        showCancelTabMenu(3);
    }

    public void onClickMenuList(View view) {
        showCancelTabMenu(4);
    }

    public void onClickMenuHomeS(View view) {
        showCancelTabMenu(1);
    }

    public void onClickMenuNewS(View view) {
        showCancelTabMenu(2);
    }

    public void onClickMenuNotiS(View view) {
        showCancelTabMenu(3);
    }

    /**
     * Leaving mid-flow needs confirmation. Confirming clears every transaction preference and
     * opens the customer or sales home screen with the chosen menu, using the base helper that
     * clears the activity stack.
     */
    private void showCancelTabMenu(final int idMenu) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_preview_cancel);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        Button btnCancel = dialog.findViewById(R.id.btn_cancle);

        tvMessage.setText(getString(R.string.exit_transection));
        btnSubmit.setText("ใช่");
        btnCancel.setText("ไม่ใช่");

        if (isAppType.equalsIgnoreCase("Customer")) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sharePreTransact.edit().clear().apply();

                    Bundle bundle = new Bundle();
                    bundle.putInt("isMenu", idMenu);
                    openActivityClearWithBundle(HomeActivity.class, bundle);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (isAppType.equalsIgnoreCase("Sales")) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sharePreTransact.edit().clear().apply();

                    Bundle bundle = new Bundle();
                    bundle.putInt("isMenu", idMenu);
                    openActivityClearWithBundle(HomeSalesActivity.class, bundle);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Called with true only for a standard scanned owner card, which posts the number to the
     * CHECKIDCARD endpoint as multipart fields. Credentials come from the customer or sales
     * preferences, but the sales phone number is read from the transaction preferences. A
     * successful result continues through endCheckIDCard, and any other result shows the server
     * message on the card field. Called with false, the request is skipped.
     */
    public void checkIDCardUser(boolean isScanCard) {
        if (isScanCard) {

            final String strIDCard = edtIDCardP2.getText().toString();
            String strUserID = "";
            String strUserNumber = "";
            String strTokenAccess = "";
            String strDeviceNumber = "";
            String strDeviceModel = "";
            String strPhoneNumber = "";
            String scan_other = "";
            String isTypeFriend = "";

            if (isAppType.equals("Customer")) {
                strUserID = sharePreCustomer.getString(Configs.USERID, "");
                strUserNumber = sharePreCustomer.getString(Configs.USERNAME, "");
                strTokenAccess = sharePreCustomer.getString(Configs.TOKENACCESS, "");
                strDeviceNumber = sharePreCustomer.getString(Configs.DEVICE_NUMBER, "");
                strDeviceModel = sharePreCustomer.getString(Configs.DEVICE_MODEL, "");
                strPhoneNumber = sharePreCustomer.getString(Configs.PHONENUMBER, "");

            } else if (isAppType.equals("Sales")) {
                strUserID = sharePreSales.getString(Configs.USERID, "");
                strUserNumber = sharePreSales.getString(Configs.USERNAME, "");
                strTokenAccess = sharePreSales.getString(Configs.TOKENACCESS, "");
                strDeviceNumber = sharePreSales.getString(Configs.DEVICE_NUMBER, "");
                strDeviceModel = sharePreSales.getString(Configs.DEVICE_MODEL, "");
                strPhoneNumber = sharePreTransact.getString(Configs.PHONENUMBER, "");
            }

            // scan_other repeats the owner card kind; any other stored value sends it as an empty
            // string.
            if (sharePreTransact.getString("id_card_type", "").equals("0")) {
                scan_other = "0";
            } else if (sharePreTransact.getString("id_card_type", "").equals("1")) {
                scan_other = "1";
            }

            // list_type is "friend" in friend mode and empty otherwise.
            if (sharePreTransact.getString(Configs.IS_TYPE_TT, "").equals("privi_friend")) {
                isTypeFriend = "friend";
            }

            String url = "";
            // Co-branding menus send the check to a separate base URL with the same endpoint path.
            if (isTypeCoBranding(isTypeMenu)) {
                url = API.URLCo + HttpRequestCode.CHECKIDCARD;
            } else {
                url = API.URL + HttpRequestCode.CHECKIDCARD;
            }

            showLoading.show();
            Ion.with(this)
                    .load(url)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("user_id", strUserID)
                    .setMultipartParameter("user_number", strUserNumber)
                    .setMultipartParameter("token_access", strTokenAccess)
                    .setMultipartParameter("device_number", strDeviceNumber)
                    .setMultipartParameter("device_model", strDeviceModel)
                    .setMultipartParameter("phone_number", strPhoneNumber)
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("id_card", strIDCard)
                    .setMultipartParameter("scan_other", scan_other)
                    .setMultipartParameter("list_type", isTypeFriend)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            isLog(HttpRequestCode.CHECKIDCARD, "->>" + result);
                            showLoading.dismiss();

                            if (isTextNoEmpty(result) && isJsonType(result)) {
                                // The reply is parsed into Command, and its result is compared
                                // with Configs.Success.
                                Command command = new GsonBuilder().serializeNulls().create().fromJson(result, Command.class);
                                if (command.getResult().equals(Configs.Success)) {
                                    endCheckIDCard(false);

                                } else {
                                    edtIDCardP2.isFocusableInTouchMode();
                                    edtIDCardP2.requestFocus();
                                    edtIDCardP2.setError(command.getMessage());
                                }
                            } else {
                                // An empty or null response, as on a timeout or a lost network,
                                // ends with the retry alert, as does a non-empty reply that is not
                                // JSON.
                                showDialogAlert(OCRActivity.this, getString(R.string.alert_connect_retry));
                            }
                        }
                    });

        } else {
            endCheckIDCard(false);
        }
    }

    /**
     * Same two-pass selfie pattern as the other check methods. After it, menu "NT" and co-branding
     * menus end at the preview because they have no car step, and the other menus continue to page
     * 3; a redo returns a result instead.
     */
    private void endCheckIDCard(Boolean isB) {
        if (!isB)
            sharePreTransact.edit().putString("SelfieIDCard_Url", "").apply();

        if (isGlIDCard && !isB && !isTypeCoBranding) {
            sharePreTransact.edit().putString("pic_type", "SelfieIDCard").apply();
            requestForCamera();

        } else {
            if (isTypeMenu.equals("NT") || isTypeCoBranding) {
                if (isFromDetailResult) {
                    resultDetailPreview(false);
                } else {
                    showDetailPreview();
                }

            } else {
                if (isFromDetailResult) {
                    resultDetailPreview(false);
                } else {
                    isPage = 3;
                    showPage(isPage);
                }
            }
        }
    }

    //  Broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), Configs.NOTI_INTENT_SALES)) {
                String strSystem = intent.getStringExtra("system");
                if (strSystem.equals(Configs.NOTI_TIMEOUT_SALES)) {
                    ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
                    showDialogAlertTimeout(viewGroup);
                }
            }
        }
    };

    /**
     * The receiver is registered only while the screen is in the foreground. A timeout flag
     * already stored for a signed-in sales user is shown on resume, so a timeout missed while
     * paused still appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Configs.NOTI_INTENT_SALES));
        if (sharePreSystem.getBoolean(Configs.NOTI_TIMEOUT_SALES, false) && isTextNoEmpty(sharePreSales.getString("user_id", ""))) {
            ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
            showDialogAlertTimeout(viewGroup);
        }
    }

    /**
     * Unregistering here matches the registration in onResume, so each resume registers the
     * receiver once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
