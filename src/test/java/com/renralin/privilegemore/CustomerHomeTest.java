/*
 * Robolectric tests for the customer home: the home tab's privilege types, the owner-choice, offer
 * and start screens they lead to, the form page one type opens first, and the privilege and
 * capture tabs. Each test logs a customer in, drives HomeActivity by taps and back presses, then
 * checks the fragment in frame_content, the latest dialog's text and the values saved in the
 * transaction preferences. Shared steps are static helpers: pickAndStart scrolls the picker until
 * it finds a card by its index text and taps start, chooseModel sets the model wheel and fires its
 * change listener by hand, and dialogButton taps a button in the latest dialog.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.HomeFragment;
import com.renralin.privilegemore.HomeCustomer.SelectPrivilegeFragment;
import com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment;
import com.renralin.privilegemore.HomeCustomer.StartTransFragment;
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity;
import com.renralin.privilegemore.MenuDetail.OCRActivity;
import com.renralin.privilegemore.Utils.GoogleFormWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNumberPicker;

/** Customer home: tabs, drawer, the home tab's privilege types and the screens they lead to. */
public class CustomerHomeTest extends CustomerSteps {
    /**
     * Phone number of the customer most tests log in as; unlike the number in the last test, this
     * customer has an earlier transaction that a TT start can reuse.
     */
    static final String PREECHA = "0899876543";

