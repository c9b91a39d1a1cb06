/*
 * Drives the booking screens a sales user reaches from the product menu: the draft, code and
 * success tabs, the detail form with its picture capture, and the result screens, checking the UI
 * and the backend's bookings afterwards. All tests but the dev-log one start through home(series),
 * which saves a live sales login and walks launch, menu card 1 and a series to
 * HomeBookingActivity, or through newBooking, which goes on through the code tab. Pictures enter
 * through pick, which runs the camera screen's gallery path and hands its result back to the
 * detail. clickHandler finds buttons by the android:onClick method name their layout declares.
 * Several helpers read private fields by reflection: the swipe helper's callback, the refresh
 * listener and the click listener's method name.
 */
package com.renralin.toyotabooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.privilegemore.AppTest;
import com.renralin.privilegemore.MenuSalesActivity;
import com.renralin.privilegemore.MenuSalesModelActivity;
import com.renralin.toyotabooking.CameraDetector.CameraActivity;
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity;
import com.renralin.toyotabooking.HomeBooking.HomeCheckOtpFragment;
import com.renralin.toyotabooking.HomeBooking.HomeDraftFragment;
import com.renralin.toyotabooking.HomeBooking.HomeSuccessFragment;
import com.renralin.toyotabooking.TransBooking.DetailBookingActivity;
import com.renralin.toyotabooking.TransBooking.RegisBookingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import backend.ScanApi;

