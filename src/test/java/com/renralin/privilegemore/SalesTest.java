/*
 * Drives the sales user's screens under Robolectric, from typed login through the product menu,
 * the sales home tabs, the check-code flows and the verify and result screens. Tests reach their
 * starting screen through inherited helpers such as loginScreen, menu and salesHome, move between
 * activities with followTo, and wait for asynchronous work with idleUntil and a timeout in
 * milliseconds. Assertions check what the screens show and also what the backend and the
 * "toyota_sales_prefs" preferences hold afterwards. The typed number S1001 logs in as user 101, so
 * session, owner and count checks all key on "101". Tests that change config call writeConfig
 * before the screen that reads it starts.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.privilegemore.HomeSales.HomeSalesActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;


/** The sales staff's jobs, each from the app's start. */
public class SalesTest extends SalesAppTest {

    // ---- sales login ----

    @Test
    public void typedSalesLoginStoresTheLoginAndOpensTheProductMenu() {
        LoginActivity login = loginScreen();
        // type fills the user number and password and submits; a successful login leads through
        // followTo to the product menu within 30000 ms.
        type(login, "S1001", "sales1234");
        MenuSalesActivity menu = followTo(login, MenuSalesActivity.class, 30000);
        // The login stores the user id, the name, the session token and the privilege list in the
        // sales preferences; the token must equal the one the backend holds for user 101, so a
        // token made anywhere else fails here.
        assertEquals("101", sales().getString("user_id", ""));
        assertEquals("Somchai Jaidee", sales().getString("user_name", ""));
        assertEquals(backend.auth().salesSession("101").token, sales().getString("token_access", ""));
        // The privilege list is kept as text, so the check looks for the quoted type "OT" inside
        // it rather than reading it field by field.
        assertTrue(sales().getString("getPrivilege", "").contains("\"OT\""));
        assertNotNull(menu);
    }

    @Test
    public void typedLoginWithOnlyThePrivilegeMenuOnOpensTheSalesHome() throws Exception {
        // With isShowMenuBooking at 0 the booking card is off, so login skips the product menu and
        // opens the sales home with is_select_menu 1, the same value the first menu card sets.
        config.put("isShowMenuBooking", 0);
        writeConfig();
        LoginActivity login = loginScreen();
        type(login, "S1001", "sales1234");
        followTo(login, HomeSalesActivity.class, 30000);
        assertEquals(1, sales().getInt("is_select_menu", 0));
    }