    /**
     * Returns whatever fragment sits in the customer frame, or null when the frame is empty, which
     * makes the callers' instanceof checks fail instead of throwing.
     */
    static Fragment content(Activity home) {
        return ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Taps the home picker's card of the menu type at index (order TT, NT, TM, TC, MC, OT) and start. */
    static void pickAndStart(Activity home, int index) {
        assertTrue(content(home) instanceof HomeFragment);
        RecyclerView picker = home.findViewById(R.id.picker);
        // The result of this wait is not asserted; the null check on card after the search catches
        // a picker that never fills.
        idleUntil(() -> picker.getChildCount() > 0, 3000);
        View card = null;
        // Up to 12 rounds of checking the children now laid out and then scrolling, since a
        // recycling list only holds views near the visible area.
        for (int turn = 0; turn < 12 && card == null; turn++) {
            for (int i = 0; i < picker.getChildCount() && card == null; i++) {
                View c = picker.getChildAt(i);
                // Matching on the tvIndex text instead of child position is needed because the
                // same child slot holds different cards as the list scrolls.
                if (String.valueOf(index).equals(text(c, R.id.tvIndex))) card = c.findViewById(R.id.item);
            }
            if (card == null) {
                // Scrolling a third of the picker's height per round keeps each card in view for
                // at least one check before it scrolls away.
                picker.scrollBy(0, picker.getHeight() / 3);
                idle();
            }
        }
        assertNotNull("card " + index, card);
        card.performClick();
        idle();
        // The start button sits on the activity root, outside the picker card.
        click(root(home), R.id.btnHomeStart);
    }

    /**
     * Taps a button in the most recent dialog and then runs the main looper so the button's
     * effects take place.
     */
    static void dialogButton(int id) {
        latestDialog().findViewById(id).performClick();
        idle();
    }

    /** Chooses a model in the offer screen's model wheel as the wheel reports a turn. */
    static void chooseModel(Activity home, int index) {
        NumberPicker p = content(home).getView().findViewById(R.id.SelectCarModel);
        // The wheel has no models until they load, so the test waits for a max value above 0.
        assertTrue(idleUntil(() -> p.getMaxValue() > 0, 20000));
        int old = p.getValue();
        p.setValue(index);
        ((ShadowNumberPicker) org.robolectric.shadow.api.Shadow.extract(p)).getOnValueChangeListener().onValueChange(p, old, index);
        idle();
    }

    @Test
    public void homeTypesLeadToOfferSelectAndFriendCode() {
        HomeActivity home = loginToHome(PREECHA);
        // Index 5 in the picker's order is OT, which goes straight to the offer screen and saves
        // OT as the detail type.
        pickAndStart(home, 5); // OT
        assertTrue(content(home) instanceof SpecialOfferFragment);
        assertEquals("OT", prefs("toyota_transaction").getString("detail_type", ""));
        NumberPicker models = content(home).getView().findViewById(R.id.SelectCarModel);
        assertTrue(idleUntil(() -> models.getMaxValue() == 7, 20000)); // OT: models 1-7
        home.onBackPressed(); // in a transaction: confirm first
        dialogButton(R.id.btn_submit);
        idle();
        // Index 0 is TT, which opens the owner-choice screen; backing out of it needs no
        // confirmation.
        pickAndStart(home, 0); // TT
        assertTrue(content(home) instanceof SelectPrivilegeFragment);
        home.onBackPressed();
        idle();
        pickAndStart(home, 1); // NT: friend code dialog
        // An unknown friend code must leave the dialog open with an error on the field containing
        // "does not exist".
        EditText code = latestDialog().findViewById(R.id.edt_friend_code);
        code.setText("NOSUCH1");
        dialogButton(R.id.btn_submit);
        assertTrue(idleUntil(() -> code.getError() != null, 20000));
        assertTrue(code.getError().toString().contains("does not exist"));
        // A known code moves on to the offer screen and saves both the code and NT as the detail
        // type.
        code.setText("FK7Q2M9A");
        dialogButton(R.id.btn_submit);
        assertTrue(idleUntil(() -> content(home) instanceof SpecialOfferFragment, 20000));
        assertEquals("FK7Q2M9A", prefs("toyota_transaction").getString("trans_friend_code", ""));
        assertEquals("NT", prefs("toyota_transaction").getString("detail_type", ""));
    }

    @Test
    public void ownerChoicesLeadToOfferOrFriendStart() {
        HomeActivity home = loginToHome(PREECHA);
        pickAndStart(home, 0);
        // Owner menu 2 opens the offers with the transfer privilege, and TT's model wheel holds 8
        // models.
        click(content(home).getView(), R.id.onClickMenu2);
        assertTrue(content(home) instanceof SpecialOfferFragment);
        assertEquals("privi_transfer", prefs("toyota_transaction").getString("is_type_privi", ""));
        assertEquals("TT", prefs("toyota_transaction").getString("detail_type", ""));
        NumberPicker models = content(home).getView().findViewById(R.id.SelectCarModel);
        assertTrue(idleUntil(() -> models.getMaxValue() == 8, 20000));
        // Back from the offers asks first; after submit the owner-choice screen is shown again.
        home.onBackPressed();
        dialogButton(R.id.btn_submit);
        assertTrue(content(home) instanceof SelectPrivilegeFragment);
        // Owner menu 3 asks first and then opens the start screen with the friend privilege.
        click(content(home).getView(), R.id.onClickMenu3);
        dialogButton(R.id.btn_submit);
        assertTrue(content(home) instanceof StartTransFragment);
        assertEquals("privi_friend", prefs("toyota_transaction").getString("is_type_privi", ""));
    }

    @Test
    public void offerShowsModelsCampaignsMaintenanceAndAnOfferCardStartsTheTransaction() {
        HomeActivity home = loginToHome(PREECHA);
        pickAndStart(home, 0);
        // Owner menu 1 opens the offer screen without the transfer privilege checks of menu 2.
        click(content(home).getView(), R.id.onClickMenu1);
        chooseModel(home, 5); // models for TT: Yaris, Yaris ATIV, Altis, Cross, Camry...
        GridView offers = content(home).getView().findViewById(R.id.gvListOffer);
        // The offer grid gets its adapter only after the chosen model's offers load.
        assertTrue(idleUntil(() -> offers.getAdapter() != null, 20000));
        assertEquals(3, offers.getAdapter().getCount()); // 21, 22 and the Camry-only 23
        assertTrue(text(content(home).getView(), R.id.tvMaintenance).contains("Free maintenance"));
        assertEquals(View.GONE, content(home).getView().findViewById(R.id.llContentTypeBuy).getVisibility()); // Cash/Credit: co-branding only
        // The first card is tapped through a view built by the adapter, rather than through a
        // child the grid has laid out.
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.btnCardView).performClick();
        assertTrue(idleUntil(() -> content(home) instanceof StartTransFragment, 20000));
        // Wheel index 5 and the first card save model id 5, its model name and privilege 21 for
        // the transaction.
        assertEquals("5", prefs("toyota_transaction").getString("trans_id_new_car", ""));
        assertEquals("Camry", prefs("toyota_transaction").getString("trans_name_new_car", ""));
        assertEquals("21", prefs("toyota_transaction").getString("trans_id_privi", ""));

        // TT start: the last transaction's data may be reused
        click(content(home).getView(), R.id.btnStartTrans);
        // For this customer a TT start first offers the last transaction's data; the dialog text
        // is compared with the app's own string resource.
        assertTrue(idleUntil(() -> getString(home, R.string.history_trans).equals(dialogText(R.id.tv_message)), 20000));
        dialogButton(R.id.btn_submit);
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000));
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Accepting the reuse starts DetailPreviewActivity with trans_from_get_trans set and fills
        // the id card from the earlier transaction.
        assertTrue(preview.getBundleExtra("data").getBoolean("trans_from_get_trans"));
        assertEquals("3100500098765", prefs("toyota_transaction").getString("trans_id_card", ""));
        // or a new one: consent, then the OCR wizard
        click(content(home).getView(), R.id.btnStartTrans);
        assertTrue(idleUntil(() -> getString(home, R.string.history_trans).equals(dialogText(R.id.tv_message)), 20000));
        // Declining the reuse leads to the consent dialog, and consenting starts the OCR wizard.
        dialogButton(R.id.btn_cancle);
        assertEquals(getString(home, R.string.confirm_start_trans), dialogText(R.id.tv_message));
        dialogButton(R.id.btn_submit);
        assertEquals(OCRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coBrandingOffersUseTheirModelsAndMcOpensTheFormFirst() {
        HomeActivity home = loginToHome(PREECHA);
        pickAndStart(home, 3); // TC
        chooseModel(home, 1);
        View v = content(home).getView();
        // Co-branding types show the cash and credit choices that TT's offer screen hides.
        assertEquals(View.VISIBLE, v.findViewById(R.id.llContentTypeBuy).getVisibility());
        // Choosing credit goes straight to the start screen and saves payment type "cr".
        click(v, R.id.btnCredit);
        assertTrue(content(home) instanceof StartTransFragment);
        assertEquals("cr", prefs("toyota_transaction").getString("payment_type", ""));
        click(content(home).getView(), R.id.btnStartTrans); // not TT: consent at once
        assertEquals(getString(home, R.string.confirm_start_trans), dialogText(R.id.tv_message));
        // Back from the start screen returns to the offer screen, which must load its models
        // again.
        home.onBackPressed();
        idle();
        NumberPicker again = content(home).getView().findViewById(R.id.SelectCarModel);
        assertTrue(idleUntil(() -> again.getMaxValue() > 0, 20000)); // the offer screen has its models again
        home.onBackPressed();
        dialogButton(R.id.btn_submit);
        // MC does not open the offer screen first; it starts the form page with the customer's
        // phone in its URL.
        pickAndStart(home, 4); // MC
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleFormWebActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBundleExtra("data").getString("url").endsWith("/gform/camry?phone=" + PREECHA));
        Activity web = start(form);
        WebView page = web.findViewById(R.id.webView);
        assertEquals(form.getBundleExtra("data").getString("url"), shadowOf(page).getLastLoadedUrl());
        // A finished page that is not the result page must keep the success-and-close block
        // hidden.
        shadowOf(page).getWebViewClient().onPageFinished(page, backend.baseUrl() + "x");
        assertEquals(View.GONE, web.findViewById(R.id.block_success_close).getVisibility());
        // The result page address is read from the system preferences; a finished load on it with
        // a query string is expected to count as done.
        String done = prefs("toyota_system_prefs").getString("urlGFormCamryRes", "") + "?id=1";
        shadowOf(page).getWebViewClient().onPageFinished(page, done);
        // Closing finishes the web activity and saves the form-success flag, after which the MC
        // offer screen lets the customer pick a model and pay.
        click(root(web), R.id.btn_close);
        assertTrue(web.isFinishing());
        assertTrue(prefs("toyota_transaction").getBoolean("CO_TRANS_MC_FORM_SUCCESS", false));
        chooseModel(home, 1); // Camry
        click(content(home).getView(), R.id.btnCash);
        assertTrue(content(home) instanceof StartTransFragment);
        assertEquals("MC", prefs("toyota_transaction").getString("detail_type", ""));
    }

    @Test
    public void bannerStartsWithTheModelsTradeInAndNoMaintenanceTextWhenNone() {
        HomeActivity home = loginToHome(PREECHA);
        pickAndStart(home, 5); // OT
        chooseModel(home, 3); // Corolla Altis: trade-in, no OT maintenance campaign
        GridView offers = content(home).getView().findViewById(R.id.gvListOffer);
        assertTrue(idleUntil(() -> offers.getAdapter() != null, 20000));
        // For this model and type only one offer is listed, and the maintenance text is empty.
        assertEquals(1, offers.getAdapter().getCount());
        assertEquals("", text(content(home).getView(), R.id.tvMaintenance));
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.btnCardView).performClick();
        assertTrue(idleUntil(() -> content(home) instanceof StartTransFragment, 20000));
        // The card saves privilege 11 and the trade-in status "1" for the transaction.
        assertEquals("11", prefs("toyota_transaction").getString("trans_id_privi", ""));
        assertEquals("1", prefs("toyota_transaction").getString("TRADE_IN_STATUS", ""));
        click(content(home).getView(), R.id.btnStartTrans); // OT: consent, no history offer
        assertEquals(getString(home, R.string.confirm_start_trans), dialogText(R.id.tv_message));
    }

    @Test
    public void privilegeTabBrowsesOffersAndCaptureTabGoesToConsentWhenNoHistory() {
        HomeActivity home = loginToHome("0812345678"); // a new customer: no earlier documents
        // The privilege tab opens the offer screen for browsing without a privilege type picked.
        click(root(home), R.id.tabMenuPrivilegeC);
        assertTrue(content(home) instanceof SpecialOfferFragment);
        chooseModel(home, 5);
        GridView offers = content(home).getView().findViewById(R.id.gvListOffer);
        assertTrue(idleUntil(() -> offers.getAdapter() != null, 20000));
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.btnCardView).performClick(); // browse only
        idle();
        // Tapping an offer card while browsing must leave the offer screen in place.
        assertTrue(content(home) instanceof SpecialOfferFragment);
        // The offer screen's start button goes back to the home tab's type picker.
        click(content(home).getView(), R.id.btnOfferStart);
        assertTrue(content(home) instanceof HomeFragment);

        // The capture tab opens the start screen directly, with the owner-privilege description.
        click(root(home), R.id.tabMenuCaptureC);
        assertTrue(content(home) instanceof StartTransFragment);
        assertEquals("Use, transfer or share your Toyota owner privilege", text(content(home).getView(), R.id.tvDesc2));
        // With no earlier documents the start goes straight to consent, without offering reuse.
        click(content(home).getView(), R.id.btnStartTrans);
        assertTrue(idleUntil(() -> getString(home, R.string.confirm_start_trans).equals(dialogText(R.id.tv_message)), 20000));
        dialogButton(R.id.btn_submit);
        assertEquals(OCRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Starting from the capture tab saves TT, the get-privilege kind and the from-home flag.
        assertEquals("TT", prefs("toyota_transaction").getString("detail_type", ""));
        assertEquals("privi_get", prefs("toyota_transaction").getString("is_type_privi", ""));
        assertTrue(prefs("toyota_transaction").getBoolean("trans_is_from_home", false));
    }

    /**
     * Thin wrapper over Activity.getString so dialog text can be compared with the app's
     * resources.
     */
    static String getString(Activity a, int id) {
        return a.getString(id);
    }
}
