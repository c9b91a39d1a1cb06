/*
 * Robolectric tests that drive the checker role from the app's start to a screen state, then check
 * that state against the test backend. Most tests enter through checkerHome, which launches a
 * saved checker session, waits for the splash to start its next activity, and builds
 * HomeCheckerActivity from that intent under the kept controller field so a test can pause and
 * resume it. Expected list sizes come from withStatus, which counts backend transactions by
 * status, so assertions follow the backend data rather than fixed numbers. Each wait is a bounded
 * idleUntil poll with a timeout in milliseconds.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;
import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;
import com.renralin.privilegemore.HomeChecker.HomeSuccessCKFragment;
import com.renralin.privilegemore.HomeChecker.HomeWaitCKFragment;
import com.renralin.privilegemore.HomeSales.CheckCodeFragment;
import com.renralin.privilegemore.HomeSales.RegisterActivity;
import com.renralin.privilegemore.HomeSales.VerifyMainFragment;
import com.renralin.privilegemore.Utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The checker's jobs, each from the app's start. */
public class CheckerTest extends SalesAppTest {

    @Test
    public void typedCheckerLoginOpensTheWaitingListOfEverySalesUser() {
        LoginActivity login = loginScreen();
        // Typing the credentials, rather than using a saved session, makes this test cover the
        // login screen itself; followTo is given a 30000 ms bound to reach the checker home.
        type(login, "C2001", "check1234");
        HomeCheckerActivity home = followTo(login, HomeCheckerActivity.class, 30000);
        // After login the stored user type must be the checker code "ck".
        assertEquals("ck", sales().getString("user_type", ""));
        Fragment wait = fragment(home, R.id.frame_content_checker);
        assertTrue(wait instanceof HomeWaitCKFragment);
        RecyclerView rv = wait.getView().findViewById(R.id.rvHistorySales);
        // The expected row count is read from the backend at run time, so the test holds for any
        // number of waiting transactions.
        int n = withStatus("ck");
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000));
        java.util.Set<String> salesNames = new java.util.HashSet<>();
        for (int i = 0; i < n; i++) {
            assertEquals("ck", cell(rv, i, R.id.tvStatus));
            // Each row's transaction id is looked up in the backend to collect its sales user; the
            // set drops repeats.
            salesNames.add(str(find(cell(rv, i, R.id.tvTranID)), "sales_user_id"));
        }
        // Two or more distinct sales users show the waiting list is not limited to one sales
        // user's transactions.
        assertTrue("more than one sales user", salesNames.size() > 1);
    }

    @Test
    public void checkerHomeSwitchesTabsAndAsksBeforeMenuLogoutAndExit() {
        HomeCheckerActivity home = checkerHome();
        tab(home, 1);
        assertTrue(fragment(home, R.id.frame_content_checker) instanceof HomeSuccessCKFragment);
        tab(home, 0);
        assertTrue(fragment(home, R.id.frame_content_checker) instanceof HomeWaitCKFragment);
        // Back on the checker home raises a confirm dialog; cancelling it must leave the waiting
        // list in place.
        home.onBackPressed();
        assertTrue(shown(R.id.btn_cancle));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_cancle);
        RecyclerView rv = fragment(home, R.id.frame_content_checker).getView().findViewById(R.id.rvHistorySales);
        // A row must exist before one can be opened, so the test waits for at least one.
        assertTrue(idleUntil(() -> count(rv) > 0, 20000));
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        assertTrue(fragment(home, R.id.frame_content_checker) instanceof VerifyMainFragment);
        // Changing tab while the verify screen is open asks first; submitting that dialog lets the
        // switch to the checked tab go through.
        tab(home, 1);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(fragment(home, R.id.frame_content_checker) instanceof HomeSuccessCKFragment);
        View page = fragment(home, R.id.frame_content_checker).getView();
        // Logout from the menu also asks first; after submit the app must land on the customer
        // login, the backend must hold no session for checker 201, and the local isLogin flag must
        // be false.
        clickLogout(page);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        followTo(home, LoginCustomer.class, 20000);
        assertNull(backend.auth().salesSession("201"));
        assertFalse(sales().getBoolean("isLogin", false));
    }

    @Test
    public void waitingListSortsSearchesRefreshesAndReloadsOnACheckerPush() throws Exception {
        // Written before checkerHome so the list starts with a page size of two; loading all n
        // rows then needs more than one page whenever n is above 2.
        config.put("zPagingCount", "2");
        writeConfig();
        HomeCheckerActivity home = checkerHome();
        // Local alias of the field checkerHome set, used below to pause and resume the same
        // activity.
        org.robolectric.android.controller.ActivityController<HomeCheckerActivity> controller = this.controller;
        View page = fragment(home, R.id.frame_content_checker).getView();
        RecyclerView rv = page.findViewById(R.id.rvHistorySales);
        int n = withStatus("ck");
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000));
        // Row 0 under the default order, kept to prove the next order moves a different row to the
        // top.
        String newest = cell(rv, 0, R.id.tvTranID);

        ((Spinner) page.findViewById(R.id.spinnerOderBy)).setSelection(1);
        // Spinner index 1 is expected to put the oldest first, so row 0 must no longer be the same
        // transaction.
        assertTrue(settled(page) && quiet());
        assertFalse("oldest first", newest.equals(cell(rv, 0, R.id.tvTranID)));
        ((Spinner) page.findViewById(R.id.spinnerOderBy)).setSelection(3);
        assertTrue(settled(page) && quiet());
        // Under spinner index 3 the rows are compared by their sales user's full name; the check
        // accepts equal or descending names.
        String first = salesName(cell(rv, 0, R.id.tvTranID)), second = salesName(cell(rv, 1, R.id.tvTranID));
        assertTrue(first + " before " + second, first.compareTo(second) >= 0);

        swipe(rv, 0);
        // Swiping a waiting row must not bring up the confirm dialog, since waiting rows cannot be
        // deleted.
        assertFalse("a waiting row cannot be deleted", shown(R.id.btn_submit));

        // The search box opens from blockSearchBtn; afterwards each shown row must belong to sales
        // user 102, the one the typed text is expected to match.
        click(page, R.id.blockSearchBtn);
        ((EditText) page.findViewById(R.id.edtSearch)).setText("Suda");
        click(page, R.id.btnSearch);
        assertTrue(settled(page) && quiet());
        for (int i = 0; i < count(rv); i++) assertEquals("102", str(find(cell(rv, i, R.id.tvTranID)), "sales_user_id"));
        quiet();

        // A refresh must bring the list back to all n waiting rows after the search narrowed it.
        refresh(page);
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000) && quiet());

        // another sales user sends a transaction to the checker, whose app is in the background: the push
        // leaves the reload for the return to the list
        find("41").addProperty("status", "ck");
        // Pausing sends the activity to the background before the push arrives; transaction 41 was
        // just moved to the waiting status, so a reload will find one more row.
        controller.pause();
        // The messaging service is built and created directly, and the data pair
        // system=sendchecker marks the message as the checker push.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("checker").addData("title", "Check")
                .addData("content", "A transaction waits for you").addData("system", "sendchecker").build());
        // Resuming returns to the list, where the deferred reload must run and reach n + 1 rows.
        controller.resume();
        assertTrue(settled(page) && quiet());
        assertTrue(idleUntil(() -> loaded(rv) == n + 1, 30000));
    }

    @Test
    public void checkerPushWithTheWaitingListInFrontReloadsItAtOnce() {
        HomeCheckerActivity home = checkerHome();
        RecyclerView rv = fragment(home, R.id.frame_content_checker).getView().findViewById(R.id.rvHistorySales);
        int n = withStatus("ck");
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000) && quiet());
        find("41").addProperty("status", "ck");
        // Same push as the background case but with the list in front and no pause, so the reload
        // must happen without a resume.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("checker")
                .addData("title", "Check").addData("content", "A transaction waits for you").addData("system", "sendchecker").build());
        assertTrue(idleUntil(() -> loaded(rv) == n + 1, 30000));
    }

    @Test
    public void approvingAWaitingTransactionShowsTheCheckedResultAndGoesHome() {
        HomeCheckerActivity home = checkerHome();
        RecyclerView rv = fragment(home, R.id.frame_content_checker).getView().findViewById(R.id.rvHistorySales);
        assertTrue(idleUntil(() -> loaded(rv) == withStatus("ck"), 30000));
        String id = cell(rv, 0, R.id.tvTranID);
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        View verify = fragment(home, R.id.frame_content_checker).getView();
        // Non-empty status text is the sign that the verify screen has loaded the transaction.
        assertTrue(idleUntil(() -> ((android.widget.TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        // For a checker the submit button stays hidden; approve and reject are the actions.
        assertEquals(View.GONE, verify.findViewById(R.id.btnSubmit).getVisibility());
        click(verify, R.id.btnApprove);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        // The result is shown by RegisterActivity, which the confirm submit must start.
        Activity result = followTo(home, RegisterActivity.class, 20000);
        // The backend must now hold the approved status "cky" and checker 201 as the transaction's
        // checker.
        assertEquals("cky", str(find(id), "status"));
        assertEquals("201", str(find(id), "checker_user_id"));
        // Going home from an approved result opens the checked tab, whose row count must match the
        // backend's "cky" count, the approved row included.
        click(result.getWindow().getDecorView(), R.id.btnGoHomeS);
        HomeCheckerActivity back = followTo(result, HomeCheckerActivity.class, 5000);
        Fragment checked = fragment(back, R.id.frame_content_checker);
        assertTrue(checked instanceof HomeSuccessCKFragment);
        RecyclerView done = checked.getView().findViewById(R.id.rvHistorySales);
        assertTrue(idleUntil(() -> loaded(done) == withStatus("cky"), 30000));
    }

    @Test
    public void rejectingGivesTheWarningResultAndGoesBackToTheWaitingList() {
        HomeCheckerActivity home = checkerHome();
        RecyclerView rv = fragment(home, R.id.frame_content_checker).getView().findViewById(R.id.rvHistorySales);
        assertTrue(idleUntil(() -> loaded(rv) == withStatus("ck"), 30000));
        String id = cell(rv, 0, R.id.tvTranID);
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        View verify = fragment(home, R.id.frame_content_checker).getView();
        assertTrue(idleUntil(() -> ((android.widget.TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        click(verify, R.id.btnReject);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        Activity result = followTo(home, RegisterActivity.class, 20000);
        // Rejecting must store status "ckn" for the opened transaction.
        assertEquals("ckn", str(find(id), "status"));
        // The reject result's home button leads back to the waiting list, not the checked tab.
        click(result.getWindow().getDecorView(), R.id.btnGoHomeR);
        HomeCheckerActivity back = followTo(result, HomeCheckerActivity.class, 5000);
        assertTrue(fragment(back, R.id.frame_content_checker) instanceof HomeWaitCKFragment);
    }

    @Test
    public void checkedListShowsCheckedTransactionsAndOpensThemReadOnly() {
        HomeCheckerActivity home = checkerHome();
        tab(home, 1);
        View page = fragment(home, R.id.frame_content_checker).getView();
        RecyclerView rv = page.findViewById(R.id.rvHistorySales);
        int n = withStatus("cky");
        assertTrue(idleUntil(() -> loaded(rv) == n, 30000));
        // Every row on the checked tab must show the "cky" status.
        for (int i = 0; i < n; i++) assertEquals("cky", cell(rv, i, R.id.tvStatus));
        ((Spinner) page.findViewById(R.id.spinnerOderBy)).setSelection(2);
        assertTrue(settled(page) && quiet());
        // Spinner index 2 is expected to order rows ascending by tvBrandCar, so row 0's value must
        // not come after row 1's.
        assertTrue(cell(rv, 0, R.id.tvBrandCar).compareTo(cell(rv, 1, R.id.tvBrandCar)) <= 0);
        row(rv, 0).findViewById(R.id.btnCardview).performClick();
        Fragment verify = fragment(home, R.id.frame_content_checker);
        assertTrue(verify instanceof VerifyMainFragment);
        assertTrue(idleUntil(() -> ((android.widget.TextView) verify.getView().findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        // Opened from the checked list, the verify screen hides the checker action block, so the
        // transaction is read only.
        assertEquals(View.GONE, verify.getView().findViewById(R.id.blockChecker).getVisibility());
    }

    @Test
    public void checkCodeUnderTheCheckerOpensVerifyInTheCheckerFrame() {
        HomeCheckerActivity first = checkerHome();
        Bundle data = new Bundle();
        data.putInt("isMenu", 2);
        // Restarting the home with a data bundle whose isMenu is 2 puts the check-code screen in
        // the checker frame instead of the waiting list.
        HomeCheckerActivity home = start(new Intent(first, HomeCheckerActivity.class).putExtra("data", data));
        assertTrue(fragment(home, R.id.frame_content_checker) instanceof CheckCodeFragment);
        // The entered code must resolve to transaction 49, which is passed to the verify screen as
        // its transaction_id argument.
        checkCode(home, R.id.frame_content_checker, "M2ZX6B");
        assertTrue(idleUntil(() -> fragment(home, R.id.frame_content_checker) instanceof VerifyMainFragment, 20000));
        assertEquals("49", fragment(home, R.id.frame_content_checker).getArguments().getString("transaction_id"));
        View verify = fragment(home, R.id.frame_content_checker).getView();
        assertTrue(idleUntil(() -> ((android.widget.TextView) verify.findViewById(R.id.tvStatusVerify)).length() > 0, 20000));
        // Reached through a code, the verify screen shows the checker block, unlike the
        // checked-list case.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.blockChecker).getVisibility());
    }

    // ---- helpers ----

    private org.robolectric.android.controller.ActivityController<HomeCheckerActivity> controller;

    /** The checker home a saved checker login opens (kept under its controller so the test can leave and return to it). */
    private HomeCheckerActivity checkerHome() {
        // Launches with a saved session for checker user 201; the splash gets up to 30 seconds to
        // start its next screen.
        Activity splash = launchSaved("201", "C2001", "check1234", "ck");
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
        // The home is built from the intent the splash actually started, so any extras it set are
        // kept; setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(HomeCheckerActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    /**
     * Counts backend transactions whose status equals the argument; the result is 0 when none
     * match.
     */
    private int withStatus(String status) {
        int n = 0;
        for (com.google.gson.JsonElement e : backend.list("transactions"))
            if (status.equals(str(e.getAsJsonObject(), "status"))) n++;
        return n;
    }

    /**
     * Turns a transaction id into "first last" by finding its sales_user_id among the backend's
     * sales_users; the result is an empty string when no user matches.
     */
    private String salesName(String transactionId) {
        String id = str(find(transactionId), "sales_user_id");
        for (com.google.gson.JsonElement e : backend.list("sales_users"))
            if (id.equals(str(e.getAsJsonObject(), "user_id")))
                return str(e.getAsJsonObject(), "first_name") + " " + str(e.getAsJsonObject(), "last_name");
        return "";
    }
}
