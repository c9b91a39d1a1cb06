/*
 * Drives document capture through the app: customer and sales logins lead to the wizard
 * (OCRActivity), whose pages the tests step through by calling its click handlers directly. Each
 * camera request is answered by pick, which runs the CameraActivity the caller started, feeds it a
 * gallery PNG whose sidecar text the scan reads back as fields, and returns its result to the
 * caller. next starts the following screen of a given class. The tests check both the views and
 * the transactions the backend stored, with a back camera registered before each test and picked
 * images decoded from the real file.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renralin.privilegemore.CameraDetector.CameraActivity;
import com.renralin.privilegemore.HomeCustomer.HistoryFragment;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeSales.HomeSalesActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity;
import com.renralin.privilegemore.MenuDetail.HistorySuccessActivity;
import com.renralin.privilegemore.MenuDetail.OCRActivity;
import com.renralin.privilegemore.Utils.CommentActivity;
import com.renralin.privilegemore.Utils.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import backend.CoreApi;
import backend.ScanApi;

/** Document capture: camera/gallery pick and upload, the OCR wizard, preview, done screen, comments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureTest.PlatformMediaBitmap.class)
public class CaptureTest extends AppTest {
    /**
     * Card number and name written into id-card sidecars; the tests expect the same values back in
     * result extras, fields and previews.
     */
    static final String ID = "1103700012346", NAME = "สมชาย ใจดีมาก";
    /** The watermark the last confirmed photo showed. */
    private String watermark;

    @Test
    public void customerCapturesIdAndBookThenConfirmsAndReturnsHome() throws Exception {
        OCRActivity ocr = customerToWizard();
        ocr.onClickCardTypeThaiP1(null);
        // The sidecar's id and name lines come back as strIDCard and strIDName, and isFromGallery
        // is set because the picture came through the gallery button.
        Intent r = pick(ocr, "id=" + ID + "\ntitle=นาย\nname=" + NAME + "\n");
        assertEquals(ID, r.getStringExtra("strIDCard"));
        assertEquals(NAME, r.getStringExtra("strIDName"));
        assertTrue(r.getBooleanExtra("isFromGallery", false));
        // The scanned number is also filled into the wizard's id field, so nothing is typed before
        // submitting.
        assertEquals(ID, text(ocr.getWindow().getDecorView(), R.id.edt_id_card));
        ocr.onClickSubmitP2(null);
        // gallery pick: a selfie is taken before the registration book
        pick(ocr, "selfie");
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        ocr.onClickCaptureP3(null);
        // The sidecar brand is lower case, yet the field shows TOYOTA: toyota becomes TOYOTA on
        // its way to edt_car_brand.
        r = pick(ocr, "brand=toyota\nbody=MR053REH205012345\n");
        assertEquals("TOYOTA", text(ocr.getWindow().getDecorView(), R.id.edt_car_brand));
        ocr.onClickSubmitP4(null);
        // Submitting the book page asks for one more selfie, and only then does the preview start.
        pick(ocr, "selfie");
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        assertEquals(ID, text(root, R.id.tvIDCardPreview));
        assertEquals("TOYOTA", text(root, R.id.tvVinBrandPreview));
        // sent back for a retake of the registration book: the wizard reopens its page, then skips to the preview again
        click(root, R.id.btnRetakeBookCar);
        assertTrue(preview.isFinishing());
        // The preview finished itself on retake; its result intent is handed to the wizard as a
        // RESULT_OK reply to the request that started it, and the wizard shows page 3 again.
        shadowOf(ocr).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        // Skipping page 3 now goes straight back to the preview, and the brand read earlier is
        // kept.
        ocr.onClickSkipP3(null);
        preview = next(DetailPreviewActivity.class);
        root = preview.getWindow().getDecorView();
        assertEquals("TOYOTA", text(root, R.id.tvVinBrandPreview));
        click(root, R.id.btnConfirmPreview);
        HistorySuccessActivity done = next(HistorySuccessActivity.class);
        click(done.getWindow().getDecorView(), R.id.btnSubmit);
        next(HomeActivity.class);
        // Back home, TransactID in the transaction preferences has been emptied.
        assertEquals("", BaseActivity.sharePreTransact.getString("TransactID", ""));
    }

    @Test
    public void ownCardNumberRulesAndUsedCardAreRefusedOnTheField() throws Exception {
        // an ID card that has already used the TT privilege (seed transaction 1, status "s")
        for (com.google.gson.JsonElement t : backend.list("transactions"))
            if (t.getAsJsonObject().get("trans_code").getAsString().equals("TT2403-0001")) t.getAsJsonObject().addProperty("id_card", "1409900011222");
        OCRActivity ocr = customerToWizard();
        ocr.onClickCardTypeThaiP1(null);
        // An unreadable scan returns an empty card number, and the wizard still moves on to page
        // 2, where number and name are typed.
        Intent r = pick(ocr, "unreadable");
        assertEquals("", r.getStringExtra("strIDCard"));
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page2).getVisibility());
        EditText id = ocr.findViewById(R.id.edt_id_card);
        ((EditText) ocr.findViewById(R.id.edt_name_card)).setText(NAME);
        // Each pair is a typed number and the name of the string resource expected as the field's
        // error: the 12-digit number gets edt_noinput_idcard and the 13-digit one edt_no_idcard.
        // They are checked right after submit with no idling, so these errors are set during the
        // submit call itself.
        String[][] cases = {{"110370001234", "edt_noinput_idcard"}, {"1103700012345", "edt_no_idcard"}};
        for (String[] c : cases) {
            id.setText(c[0]);
            ocr.onClickSubmitP2(null);
            assertEquals(ocr.getString(ocr.getResources().getIdentifier(c[1], "string", ocr.getPackageName())), String.valueOf(id.getError()));
        }
        id.setText("1409900011222");
        // Clearing the last error lets the wait below tell the server's reply apart from the error
        // the loop left.
        id.setError(null);
        ocr.onClickSubmitP2(null);
        // This error appears only once the looper runs the reply, so it is waited for, up to 20 s.
        assertTrue(idleUntil(() -> id.getError() != null, 20000));
        assertTrue(String.valueOf(id.getError()), String.valueOf(id.getError()).contains("already used the TT privilege"));
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page2).getVisibility());
        id.setText(ID);
        ocr.onClickSubmitP2(null);
        pick(ocr, "selfie");
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        // registration book: TT takes TOYOTA or LEXUS only, and no letter O in the body number
        ocr.onClickCaptureP3(null);
        pick(ocr, "brand=HONDA\nbody=MRHGM6640JP012345\n");
        assertEquals("HONDA", text(ocr.getWindow().getDecorView(), R.id.edt_car_brand));
        ocr.onClickSubmitP4(null);
        pick(ocr, "selfie");
        // HONDA is refused in a dialog after the selfie, and the wizard stays on page 4 for
        // correction.
        assertEquals(ocr.getString(R.string.edt_nomatch_toyota), text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page4).getVisibility());
        ((EditText) ocr.findViewById(R.id.edt_car_brand)).setText("lexus");
        ((EditText) ocr.findViewById(R.id.edt_vin_id)).setText("jthO0ba1d2");
        // Typed jthO0ba1d2 shows as JTH0BA1D2: the letters are upper-cased and the O is removed as
        // it is typed.
        assertEquals("JTH0BA1D2", text(ocr.getWindow().getDecorView(), R.id.edt_vin_id));
        ocr.onClickSubmitP4(null);
        pick(ocr, "selfie");
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        // The corrected body number reaches the preview as shown on the field.
        assertEquals("JTH0BA1D2", text(preview.getWindow().getDecorView(), R.id.tvVinNumberPreview));
    }

    @Test
    public void juristicAndForeignerCardsSkipTheServerCheck() throws Exception {
        OCRActivity ocr = customerToWizard();
        ocr.onClickCardTypeJuristicP1(null);
        pick(ocr, "name=Siam Motor Co Ltd\n");
        EditText id = ocr.findViewById(R.id.edt_id_card);
        // For a juristic card, page 2 retitles its name field.
        assertEquals(ocr.getString(R.string.ocr_p2_c2_juristic), text(ocr.getWindow().getDecorView(), R.id.tvSubTitleNameP2));
        ((EditText) ocr.findViewById(R.id.edt_name_card)).setText("Siam Motor Co Ltd");
        id.setText("1234567890123");
        ocr.onClickSubmitP2(null);
        // This number is refused with edt_nomatch_number_juristic during the submit call, and the
        // next one is accepted.
        assertEquals(ocr.getString(R.string.edt_nomatch_number_juristic), String.valueOf(id.getError()));
        id.setText("0105500012345");
        ocr.onClickSubmitP2(null);
        pick(ocr, "selfie");
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        // Going back from page 3 and choosing the foreigner card reuses the same page 2 fields.
        ocr.onClickBackP3(null);
        ocr.onClickCardForeignerP1(null);
        pick(ocr, "unreadable");
        assertEquals(ocr.getString(R.string.id_card_foreigner), text(ocr.getWindow().getDecorView(), R.id.tvHeadTitleTypeP2));
        ((EditText) ocr.findViewById(R.id.edt_name_card)).setText("John Smith");
        ocr.onClickSubmitP2(null);
        // With only the name typed, submit sets edt_noinput on the id field.
        assertEquals(ocr.getString(R.string.edt_noinput), String.valueOf(id.getError()));
        id.setText("AA1234567");
        // A number with letters is accepted and the wizard goes on to the selfie.
        ocr.onClickSubmitP2(null);
        pick(ocr, "selfie");
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        // The foreigner choice is kept as card_other_type in the transaction preferences.
        assertEquals("1", BaseActivity.sharePreTransact.getString("card_other_type", ""));
    }

    @Test
    public void commentWithThreePhotosFromThePreviewIsSentWithTheTransaction() throws Exception {
        OCRActivity ocr = customerToWizard();
        // Skipping both capture pages leads straight to the preview, which offers the comment
        // screen.
        ocr.onClickSkipP1(null);
        ocr.onClickSkipP3(null);
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        click(preview.getWindow().getDecorView(), R.id.btnCommentPreview);
        CommentActivity comment = next(CommentActivity.class);
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("Book is at the dealer");
        RecyclerView list = comment.findViewById(R.id.rvListImage);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1100); // the saved photo is named by the second (two in one second would be one file)
            // After i photos the add slot is row i, the last row, so each round taps the slot that
            // follows the photos.
            row(list, i).findViewById(R.id.add_file).performClick();
            Intent r = pick(comment, "photo " + i);
            // fileURI holds a plain file path here, and that file must exist once the camera
            // returns.
            assertTrue(new File(r.getStringExtra("fileURI")).isFile());
        }
        assertEquals(3, list.getAdapter().getItemCount()); // three photos, no add slot left
        // Tapping a photo opens a popup dialog showing it.
        row(list, 1).findViewById(R.id.image_attach).performClick();
        assertNotNull(latestDialog().findViewById(R.id.profile_img_popup));
        latestDialog().dismiss();
        row(list, 0).findViewById(R.id.btn_remove).performClick();
        // Removing asks for confirmation; the photo goes only after btn_submit of that dialog.
        latestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(3, list.getAdapter().getItemCount()); // two photos and the add slot
        click(comment.getWindow().getDecorView(), R.id.btnSubmit);
        Intent r = shadowOf(comment).getResultIntent();
        assertEquals("Book is at the dealer", r.getStringExtra("comment_text"));
        // comment_file carries one entry per remaining photo, so two after the removal.
        assertEquals(2, r.getStringArrayListExtra("comment_file").size());
        // The comment result is fed back to the preview as its RESULT_OK reply before confirming.
        shadowOf(preview).receiveResult(comment.getIntent(), Activity.RESULT_OK, r);
        click(preview.getWindow().getDecorView(), R.id.btnConfirmPreview);
        next(HistorySuccessActivity.class);
        com.google.gson.JsonArray all = backend.list("transactions");
        com.google.gson.JsonObject t = all.get(all.size() - 1).getAsJsonObject(); // the new one
        assertEquals("Book is at the dealer", t.get("trans_comment").getAsString());
        // The comment text and both photos are stored with the new transaction.
        assertEquals(2, t.getAsJsonArray("img_more").size());
    }

    @Test
    public void transferPagesScanTheRecipientCardAndRelationDocument() throws Exception {
        HomeActivity home = customerHome();
        // Index 0 is TT on the picker; onClickMenu2 then leads to an offer screen whose skip
        // button is waited for.
        chooseMenu(home, 0);
        click(home.getWindow().getDecorView(), R.id.onClickMenu2);
        assertTrue(idleUntil(() -> home.findViewById(R.id.btnOfferSkip) != null, 20000));
        click(home.getWindow().getDecorView(), R.id.btnOfferSkip);
        OCRActivity ocr = startTransaction(home);
        ocr.onClickSkipP1(null);
        ocr.onClickSkipP3(null);
        // With both capture pages skipped, this privilege goes on to page 5 for the recipient's
        // card.
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page5).getVisibility());
        ocr.onClickCardTypeThaiP5(null);
        pick(ocr, "id=3509900123450\ntitle=นาง\nname=สมศรี ใจดีมากมาก\n");
        // The recipient's number lands in the transfer field edt_id_card_tf, not the owner's
        // field.
        assertEquals("3509900123450", text(ocr.getWindow().getDecorView(), R.id.edt_id_card_tf));
        ocr.onClickSubmitP6(null);
        pick(ocr, "selfie");
        // A selfie follows the recipient card; page 7 then asks for the relation document, which
        // is followed by one more selfie.
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page7).getVisibility());
        ocr.onClickCaptureP7(null);
        pick(ocr, "relation document");
        pick(ocr, "selfie");
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.blockTransfer).getVisibility());
        assertEquals("3509900123450", text(root, R.id.tvIDCardTFPreview));
        com.google.gson.JsonArray all = backend.list("transactions");
        com.google.gson.JsonObject t = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(BaseActivity.sharePreTransact.getString("TransactID", ""), t.get("transaction_id").getAsString());
        assertEquals(BaseActivity.sharePreTransact.getString("TransferID", ""), t.get("transfer_id").getAsString());
        // The stored transaction carries both ids kept in the transaction preferences and both
        // transfer images.
        assertTrue(t.has("transfer_id_card_img") && t.has("transfer_relation_img"));
    }

    @Test
    public void coBrandingScansAtTheCoBrandingServerAndEndsAfterTheCard() throws Exception {
        HomeActivity home = customerHome();
        // Index 3 is TC; unlike TT here, the offer screen follows without the extra menu tap.
        chooseMenu(home, 3);
        assertTrue(idleUntil(() -> home.findViewById(R.id.btnOfferSkip) != null, 20000));
        click(home.getWindow().getDecorView(), R.id.btnOfferSkip);
        OCRActivity ocr = startTransaction(home);
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.btnOtherP1).getVisibility());
        ocr.onClickCaptureP1(null);
        pick(ocr, "id=" + ID + "\ntitle=นาย\nname=" + NAME + "\n");
        // Submitting the card page is the last step for this privilege.
        ocr.onClickSubmitP2(null);
        // co-branding takes no selfie and no registration book
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        assertEquals(ID, text(preview.getWindow().getDecorView(), R.id.tvIDCardPreview));
        com.google.gson.JsonArray all = backend.list("transactions");
        // The newest transaction has type TC.
        assertEquals("TC", all.get(all.size() - 1).getAsJsonObject().get("transaction_type").getAsString());
    }

    @Test
    public void salesUssdCustomerCardCarriesTheWatermarkAndTheTimeoutPushReachesTheWizard() throws Exception {
        // Points the app at the test backend through the system preferences it reads its API URLs
        // from.
        RuntimeEnvironment.getApplication().getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE).edit()
                .putString("URL_API", backend.baseUrl()).putString("URL_API_BOOKING", backend.bookingUrl()).commit();
        // A saved sales login with a token the backend opened for this user and device, so
        // launching reaches the sales menu without a login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("user_id", "101").putString("username", "S1001")
                .putString("password", "sales1234").putString("device_number", "device-1").putString("user_sa_number", "SA-1001")
                .putString("token_access", backend.auth().openSales("101", "device-1").token).putString("user_type", "sales").commit();
        MenuSalesActivity menu = followTo(launch(), MenuSalesActivity.class, 30000);
        assertTrue(idleUntil(() -> ((RecyclerView) menu.findViewById(R.id.rvMenu)).getAdapter() != null, 20000));
        // Taps the first card of the sales menu, which opens HomeSalesActivity.
        menu.onClickCard("", 0);
        HomeSalesActivity sales = next(HomeSalesActivity.class);
        sales.onClickMenuNewS(sales.getWindow().getDecorView());
        idle();
        ((EditText) sales.findViewById(R.id.edtCode)).setText("U7K4PA");
        click(sales.getWindow().getDecorView(), R.id.btnSubmit);
        assertTrue(idleUntil(() -> sales.findViewById(R.id.btnOfferSkip) != null, 20000));
        click(sales.getWindow().getDecorView(), R.id.btnOfferSkip);
        click(sales.getWindow().getDecorView(), R.id.btnStartTrans);
        latestDialog().findViewById(R.id.btn_submit).performClick();
        OCRActivity ocr = next(OCRActivity.class);
        // Started from the sales side, the wizard shows the sales tab bar.
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.rl_tab_menu_sales).getVisibility());
        ocr.onClickCardTypeThaiP1(null);
        pick(ocr, "id=" + ID + "\ntitle=นาย\nname=" + NAME + "\n");
        // The camera's watermark shows the user_sa_number saved with the sales login.
        assertEquals("SA-1001", watermark);
        assertEquals(ID, text(ocr.getWindow().getDecorView(), R.id.edt_id_card));
        // Kept to tell the timeout dialog apart from any dialog already shown.
        Dialog before = latestDialog();
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A push whose system field is timeout_sales makes the wizard show a new dialog, whose
        // message is checked against a fixed fragment.
        push.onMessageReceived(new RemoteMessage.Builder("device").addData("title", "Timeout").addData("content", "Time is up")
                .addData("system", "timeout_sales").build());
        idle();
        assertTrue(latestDialog() != before && latestDialog().isShowing());
        assertTrue(text(latestDialog().getWindow().getDecorView(), R.id.tv_message).contains("เกินเวลา"));
    }

    @Test
    public void historyPreviewShowsTheCommentToReadOnly() throws Exception {
        HomeActivity home = customerHome("0891234567");
        click(home.getWindow().getDecorView(), R.id.tabMenuHistoryC);
        HistoryFragment history = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof HistoryFragment) history = (HistoryFragment) f;
        history.onClickCard("1", 0); // the card of TT2403-0001, used, with the dealer's comment
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        // The preview fills its fields from the server reply, so the number is waited for.
        assertTrue(idleUntil(() -> "1103700012345".equals(text(root, R.id.tvIDCardPreview)), 20000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnCommentPreview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnConfirmPreview).getVisibility());
        // A used transaction opens read-only: the comment button shows, while confirm and retake
        // are hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btnRetakeIDCard).getVisibility());
        click(root, R.id.btnCommentPreview);
        CommentActivity comment = next(CommentActivity.class);
        EditText text = comment.findViewById(R.id.editTextComment);
        assertEquals("Documents checked at the dealer.", text.getText().toString());
        // The stored comment is shown, disabled, with the attachment block hidden.
        assertFalse(text.isEnabled());
        assertEquals(View.GONE, comment.findViewById(R.id.blockAttachFile).getVisibility());
    }

    @Test
    public void transactionSentBackForCorrectionRetakesItsIdCardFromThePreview() throws Exception {
        HomeActivity home = customerHome();
        click(home.getWindow().getDecorView(), R.id.tabMenuHistoryC);
        HistoryFragment history = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof HistoryFragment) history = (HistoryFragment) f;
        history.onClickCard("9", 0); // OT2402-0009, sent back for correction (status "e")
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        assertTrue(idleUntil(() -> "3100500098765".equals(text(root, R.id.tvIDCardPreview)), 20000));
        // Retake on a sent-back transaction opens the wizard at page 1.
        click(root, R.id.btnRetakeIDCard);
        OCRActivity ocr = next(OCRActivity.class);
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page1).getVisibility());
        ocr.onClickCardTypeThaiP1(null);
        pick(ocr, "id=" + ID + "\ntitle=นาย\nname=" + NAME + "\n");
        ocr.onClickSubmitP2(null);
        pick(ocr, "selfie");
        // After the card and its selfie the wizard finishes instead of going on to page 3, handing
        // the new card back to the preview.
        assertTrue(ocr.isFinishing());
        shadowOf(preview).receiveResult(ocr.getIntent(), Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
        assertEquals(ID, text(root, R.id.tvIDCardPreview));
        click(root, R.id.btnConfirmPreview);
        next(HistorySuccessActivity.class);
        for (com.google.gson.JsonElement e : backend.list("transactions"))
            if (e.getAsJsonObject().get("transaction_id").getAsString().equals("9")) {
                assertEquals(ID, e.getAsJsonObject().get("id_card").getAsString());
                // Confirming updates transaction 9 itself, with the new card and status w.
                assertEquals("w", e.getAsJsonObject().get("status").getAsString());
            }
    }

    // ---- helpers ----

    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 4000 by 400 px so its view holders exist; without a
        // layout pass no holder is found and the next call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The platform's own MediaStore.Images.Media.getBitmap (the host's default hands back a blank 100x100 picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The host device's back camera (the platform camera the capture screen opens). */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera 0, facing back and mounted at 90 degrees, before each test.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the next screen of the given class the app started (other started intents, e.g. the gallery's, passed over). */
    private <T extends Activity> T next(Class<T> target) {
        // A one-slot array, so the lambda can store the match.
        Intent[] found = new Intent[1];
        assertTrue("no " + target.getSimpleName() + " started", idleUntil(() -> {
            // Drains the application's started intents in order; intents of other classes are
            // consumed here and a later next cannot find them.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        // The matched intent is started as its own activity.
        return start(found[0]);
    }

    /** Logs a customer in by phone + OTP and opens the wizard from the capture tab's start screen. */
    private OCRActivity customerToWizard() {
        HomeActivity home = customerHome();
        click(home.getWindow().getDecorView(), R.id.tabMenuCaptureC);
        return startTransaction(home);
    }

    /** Logs the customer in by phone + OTP (accepting the privacy terms) and returns the home screen. */
    private HomeActivity customerHome() {
        return customerHome("0899876543");
    }

    private HomeActivity customerHome(String phone) {
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        ((EditText) login.findViewById(R.id.edti_number_phone)).setText(phone);
        click(login.getWindow().getDecorView(), R.id.bnt_otp);
        Activity otp = followTo(login, OTPActivity.class, 20000);
        // The backend gives the OTP it issued for this phone, split one digit per box below, so
        // the code must have at least four characters.
        String code = CoreApi.otpFor(backend, phone);
        int[] ids = {R.id.edit_otp_1, R.id.edit_otp_2, R.id.edit_otp_3, R.id.edit_otp_4};
        for (int i = 0; i < 4; i++) ((EditText) otp.findViewById(ids[i])).setText(code.substring(i, i + 1));
        click(otp.getWindow().getDecorView(), R.id.bnt_next);
        Activity a = follow(otp, 20000);
        // A privacy screen may come between the OTP and home; it is accepted and followed.
        if (a instanceof PrivacyActivity) {
            ((PrivacyActivity) a).onClickAccept(a.getWindow().getDecorView());
            a = follow(a, 20000);
        }
        // Any other screen here fails the cast.
        return (HomeActivity) a;
    }

    /** On the home screen's privilege picker: taps the entry at index (TT 0, NT 1, TM 2, TC 3, MC 4, OT 5) and starts. */
    private void chooseMenu(HomeActivity home, int index) {
        RecyclerView picker = home.findViewById(R.id.picker);
        assertTrue(idleUntil(() -> picker.getAdapter() != null, 20000));
        View item = null;
        // Up to 12 looks, scrolling a third of the picker's height before every look but the
        // first, until a row whose tvIndex text equals the index is found.
        for (int tries = 0; item == null && tries < 12; tries++) {
            if (tries > 0) picker.scrollBy(0, picker.getHeight() / 3);
            // A condition that never holds just runs the looper: 300 ms of sleeps in 10 ms steps
            // is 30 steps, moving the looper clock 30 × 100 ms = 3 s.
            idleUntil(() -> false, 300);
            for (int i = 0; i < picker.getChildCount(); i++)
                if (String.valueOf(index).equals(text(picker.getChildAt(i), R.id.tvIndex))) item = picker.getChildAt(i).findViewById(R.id.item);
        }
        assertNotNull("no picker entry " + index, item);
        item.performClick();
        idleUntil(() -> false, 300); // the picker settles on the entry before the user taps start
        click(home.getWindow().getDecorView(), R.id.btnHomeStart);
    }

    /** The start screen's button and its dialogs ("new transaction", then the warning accepted): the wizard opens. */
    private OCRActivity startTransaction(HomeActivity home) {
        click(home.getWindow().getDecorView(), R.id.btnStartTrans);
        // Waits for a showing dialog that has a submit button.
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.btn_submit) != null, 20000));
        // with an earlier transaction on record: "new transaction", then the warning
        if (latestDialog().findViewById(R.id.imgBookCar) == null) latestDialog().findViewById(R.id.btn_cancle).performClick();
        // Either way, the dialog now showing must be the warning with the book picture.
        assertNotNull(latestDialog().findViewById(R.id.imgBookCar));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        // The accepted warning starts the wizard, which is started here.
        return next(OCRActivity.class);
    }

    /**
     * The camera screen the caller opened for a result: picks from the gallery a PNG carrying text as its
     * "photo", confirms it, and hands the camera's result back to the caller. Returns that result.
     */
    private Intent pick(Activity caller, String sidecar) throws Exception {
        // A one-slot array filled from inside the lambda.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // started screens before it (activities a fragment started) are passed over
        assertTrue("no camera opened", idleUntil(() -> {
            // Drains the caller's requests for results until one for CameraActivity; the requests
            // passed over are lost.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(caller).getNextStartedActivityForResult()) != null; )
                if (CameraActivity.class.getName().equals(i.intent.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        ShadowActivity.IntentForResult sent = found[0];
        // The camera is built from the very intent the caller sent and brought to the resumed
        // state.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, sent.intent).setup().get();
        click(camera.getWindow().getDecorView(), R.id.gallery_button);
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The gallery button must start an ACTION_GET_CONTENT request from the camera.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // The PNG in the cache folder carries the sidecar text built by ScanApi, and its file Uri
        // is returned as the gallery's choice.
        Files.write(png.toPath(), ScanApi.sidecarPng(sidecar));
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Read before confirming, since the camera finishes on btn_next.
        watermark = text(camera.getWindow().getDecorView(), R.id.tvWatermark01);
        click(camera.getWindow().getDecorView(), R.id.btn_next);
        // Finishing may wait for the scan reply, up to 20 s.
        assertTrue("camera did not finish", idleUntil(camera::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The result goes back with the original request intent, so the caller matches it to the
        // request it made.
        shadowOf(caller).receiveResult(sent.intent, Activity.RESULT_OK, result);
        idle();
        return result;
    }
}