/**
 * The booking part, reached by a sales user from the product menu: MenuSales → "Booking" → a series → HomeBooking.
 * Real pictures (native graphics): a scanned card's text travels in the picture's pixel code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BookingTest.GalleryBitmaps.class)
public class BookingTest extends AppTest {

    /** MediaStore.Images.Media.getBitmap as the platform has it (the host's default gives a blank 100x100 stand-in). */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
            // The stream is closed once decoded; data that is not a picture makes decodeStream
            // return null rather than throw.
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // ---- jobs ----

    @Test
    public void homeTabsBackToMenuLogoutAndExit() {
        HomeBookingActivity home = home(0);
        assertTrue(fragment(home) instanceof HomeDraftFragment);
        // booking's requests wait as long as the config document says (zTimeoutMain)
        assertEquals(120000, com.renralin.toyotabooking.Utils.Configs.TIMEOUT_ION_MAIN_MINUTES);
        // Each menu handler swaps the fragment tagged isFromTabBar: add-transaction gives the code
        // check, success gives the success list.
        clickHandler(home, "onClickMenuAddTrans");
        assertTrue(fragment(home) instanceof HomeCheckOtpFragment);
        clickHandler(home, "onClickMenuSuccess");
        assertTrue(fragment(home) instanceof HomeSuccessFragment);

        // Home asks first; confirming resets is_select_menu to 0 and starts an intent whose data
        // bundle carries action menuSales.
        clickHandler(home, "onClickHome");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertEquals(0, sales().getInt("is_select_menu", -1));
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals("menuSales", menu.getBundleExtra("data").getString("action"));
        // startAsAndroid runs that intent, followTo reaches the product menu, and fromMenu opens
        // the first series again.
        home = fromMenu(followTo(startAsAndroid(menu), MenuSalesActivity.class, 20000), 0);
        home.onBackPressed();
        // Back asks with the exit message; cancel leaves the activity running.
        assertEquals(getString(R.string.dialog_message_exit), text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_cancle);
        assertFalse(home.isFinishing());

        // Logout asks, then ends 101's server session, clears isLogin and restarts at the splash
        // screen.
        clickHandler(home, "onClickLogout");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        // home is reassigned above, so the lambdas need this final copy.
        HomeBookingActivity h = home;
        assertTrue(idleUntil(() -> shadowOf(h).peekNextStartedActivity() != null, 20000));
        assertEquals("com.renralin.privilegemore.SplashScreenActivity", shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sales().getBoolean("isLogin", false));
        assertNull(backend.auth().salesSession("101"));

        // exit: OK closes the task and ends the process (stopped here at System.exit)
        h.onBackPressed();
        // A temporary security manager lets every permission through but turns System.exit into a
        // SecurityException carrying the status, so the exit is seen without ending the test JVM;
        // finally puts the previous manager back on every path.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            latestDialog().findViewById(R.id.btn_submit).performClick();
            // Getting here means OK returned without calling System.exit.
            throw new AssertionError("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Besides exiting, OK finishes the activity.
        assertTrue(h.isFinishing());
    }

    @Test
    public void draftListSortSearchPagingLastDateDeleteAndOpen() throws Exception {
        config.put("zPagingCount", "1");
        writeConfig();
        HomeBookingActivity home = home(0);
        RecyclerView list = home.findViewById(R.id.rvHomeDraft);
        // one row a page: scrolled to its end, the list asks for the second draft of the series (1 d, 2 e)
        assertTrue(idleUntil(() -> rows(list) == 1, 20000));
        list.scrollBy(0, 5000);
        assertTrue(idleUntil(() -> rows(list) == 2, 20000));
        assertEquals("1", rowText(list, 0, R.id.tvTranID));
        assertEquals("2", rowText(list, 1, R.id.tvTranID));

        View root = fragment(home).getView();
        ((android.widget.Spinner) root.findViewById(R.id.spinnerOderBy)).setSelection(1);
        assertTrue(idleUntil(() -> rows(list) == 1 && rowText(list, 0, R.id.tvTranID).equals("2"), 20000));

        click(root, R.id.blockSearchBtn);
        ((EditText) root.findViewById(R.id.edtSearch)).setText("Somsri");
        // A name search leaves the one draft of that customer.
        click(root, R.id.btnSearch);
        assertTrue(idleUntil(() -> rows(list) == 1, 20000));
        assertEquals("คุณ Somsri Rakdee", rowText(list, 0, R.id.tvName));

        // The last-update label fills once drafts are in; tapping it lists their dates in a
        // dialog, two for these drafts.
        assertTrue(idleUntil(() -> text(root, R.id.tvLastUpdateD).startsWith("Latest date : "), 20000));
        click(root, R.id.tvLastUpdateD);
        RecyclerView dates = latestDialog().findViewById(R.id.rv_list);
        assertEquals(2, dates.getAdapter().getItemCount());
        latestDialog().dismiss();

        // pull to refresh: the whole list again (1, then 2 on the second page; both rows drawn)
        android.support.v4.widget.SwipeRefreshLayout refresh = root.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // directly runs the same reload as a pull.
        Field f = refresh.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        assertTrue(idleUntil(() -> !refresh.isRefreshing() && rows(list) == 1, 20000));
        list.scrollBy(0, 5000);
        assertTrue(idleUntil(() -> rows(list) == 2, 20000));
        // Laying the list out binds holders for both rows, which swipe needs because it only looks
        // up a holder that is already bound.
        row(list, 1);

        // swipe the first row away: confirm → deletetransaction; then tap the row that was below it
        swipe(list, 0);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> rows(list) == 1, 20000));
        // Draft 1 is gone from the backend; the remaining row is draft 2, which opens on page 2
        // with the customer's name and its code.
        assertNull(backendBooking("1"));
        clickRowView(list, 0, R.id.btnCardview);
        DetailBookingActivity detail = (DetailBookingActivity) follow(home, 5000);
        assertTrue(idleUntil(() -> text(detail, R.id.edtNameCard).equals("Somsri Rakdee"), 20000));
        assertEquals("BK8H3J", text(detail, R.id.tvOTPDraft));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.page2).getVisibility());
    }

    @Test
    public void bookingCodeOpensNewBookingAndWrongCodeShowsMessage() {
        HomeBookingActivity home = home(0);
        clickHandler(home, "onClickMenuAddTrans");
        View root = fragment(home).getView();
        EditText code = root.findViewById(R.id.edtCode);
        // A four-character code is refused on the field for not having six.
        code.setText("bk4t");
        click(root, R.id.btnSubmit);
        assertEquals(getString(R.string.input_otp_6_digit), code.getError().toString());
        // A wrong code comes back in capitals in the alert's message.
        code.setText("zz99zz");
        click(root, R.id.btnSubmit);
        assertTrue(alert().contains("ZZ99ZZ is not correct"));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        // The right code opens the detail on page 1 with both phone numbers and the code in
        // capitals, and the server records sales 101 as the one who checked it.
        code.setText("bk4t7m");
        click(root, R.id.btnSubmit);
        DetailBookingActivity detail = (DetailBookingActivity) follow(home, 20000);
        assertEquals("0899876543", text(detail, R.id.edtCusPhone));
        assertEquals("0811111111", text(detail, R.id.edtSalesPhone));
        assertEquals("BK4T7M", text(detail, R.id.tvOTPDraft));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.page1).getVisibility());
        assertEquals("101", backend.list("booking_codes").get(0).getAsJsonObject().get("checked_by").getAsString());

        // back asks, then clears the transaction and returns to the draft tab
        detail.getSharedPreferences("toyota_transaction", Context.MODE_PRIVATE).edit().putString("pic_type", "IDCard").commit();
        detail.onBackPressed();
        assertEquals(getString(R.string.exit_transection), text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(detail.isFinishing());
        assertFalse(detail.getSharedPreferences("toyota_transaction", Context.MODE_PRIVATE).contains("pic_type"));
        // The intent back home, once started, shows the draft tab.
        assertTrue(fragment(start(shadowOf(detail).getNextStartedActivity())) instanceof HomeDraftFragment);
    }

    @Test
    public void newBookingScanFormRulesPhotoCheckAndCreate() throws Exception {
        DetailBookingActivity detail = newBooking("BK4T7M");
        // A Thai card scan fills the card number and name on page 2 from the text carried in the
        // picture.
        clickHandler(detail, "onClickCardTypeThaiP1");
        pick(detail, ScanApi.sidecarPng("id=1103700012346\nname=ปรีชา ทองดีเสมอ\n"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.page2).getVisibility());
        assertEquals("1103700012346", text(detail, R.id.edtIDCard));
        assertEquals("ปรีชา ทองดีเสมอ", text(detail, R.id.edtNameCard));

        // rules: 13 digits with the Thai check digit, then no date in the future
        ((EditText) detail.findViewById(R.id.edtIDCard)).setText("110370001");
        // Nine digits fail the length rule.
        clickHandler(detail, "onClickSubmitP2");
        assertEquals(getString(R.string.hint_id_card_13_digit), ((EditText) detail.findViewById(R.id.edtIDCard)).getError().toString());
        ((EditText) detail.findViewById(R.id.edtIDCard)).setText("1103700012345");
        // Thirteen digits with a wrong last digit fail the check: weights 13 down to 2 on
        // 110370001234 sum to 148, 148 mod 11 is 5 and 11 - 5 is 6, so only 1103700012346 passes.
        clickHandler(detail, "onClickSubmitP2");
        assertEquals(getString(R.string.hint_id_card_no_patten), ((EditText) detail.findViewById(R.id.edtIDCard)).getError().toString());
        ((EditText) detail.findViewById(R.id.edtIDCard)).setText("1103700012346");
        ((EditText) detail.findViewById(R.id.edtNumBooking)).setText("yr-240318");
        // A booking date two days ahead is refused with an alert; three days back is accepted.
        pickDate(detail, java.time.LocalDate.now().plusDays(2));
        assertTrue(alert().startsWith("กรุณาเลือกวันที่จอง"));
        latestDialog().dismiss();
        pickDate(detail, java.time.LocalDate.now().minusDays(3));
        // Series 0, model 1 and colour 0 give Yaris 1.2 Premium, stored on the server as model
        // 102.
        chooseCar(detail, 0, 1, 0);
        assertEquals("Yaris 1.2 Premium", text(detail, R.id.edtCarModelP2));
        clickHandler(detail, "onClickPaymentCashP2");
        // The first document slot opens the camera screen; pick supplies a picture and the slot's
        // preview shows.
        clickHandler(detail, "onFile1Click");
        pick(detail, ScanApi.sidecarPng("booking form\n"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_attach1).getVisibility());

        // the booking number is already used: checkbooking says ERROR, OK only
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> latestDialog().findViewById(R.id.tvContent) != null
                && text(latestDialog().getWindow().getDecorView(), R.id.tvContent).contains("already used"), 20000));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btn_submit).getVisibility());
        // btn_edit closes the message and leaves the form open for a new number.
        click(latestDialog().getWindow().getDecorView(), R.id.btn_edit);

        ((EditText) detail.findViewById(R.id.edtNumBooking)).setText("yr-new-01");
        // With an unused number the booking is created complete: status s, the number in capitals,
        // one document and an ID card picture stored under /files/.
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        RegisBookingActivity result = (RegisBookingActivity) follow(detail, 20000);
        com.google.gson.JsonObject made = backend.list("bookings").get(backend.list("bookings").size() - 1).getAsJsonObject();
        assertEquals("s", made.get("trans_status").getAsString());
        assertEquals("YR-NEW-01", made.get("book_code").getAsString());
        assertEquals("102", made.get("model_id").getAsString());
        assertEquals(1, made.getAsJsonArray("image").size());
        assertTrue(made.get("idcard_img").getAsString().contains("/files/"));
        assertEquals("ปรีชา ทองดีเสมอ", text(result, R.id.tvNameS));
    }

    @Test
    public void draftEditKeepsServerPhotosAndUpdatesAfterWarning() throws Exception {
        HomeBookingActivity home = home(0);
        RecyclerView list = home.findViewById(R.id.rvHomeDraft);
        assertTrue(idleUntil(() -> rows(list) == 2, 20000));
        clickRowView(list, 1, R.id.btnCardview);
        DetailBookingActivity detail = (DetailBookingActivity) follow(home, 5000);
        // Draft 2 loads with its server document already shown in slot 1.
        assertTrue(idleUntil(() -> text(detail, R.id.edtNumBooking).equals("YR-240302"), 20000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_attach1).getVisibility());
        // A second document is added; the server's first image is kept, giving two.
        clickHandler(detail, "onFile2Click");
        pick(detail, ScanApi.sidecarPng("finance form\n"));
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        // a booking date more than 30 days ago: WARNNIG, the user goes on
        assertTrue(idleUntil(() -> latestDialog().findViewById(R.id.tvContent) != null
                && text(latestDialog().getWindow().getDecorView(), R.id.tvContent).contains("30 days"), 20000));
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.btn_submit).getVisibility());
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        RegisBookingActivity result = (RegisBookingActivity) follow(detail, 20000);
        com.google.gson.JsonObject t = backendBooking("2");
        assertEquals("s", t.get("trans_status").getAsString());
        assertEquals(2, t.getAsJsonArray("image").size());
        assertTrue(t.getAsJsonArray("image").get(0).getAsJsonObject().get("image").getAsString().endsWith("bk_deposit_2_FFCC80.png"));
        assertEquals("BK2403-0002", text(result, R.id.tvTranIDS));
    }

    @Test
    public void completedBookingEditModelAndDeliverWithThreePhotos() throws Exception {
        config.put("zPagingCount", "1");
        writeConfig();
        HomeBookingActivity home = home(0);
        // The success list also pages one row at a time: booking 4 first, then booking 3 after the
        // scroll.
        clickHandler(home, "onClickMenuSuccess");
        RecyclerView list = home.findViewById(R.id.rvHomeSuccess);
        assertTrue(idleUntil(() -> rows(list) == 1, 20000));
        list.scrollBy(0, 5000);
        assertTrue(idleUntil(() -> rows(list) == 2, 20000));
        assertEquals("4", rowText(list, 0, R.id.tvTranID));
        clickRowView(list, 1, R.id.btnCardview);
        DetailBookingActivity detail = (DetailBookingActivity) follow(home, 5000);
        assertTrue(idleUntil(() -> text(detail, R.id.tvTransCodeSuccess).equals("BK2402-0003"), 20000));
        // A completed booking opens read-only, without the confirm bar.
        assertFalse(detail.findViewById(R.id.edtNameCard).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.blockBottomConfirm).getVisibility());

        // a document full screen, with the sales user's watermark and no recapture
        clickHandler(detail, "onImgFile1Click");
        // The watermark is the sales number shown in the product menu header.
        assertEquals("SA-1001", text(latestDialog().getWindow().getDecorView(), R.id.tvWatermark01));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.blockFooter).getVisibility());
        latestDialog().dismiss();

        // Edit unlocks the form; changing the model asks first, then the model and colour pickers
        // choose Yaris 1.2 Premium.
        clickHandler(detail, "onClickEditP2");
        clickHandler(detail, "onClickCarModelP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        tapRow(latestDialog().findViewById(R.id.rv_list), 1);
        tapRow(latestDialog().findViewById(R.id.rv_list), 0);
        assertEquals("Yaris 1.2 Premium", text(detail, R.id.edtCarModelP2));

        // Choosing delivery requires three delivery photos; submitting without them raises this
        // alert.
        clickHandler(detail, "onClickDeliverYes");
        clickHandler(detail, "onClickSubmitP2");
        assertEquals(getString(R.string.please_attach_deliver), alert());
        latestDialog().dismiss();
        for (String slot : new String[]{"onFile1DeliverClick", "onFile2DeliverClick", "onFile3DeliverClick"}) {
            clickHandler(detail, slot);
            pick(detail, ScanApi.sidecarPng("delivery " + slot + "\n"));
        }
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        assertTrue(idleUntil(() -> latestDialog().findViewById(R.id.tvContent) != null
                && text(latestDialog().getWindow().getDecorView(), R.id.tvContent).contains("30 days"), 20000));
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        RegisBookingActivity result = (RegisBookingActivity) follow(detail, 20000);
        com.google.gson.JsonObject t = backendBooking("3");
        // The update records delivery as type 1 with three delivery pictures, and the result
        // screen takes the delivery status-bar colour.
        assertEquals("1", t.get("deliver_type").getAsString());
        assertEquals("102", t.get("model_id").getAsString());
        assertEquals(3, t.getAsJsonArray("deliver_image").size());
        assertEquals(result.getColor(R.color.bgBlueRegisterDeliver), result.getWindow().getStatusBarColor());
    }

    @Test
    public void foreignerCardScanLeavesNumberAndNameToTypeAndSavesADraft() throws Exception {
        DetailBookingActivity detail = newBooking("BK3P8Q");
        // A foreign card's scan leaves the number empty and switches the title to the other-card
        // label, so name and number are typed in.
        clickHandler(detail, "onClickCardForeignerP1");
        pick(detail, ScanApi.sidecarPng("id=AB1234567\nname=John Smith\n"));
        assertEquals("", text(detail, R.id.edtIDCard));
        assertEquals(getString(R.string.bi_card_number_other), text(detail, R.id.tvTitleIDCard));
        ((EditText) detail.findViewById(R.id.edtNameCard)).setText("John Smith");
        ((EditText) detail.findViewById(R.id.edtIDCard)).setText("AB1234567");
        ((EditText) detail.findViewById(R.id.edtNumBooking)).setText("yr-new-03");
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        RegisBookingActivity result = (RegisBookingActivity) follow(detail, 20000);
        com.google.gson.JsonObject made = backend.list("bookings").get(backend.list("bookings").size() - 1).getAsJsonObject();
        // The booking is saved as a draft, status d, with scan type other and sub-type 1.
        assertEquals("other", made.get("scan_type").getAsString());
        assertEquals("1", made.get("scan_other_type").getAsString());
        assertEquals("d", made.get("trans_status").getAsString());
        assertEquals(getString(R.string.bi_card_number_other_def), text(result, R.id.tvTitleIDCardR));
    }

    @Test
    public void resultScreensSaveAndShareTheScreenshotAndGoHome() throws Exception {
        // public Pictures under the external storage root, as on a device
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // an incomplete new booking skips checkbooking and is saved as a draft: the warning layout
        DetailBookingActivity detail = newBooking("BK9R2X");
        // Skipping the scan leaves the booking incomplete, so submitting saves a draft and shows
        // the warning layout.
        clickHandler(detail, "onClickSkipP1");
        ((EditText) detail.findViewById(R.id.edtNameCard)).setText("กัญญา วงษา");
        ((EditText) detail.findViewById(R.id.edtIDCard)).setText("1103700012346");
        ((EditText) detail.findViewById(R.id.edtNumBooking)).setText("yr-new-02");
        pickDate(detail, java.time.LocalDate.now());
        clickHandler(detail, "onClickSubmitP2");
        click(latestDialog().getWindow().getDecorView(), R.id.btn_submit);
        RegisBookingActivity result = (RegisBookingActivity) follow(detail, 20000);
        assertNotNull(result.findViewById(R.id.tvAlertR));
        assertTrue(text(result, R.id.tvAlertR).startsWith("Saved as a draft"));
        // Idling 1500 ms lets the result screen prepare its screenshot before sharing.
        idleUntil(() -> false, 1500);
        result.findViewById(R.id.shareLineR).performClick();
        // Share starts a chooser wrapping a send intent; its first stream is the screenshot,
        // served by the app's file provider under a name ending in the booking code and readable
        // through the content resolver.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shot = (Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.renralin.toyotabooking.provider", shot.getAuthority());
        assertTrue(shot.getPath().endsWith("_BK9R2X.jpg"));
        assertNotNull(result.getContentResolver().openInputStream(shot));
        result.findViewById(R.id.btnGoHomeR).performClick();
        Intent homeIntent = shadowOf(result).getNextStartedActivity();
        // Home carries isMenu 1 in its data bundle, which opens the draft tab.
        assertEquals(1, homeIntent.getBundleExtra("data").getInt("isMenu"));
        assertTrue(fragment(start(homeIntent)) instanceof HomeDraftFragment);
    }

    @Test
    public void devLogsShowsTheChosenDay() throws Exception {
        java.util.Map<String, Object> log = new java.util.HashMap<>();
        log.put("date_stamp", "2024-03-18");
        log.put("trans_id", "1");
        // A log entry is written to Firestore under zLogsConfigs, ToyotaBooking and
        // updatetransaction before the log screen starts.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("zLogsConfigs").document("ToyotaBooking")
                .collection("updatetransaction").document("2024-03-18 10:25:00:25").set(log);
        Activity logs = start(new Intent(RuntimeEnvironment.getApplication(), com.renralin.toyotabooking.Utils._DevManager.DevLogsActivity.class));
        clickHandler(logs, "onClickDate");
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        // DatePickerDialog months start at 0, so 2 is the third month; after the pick the date
        // field starts with the day.
        d.updateDate(2024, 2, 18);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(logs, R.id.edtDevLogDate).startsWith("18"));
    }

    // ---- helpers ----

    /** A new booking from the customer's code, as the code tab opens it. */
    private DetailBookingActivity newBooking(String code) {
        HomeBookingActivity home = home(0);
        clickHandler(home, "onClickMenuAddTrans");
        View root = fragment(home).getView();
        ((EditText) root.findViewById(R.id.edtCode)).setText(code);
        click(root, R.id.btnSubmit);
        DetailBookingActivity detail = (DetailBookingActivity) follow(home, 20000);
        // The detail is ready once its car series field is enabled.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.edtCarSerialP2).isEnabled(), 20000));
        return detail;
    }

    /** The text of the alert dialog shown last, once one shows. */
    private static String alert() {
        // Only an alert with the cancel button gone counts, which leaves out confirmations that
        // show both buttons.
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.tv_message) != null
                && latestDialog().findViewById(R.id.btn_cancle).getVisibility() == View.GONE, 20000));
        return text(latestDialog().getWindow().getDecorView(), R.id.tv_message);
    }

    private static void pickDate(DetailBookingActivity detail, java.time.LocalDate date) {
        clickHandler(detail, "onClickDateBookingP2");
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        // LocalDate months run 1 to 12 and the picker's 0 to 11, so month 3 is passed as 2.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Series, model and colour by their rows in the three pickers. */
    private static void chooseCar(DetailBookingActivity detail, int series, int model, int color) {
        clickHandler(detail, "onClickCarSerialP2");
        // latestDialog and rv_list are looked up again for every tap, since each pick brings up
        // the next list.
        tapRow(latestDialog().findViewById(R.id.rv_list), series);
        tapRow(latestDialog().findViewById(R.id.rv_list), model);
        tapRow(latestDialog().findViewById(R.id.rv_list), color);
    }

    /**
     * The camera screen the detail started, used through its gallery button (the camera gives no picture here): the
     * picked picture goes through the preview's "next" and the camera's result back to the detail.
     */
    private void pick(DetailBookingActivity detail, byte[] png) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        // The detail must have started CameraActivity for a result; that same intent builds the
        // camera screen.
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // Camera info for id 0 is registered, so the shadow reports one camera when the camera
        // screen is built.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        idle();
        cam.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(cam).getNextStartedActivityForResult();
        // The PNG is written to a temp file and returned as the gallery's result as a file URI.
        File f = File.createTempFile("gallery", ".png");
        Files.write(f.toPath(), png);
        shadowOf(cam).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        // Next finishes the camera screen; its result code and intent are then delivered to the
        // detail as the answer to the camera request.
        cam.findViewById(R.id.btn_next).performClick();
        assertTrue(idleUntil(cam::isFinishing, 20000));
        shadowOf(detail).receiveResult(camera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        idle();
        while (shadowOf(detail).getNextStartedActivity() != null) ; // the camera's and the gallery's intents
    }


    private SharedPreferences sales() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A saved sales login (as LoginActivity stores it), the app started, "Booking" then the series at position. */
    private HomeBookingActivity home(int series) {
        // The server addresses go in first, so the launched app sends its requests to backend.
        RuntimeEnvironment.getApplication().getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE).edit()
                .putString("URL_API", backend.baseUrl()).putString("URL_API_BOOKING", backend.bookingUrl()).commit();
        // A live session for 101 on device-1 matches the saved token, so the relogin at start-up
        // succeeds.
        sales().edit().putBoolean("isLogin", true).putString("user_id", "101").putString("username", "S1001")
                .putString("password", "sales1234").putString("device_number", "device-1")
                .putString("token_access", backend.auth().openSales("101", "device-1").token).putString("user_type", "sales").commit();
        return fromMenu(followTo(launch(), MenuSalesActivity.class, 30000), series);
    }

    private HomeBookingActivity fromMenu(MenuSalesActivity menu, int series) {
        RecyclerView menus = menu.findViewById(R.id.rvMenu);
        // Card 1 of the three is booking; the series list must hold more rows than the requested
        // index.
        assertTrue(idleUntil(() -> rows(menus) == 3, 20000));
        clickRowView(menus, 1, R.id.btnCardview);
        MenuSalesModelActivity model = followTo(menu, MenuSalesModelActivity.class, 5000);
        RecyclerView models = model.findViewById(R.id.rvModel);
        assertTrue(idleUntil(() -> rows(models) > series, 20000));
        clickRowView(models, series, R.id.btnCardview);
        return followTo(model, HomeBookingActivity.class, 5000);
    }

    /** Starts a screen as Android does: one that finishes in onCreate is never resumed. */
    private Activity startAsAndroid(Intent intent) {
        org.robolectric.android.controller.ActivityController<? extends Activity> c;
        try {
            // Only create runs first; a screen that finishes there is left unstarted, as on a
            // device, where a full setup would resume it.
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        idle();
        return c.get();
    }

    private static Fragment fragment(HomeBookingActivity home) {
        idle();
        // The tab fragment is the one added with tag isFromTabBar; idling first lets pending
        // fragment transactions commit.
        return home.getSupportFragmentManager().findFragmentByTag("isFromTabBar");
    }

    private static int rows(RecyclerView rv) {
        // A list with no adapter yet counts as empty, so waits start from 0 instead of failing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // Measuring and laying the list out at 480 by 2000 pixels binds holders for the rows that
        // fit; a row beyond that height has no holder and fails the assertion.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, vh);
        return vh.itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static void clickRowView(RecyclerView rv, int position, int id) {
        row(rv, position).findViewById(id).performClick();
        idle();
    }

    /** A tap on a row as RecyclerView's touch listeners see it (down, then up at the same place). */
    private static void tapRow(RecyclerView rv, int position) {
        View r = row(rv, position);
        // The tap lands at the row's centre, the up 50 ms after the down at the same point, so
        // touch listeners see a tap rather than a drag.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A swipe of a row: the list's ItemTouchHelper callback gets it as a finished swipe to the left. */
    private static void swipe(RecyclerView rv, int position) throws Exception {
        // The holder comes from the current layout, so the row must already be laid out;
        // ItemTouchHelper is one of the list's item decorations, and its private mCallback
        // receives onSwiped as if a left swipe had finished.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            RecyclerView.ItemDecoration d = rv.getItemDecorationAt(i);
            if (d instanceof android.support.v7.widget.helper.ItemTouchHelper) {
                Field f = d.getClass().getDeclaredField("mCallback");
                f.setAccessible(true);
                ((android.support.v7.widget.helper.ItemTouchHelper.Callback) f.get(d)).onSwiped(vh, android.support.v7.widget.helper.ItemTouchHelper.LEFT);
                idle();
                return;
            }
        }
        throw new AssertionError("no swipe helper on the list");
    }

    private com.google.gson.JsonObject backendBooking(String id) {
        // A linear search by transaction_id; null means no such booking, which the delete checks
        // rely on.
        for (com.google.gson.JsonElement e : backend.list("bookings"))
            if (id.equals(e.getAsJsonObject().get("transaction_id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** Clicks the view whose layout names the given android:onClick handler. */
    private static void clickHandler(Activity a, String handler) {
        // The search starts at the decor view, so a button anywhere in the window can be found.
        View v = byHandler(a.getWindow().getDecorView(), handler);
        assertNotNull(handler, v);
        v.performClick();
        idle();
    }

    private static View byHandler(View v, String handler) {
        // Depth-first: the first view in child order whose handler matches is returned, and null
        // if none does.
        if (handler.equals(handlerOf(v))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byHandler(((ViewGroup) v).getChildAt(i), handler);
                if (found != null) return found;
            }
        return null;
    }

    private static String handlerOf(View v) {
        try {
            // The click listener is read from View's private mListenerInfo; a listener made from
            // android:onClick keeps its method name in mMethodName, and any other listener lacks
            // that field, so the lookup fails and counts as no match.
            Field li = View.class.getDeclaredField("mListenerInfo");
            li.setAccessible(true);
            Object info = li.get(v);
            if (info == null) return null;
            Field cl = info.getClass().getDeclaredField("mOnClickListener");
            cl.setAccessible(true);
            Object l = cl.get(info);
            if (l == null) return null;
            Field m = l.getClass().getDeclaredField("mMethodName");
            m.setAccessible(true);
            return (String) m.get(l);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