    @Test
    public void loginOnAnotherDeviceAsksAndForcesTheOtherDeviceOut() {
        // A session for user 101 is opened on another device first, so the typed login meets an
        // existing session and asks before taking over.
        String other = backend.auth().openSales("101", "other-device").token;
        LoginActivity login = loginScreen();
        type(login, "S1001", "sales1234");
        assertTrue(idleUntil(() -> shown(R.id.btn_submit), 20000));
        assertTrue(text(latestDialog().getWindow().getDecorView(), R.id.tv_message).contains("another device"));
        // Confirming forces the other device out: the backend then holds a new token for 101,
        // different from other and equal to the stored one.
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        followTo(login, MenuSalesActivity.class, 30000);
        assertFalse(other.equals(backend.auth().salesSession("101").token));
        assertEquals(backend.auth().salesSession("101").token, sales().getString("token_access", ""));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        LoginActivity login = loginScreen();
        // An empty user number is refused on its own field before any request is sent.
        type(login, "", "");
        assertNotNull(((TextInputLayout) login.findViewById(R.id.etUserIDLayout)).getError());
        // With the user number filled but no password, the error moves to the password field.
        type(login, "S1001", "");
        assertNotNull(((TextInputLayout) login.findViewById(R.id.etPasswordLayout)).getError());
        // A wrong password reaches the server, whose message is shown as sent; nothing is stored
        // and no session is opened for 101.
        type(login, "S1001", "wrong");
        assertTrue(idleUntil(() -> shown(R.id.tv_message), 20000));
        assertEquals("The user number or password is incorrect.", text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertFalse(sales().getBoolean("isLogin", false));
        assertNull(backend.auth().salesSession("101"));
        // with the server out of reach, the login says so once instead of asking again and again
        backend.stop();
        // The old message dialog is dismissed, so the check below can only pass on the retry
        // alert's text.
        latestDialog().dismiss();
        type(login, "S1001", "sales1234");
        assertTrue(idleUntil(() -> shown(R.id.tv_message)
                && text(latestDialog().getWindow().getDecorView(), R.id.tv_message).equals(login.getString(R.string.alert_connect_retry)), 20000));
    }


    // ---- product menu, car series ----

    @Test
    public void productMenuShowsTheSalesAndItsCardsAndLogsOut() {
        MenuSalesActivity menu = menu();
        View root = menu.getWindow().getDecorView();
        // The header shows the sales name, the sales number SA-1001 and the dealer, above three
        // cards.
        assertEquals("Somchai Jaidee", text(root, R.id.tvSalesName));
        assertEquals("SA-1001", text(root, R.id.tvSalesID));
        assertEquals("Bangkok Central Motors", text(root, R.id.tvSalesDealer));
        RecyclerView cards = menu.findViewById(R.id.rvMenu);
        assertEquals(3, count(cards));
        // Card positions map to is_select_menu as position plus one: card 2 gives 3 here, card 1
        // gives 2 in the booking test below and card 0 gives 1 in the home-shell test.
        row(cards, 2).findViewById(R.id.btnCardview).performClick();
        HomeSalesActivity co = followTo(menu, HomeSalesActivity.class, 5000);
        assertEquals(3, sales().getInt("is_select_menu", 0));
        assertNotNull(co);
        // Logout asks first; confirming clears isLogin and ends 101's server session before
        // LoginCustomer opens.
        click(root, R.id.btnLogout);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        followTo(menu, LoginCustomer.class, 20000);
        assertFalse(sales().getBoolean("isLogin", false));
        assertNull(backend.auth().salesSession("101"));
    }

    @Test
    public void bookingCardListsTheSeriesAndATapOpensBooking() {
        MenuSalesActivity menu = menu();
        RecyclerView cards = menu.findViewById(R.id.rvMenu);
        // Card 1 opens the series list, which must load five series from the server.
        row(cards, 1).findViewById(R.id.btnCardview).performClick();
        MenuSalesModelActivity models = followTo(menu, MenuSalesModelActivity.class, 5000);
        RecyclerView series = models.findViewById(R.id.rvModel);
        assertTrue(idleUntil(() -> count(series) == 5, 20000));
        // Row 2 is Camry with id 3; picking it stores both in the sales preferences and opens the
        // booking home.
        row(series, 2).findViewById(R.id.btnCardview).performClick();
        followTo(models, com.renralin.toyotabooking.HomeBooking.HomeBookingActivity.class, 5000);
        assertEquals("3", sales().getString("series_id", ""));
        assertEquals("Camry", sales().getString("series_name", ""));
        assertEquals(2, sales().getInt("is_select_menu", 0));
    }

    // ---- sales home shell ----

    @Test
    public void salesHomeSwitchesTabsAndAsksBeforeMenuLogoutAndExit() {
        HomeSalesActivity home = salesHome(0);
        assertTrue(fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.HomeSalesFragment);
        // Tabs 0, 1 and 2 put the transaction list, the check-code page and the successful list
        // into frame_content_sales.
        tab(home, 1);
        assertTrue(fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.CheckCodeFragment);
        tab(home, 2);
        assertTrue(fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.NotiSalesFragment);
        // Back asks before exiting; cancelling keeps the home open.
        home.onBackPressed();
        assertTrue(shown(R.id.btn_cancle));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_cancle);
        View root = home.getWindow().getDecorView();
        // The change-menu icon also asks; confirming resets is_select_menu to 0 and returns to the
        // product menu.
        root.findViewById(R.id.ivChangeMenu).performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertEquals(0, sales().getInt("is_select_menu", -1));
        MenuSalesActivity menu = followTo(home, MenuSalesActivity.class, 5000);
        assertTrue(idleUntil(() -> count(menu.findViewById(R.id.rvMenu)) == 3, 20000));
        row(menu.findViewById(R.id.rvMenu), 0).findViewById(R.id.btnCardview).performClick();
        home = followTo(menu, HomeSalesActivity.class, 5000);
        assertEquals(1, sales().getInt("is_select_menu", 0));
        tab(home, 0);
        // The list fragment has its own logout control, which asks and then ends the server
        // session like the menu's.
        clickLogout(fragment(home, R.id.frame_content_sales).getView());
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        followTo(home, LoginCustomer.class, 20000);
        assertNull(backend.auth().salesSession("101"));
    }


    // ---- transaction list ----

    @Test
    public void salesPushWithTheListInFrontReloadsItAtOnce() {
        HomeSalesActivity home = salesHome(0);
        RecyclerView rv = fragment(home, R.id.frame_content_sales).getView().findViewById(R.id.rvHistorySales);
        // ownTransactions counts the backend's transactions for sales 101, false here for the
        // regular list and true for co-branding below, so the list must load exactly that many
        // rows.
        int own = ownTransactions("101", false);
        assertTrue(idleUntil(() -> loaded(rv) == own, 30000) && quiet());
        // The first transaction of sales 102 with type OT, TT or NT is handed to 101 on the server
        // only; the break keeps the change to exactly one row, which the app learns of only
        // through the push below.
        for (com.google.gson.JsonElement e : backend.list("transactions")) {
            com.google.gson.JsonObject t = e.getAsJsonObject();
            if ("102".equals(str(t, "sales_user_id")) && str(t, "transaction_type").matches("OT|TT|NT")) {
                t.addProperty("sales_user_id", "101"); // the customer sends this one to sales 101
                break;
            }
        }
        // The messaging service is built and fed a data message with system "sendtosales"; with
        // the list in front, that alone must reload it to own + 1 rows.
        org.robolectric.Robolectric.buildService(com.renralin.privilegemore.Utils.MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sales").addData("title", "Sent")
                        .addData("content", "A customer sent you a transaction").addData("system", "sendtosales").build());
        assertTrue(idleUntil(() -> loaded(rv) == own + 1, 30000));
    }

    @Test
    public void transactionListSortsSearchesRefreshesPagesDeletesAndOpensVerify() throws Exception {
        // A page size of 2 makes the list fetch several pages, so loaded reaching own shows that
        // paging collects every row.
        config.put("zPagingCount", "2");
        writeConfig();
        HomeSalesActivity home = salesHome(0);
        View page = fragment(home, R.id.frame_content_sales).getView();
        RecyclerView rv = page.findViewById(R.id.rvHistorySales);
        int own = ownTransactions("101", false);
        assertTrue(idleUntil(() -> loaded(rv) == own, 30000));
        // The default order is newest first: the top row must carry the latest transaction id of
        // sales 101.
        assertEquals("newest first", latest("101", false), ((TextView) row(rv, 0).findViewById(R.id.tvTranID)).getText().toString());

        // The search button reveals the search field; a name search leaves only that customer's
        // rows, shown with the prefix the list puts before names.
        click(page, R.id.blockSearchBtn);
        assertEquals(View.VISIBLE, page.findViewById(R.id.blockSearchEdt).getVisibility());
        ((EditText) page.findViewById(R.id.edtSearch)).setText("Somsri");
        click(page, R.id.btnSearch);
        assertTrue(settled(page) && quiet());
        for (int i = 0; i < loaded(rv); i++) assertEquals("คุณ Somsri Rakdee", cell(rv, i, R.id.tvName));
        quiet();

        // Pull to refresh drops the search, so the full list of own rows comes back.
        refresh(page);
        assertTrue(idleUntil(() -> loaded(rv) == own, 30000));

        // One row with status d and one with status r are located before any deletion: an r row's
        // swipe raises no dialog, while a d row asks and is then deleted on the server, leaving
        // own - 1 rows.
        int d = position(rv, "d"), r = position(rv, "r");
        swipe(rv, r);
        assertFalse("status r cannot be deleted", shown(R.id.btn_cancle) && latestDialog().isShowing());
        swipe(rv, d);
        // The id is read before confirming, because the row at d changes once it is removed.
        String id = cell(rv, d, R.id.tvTranID);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> count(rv) == own - 1, 20000));
        assertNull(find(id));

        ((android.widget.Spinner) page.findViewById(R.id.spinnerOderBy)).setSelection(2);
        assertTrue(settled(page) && quiet());
        assertTrue(cell(rv, 0, R.id.tvBrandCar).compareTo(cell(rv, 1, R.id.tvBrandCar)) <= 0);

        // Tapping a row replaces the list with the verify fragment, which receives the row's id as
        // its transaction_id argument.
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        assertTrue(fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.VerifyMainFragment);
        assertEquals(cell(rv, 0, R.id.tvTranID), fragment(home, R.id.frame_content_sales).getArguments().getString("transaction_id"));
    }

    @Test
    public void coBrandingListAndDeleteUseTheCoBrandingCalls() throws Exception {
        // salesHome(2) opens the co-branding home, whose list holds only codes starting with TC,
        // TM or MC.
        HomeSalesActivity home = salesHome(2);
        View page = fragment(home, R.id.frame_content_sales).getView();
        RecyclerView rv = page.findViewById(R.id.rvHistorySales);
        int own = ownTransactions("101", true);
        assertTrue(idleUntil(() -> loaded(rv) == own, 30000));
        for (int i = 0; i < own; i++) assertTrue(cell(rv, i, R.id.tvCode).matches("(TC|TM|MC).*"));
        // A row with status w is swiped and confirmed; the server loses it and the list shrinks by
        // one.
        int w = position(rv, "w");
        String id = cell(rv, w, R.id.tvTranID);
        swipe(rv, w);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> count(rv) == own - 1, 20000));
        assertNull(find(id));
        // the row that stood below the deleted one opens with its details (cobranding/gettransactionsale)
        String open = cell(rv, w, R.id.tvTranID);
        row(rv, w).findViewById(R.id.btnCardview).performClick();
        View verify = fragment(home, R.id.frame_content_sales).getView();
        // The verify page fills tvStatusVerify once its detail call answers; waiting on it keeps
        // the code check below from reading an empty field.
        assertTrue(idleUntil(() -> ((TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        assertEquals(str(find(open), "trans_code"), text(verify, R.id.tvTransCode));
    }

    // ---- check code ----

    @Test
    public void checkCodeOfAnOpenTransactionOpensVerify() {
        HomeSalesActivity home = salesHome(0);
        tab(home, 1);
        // The lowercase code still finds transaction 46 of sales 101; the verify test below enters
        // the same code in capitals.
        checkCode(home, R.id.frame_content_sales, "p2wq8x");
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.VerifyMainFragment, 20000));
        assertEquals("46", fragment(home, R.id.frame_content_sales).getArguments().getString("transaction_id"));
        assertEquals("101", str(find("46"), "sales_user_id"));
    }

    @Test
    public void checkCodeOfANewPrivilegeStartsTheUssdFlowByType() {
        HomeSalesActivity home = salesHome(0);
        tab(home, 1);
        // Each of the three unused codes starts the flow chosen by its privilege type; this first
        // one, type OT, lands on the special offer and stores the customer's phone and privilege
        // text in toyota_transaction.
        checkCode(home, R.id.frame_content_sales, "U7K4PA");
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment, 20000));
        SharedPreferences trans = RuntimeEnvironment.getApplication().getSharedPreferences("toyota_transaction", Context.MODE_PRIVATE);
        assertEquals("OT", trans.getString("detail_type", ""));
        assertEquals("0861112222", trans.getString("phone_number", ""));
        assertEquals("Privilege for owners of other cars", trans.getString("getDesc1", ""));
        android.widget.NumberPicker models = fragment(home, R.id.frame_content_sales).getView().findViewById(R.id.SelectCarModel);
        assertTrue(idleUntil(() -> models.getMaxValue() > 0, 20000)); // the models are in before the user leaves

        // Going back to the check-code tab in the middle of a flow asks first; the confirmation is
        // accepted before the next code.
        tab(home, 1);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        checkCode(home, R.id.frame_content_sales, "U3TT9B");
        // The second code opens the privilege picker, with the tip about sharing the code with a
        // friend.
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeCustomer.SelectPrivilegeFragment, 20000));
        assertEquals("Share your privilege code with a friend who buys a new Toyota.",
                text(fragment(home, R.id.frame_content_sales).getView(), R.id.tvTipFGF));

        tab(home, 1);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        checkCode(home, R.id.frame_content_sales, "U5NT2C");
        // The third code asks for a friend code in a dialog; an unknown one sets an error on the
        // field and keeps the dialog open.
        assertTrue(idleUntil(() -> shown(R.id.edt_friend_code), 20000));
        Dialog friend = latestDialog();
        ((EditText) friend.findViewById(R.id.edt_friend_code)).setText("NOSUCH");
        click(friend.getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> ((EditText) friend.findViewById(R.id.edt_friend_code)).getError() != null, 20000));
        assertEquals("This friend code does not exist.", ((EditText) friend.findViewById(R.id.edt_friend_code)).getError().toString());
        ((EditText) friend.findViewById(R.id.edt_friend_code)).setText("FK7Q2M9A");
        click(friend.getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment, 20000));
        assertFalse(friend.isShowing());
        assertEquals("FK7Q2M9A", trans.getString("trans_friend_code", ""));
        assertTrue(trans.getString("DataFriend", "").contains("Kanya Wongsa"));
    }

    @Test
    public void checkCodeWarnsOfAnUnknownOrUsedCodeAndAsksForAnEmptyOne() {
        HomeSalesActivity home = salesHome(0);
        tab(home, 1);
        View page = fragment(home, R.id.frame_content_sales).getView();
        // An empty code is refused on the field before any request.
        checkCode(home, R.id.frame_content_sales, "");
        assertNotNull(((EditText) page.findViewById(R.id.edtCode)).getError());
        // An unknown code is named in the message; a code that exists but is not open cannot be
        // checked, and in both cases the page stays on check code.
        checkCode(home, R.id.frame_content_sales, "ZZZ999");
        assertTrue(idleUntil(() -> shown(R.id.tv_message), 20000));
        assertTrue(text(latestDialog().getWindow().getDecorView(), R.id.tv_message).contains("ZZZ999 was not found"));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        checkCode(home, R.id.frame_content_sales, "N6QW2H");
        assertTrue(idleUntil(() -> shown(R.id.tv_message) && text(latestDialog().getWindow().getDecorView(), R.id.tv_message).contains("cannot be checked"), 20000));
        assertTrue(fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.CheckCodeFragment);
    }

    // ---- successful transactions ----

    @Test
    public void successfulListShowsStatusSSortsSearchesAndOpensVerifyReadOnly() {
        HomeSalesActivity home = salesHome(0);
        tab(home, 2);
        View page = fragment(home, R.id.frame_content_sales).getView();
        RecyclerView rv = page.findViewById(R.id.rvHistorySales);
        // ownWithStatus counts 101's regular transactions with status s; the test needs at least
        // one.
        int n = ownWithStatus("101", false, "s");
        assertTrue(n > 0);
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000));
        for (int i = 0; i < n; i++) assertEquals("s", cell(rv, i, R.id.tvStatus));
        assertTrue(quiet());
        ((android.widget.Spinner) page.findViewById(R.id.spinnerOderBy)).setSelection(1);
        assertTrue(settled(page) && idleUntil(() -> loaded(rv) == n, 30000) && quiet());
        for (int i = 1; i < n; i++) assertTrue(cell(rv, i - 1, R.id.tvBrandCar).compareTo(cell(rv, i, R.id.tvBrandCar)) <= 0);
        click(page, R.id.blockSearchBtn);
        ((EditText) page.findViewById(R.id.edtSearch)).setText(cell(rv, 0, R.id.tvCode));
        String code = cell(rv, 0, R.id.tvCode);
        click(page, R.id.btnSearch);
        assertTrue(settled(page) && quiet());
        assertEquals(1, count(rv));
        assertEquals(code, cell(rv, 0, R.id.tvCode));
        // Opened from the successful list, verify is read-only: the home title, no submit button
        // and no checker block.
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        Fragment verify = fragment(home, R.id.frame_content_sales);
        assertTrue(verify instanceof com.renralin.privilegemore.HomeSales.VerifyMainFragment);
        assertTrue(idleUntil(() -> ((TextView) verify.getView().findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        assertEquals(home.getString(R.string.verify_title_home), text(verify.getView(), R.id.tvTitleVerify));
        assertEquals(View.GONE, verify.getView().findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, verify.getView().findViewById(R.id.blockChecker).getVisibility());
    }


    // ---- verify, result ----

    @Test
    public void verifySubmitsACompleteTransactionAndShowsTheSuccessWithThePromotion() {
        HomeSalesActivity home = salesHome(0);
        tab(home, 1);
        // P2WQ8X opens transaction 46; once the detail has loaded, idle lets the rest of the
        // fields settle before the code and body number are read.
        checkCode(home, R.id.frame_content_sales, "P2WQ8X");
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.VerifyMainFragment, 20000));
        View verify = fragment(home, R.id.frame_content_sales).getView();
        assertTrue(idleUntil(() -> ((TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        idle();
        assertEquals("TT2403-0046", text(verify, R.id.tvTransCode));
        assertEquals("MR0EX3CD900334455", text(verify, R.id.tvBodyNumber));
        // Submit asks first; confirming completes the transaction, status s on the server, and
        // opens RegisterActivity with the success layout.
        click(verify, R.id.btnSubmit);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        Activity result = followTo(home, com.renralin.privilegemore.HomeSales.RegisterActivity.class, 20000);
        assertEquals("s", str(find("46"), "status"));
        assertNotNull(result.findViewById(R.id.btnGoHomeS));
        assertEquals("TT2403-0046", text(result.getWindow().getDecorView(), R.id.tvTransCodeS));
        assertTrue(idleUntil(() -> shown(R.id.tvContent), 20000));
        // The promotion dialog shows HTML in a WebView, read from the last loadDataWithBaseURL the
        // shadow recorded.
        String html = shadowOf((android.webkit.WebView) latestDialog().findViewById(R.id.tvContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Big March Sale"));
        click(latestDialog().getWindow().getDecorView(), R.id.btnClose);
        // Going home from the success screen lands on the successful tab.
        click(result.getWindow().getDecorView(), R.id.btnGoHomeS);
        HomeSalesActivity back = followTo(result, HomeSalesActivity.class, 5000);
        assertTrue(fragment(back, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.NotiSalesFragment);
    }

    @Test
    public void incompleteTransactionGivesTheWarningScreenWhichSharesItsPicture() {
        HomeSalesActivity home = salesHome(0);
        RecyclerView rv = fragment(home, R.id.frame_content_sales).getView().findViewById(R.id.rvHistorySales);
        assertTrue(idleUntil(() -> loaded(rv) == ownTransactions("101", false), 30000));
        // A d row is incomplete: submitting it sets status r and shows the warning layout asking
        // for more documents.
        int d = position(rv, "d");
        String id = cell(rv, d, R.id.tvTranID);
        row(rv, d).findViewById(R.id.btnCardview).performClick();
        View verify = fragment(home, R.id.frame_content_sales).getView();
        assertTrue(idleUntil(() -> ((TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        click(verify, R.id.btnSubmit);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        Activity result = followTo(home, com.renralin.privilegemore.HomeSales.RegisterActivity.class, 20000);
        assertEquals("r", str(find(id), "status"));
        View root = result.getWindow().getDecorView();
        assertTrue(text(root, R.id.tvAlertR).startsWith("Please send"));
        // A condition that never holds makes this idle the full 3000 ms, giving the result screen
        // time to prepare its picture before the share tap.
        idleUntil(() -> false, 3000);
        click(root, R.id.shareLineR);
        Intent share = shadowOf(result).getNextStartedActivity();
        assertNotNull(share);
        // The share may start the send intent itself or one wrapped in a chooser; either action
        // passes, and the assertion message shows the actual one.
        assertTrue(share.getAction(), share.getAction().equals(Intent.ACTION_SEND_MULTIPLE) || share.getAction().equals(Intent.ACTION_CHOOSER));
        // Going home from the warning screen lands on the transaction list tab.
        click(root, R.id.btnGoHomeR);
        HomeSalesActivity back = followTo(result, HomeSalesActivity.class, 5000);
        assertTrue(fragment(back, R.id.frame_content_sales) instanceof com.renralin.privilegemore.HomeSales.HomeSalesFragment);
        // reopened, it shows no trade-in: the server keeps "0" for none
        assertEquals("0", str(find(id), "trade_in"));
        RecyclerView list = fragment(back, R.id.frame_content_sales).getView().findViewById(R.id.rvHistorySales);
        assertTrue(idleUntil(() -> loaded(list) == ownTransactions("101", false), 30000) && quiet());
        int at = 0;
        while (!cell(list, at, R.id.tvTranID).equals(id)) at++;
        row(list, at).findViewById(R.id.btnCardview).performClick();
        View again = fragment(back, R.id.frame_content_sales).getView();
        assertTrue(idleUntil(() -> ((TextView) again.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        assertEquals(back.getString(R.string.verify_no_trade_in), text(again, R.id.tvTradeIn));
    }
}
