package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.renralin.privilegemore.CameraDetector.CameraActivity;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity;
import com.renralin.privilegemore.MenuDetail.HistorySuccessActivity;
import com.renralin.privilegemore.MenuDetail.OCRActivity;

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
    static final String ID = "1103700012346", NAME = "สมชาย ใจดีมาก";

    @Test
    public void customerCapturesIdAndBookThenConfirmsAndReturnsHome() throws Exception {
        OCRActivity ocr = customerToWizard();
        ocr.onClickCardTypeThaiP1(null);
        Intent r = pick(ocr, "id=" + ID + "\ntitle=นาย\nname=" + NAME + "\n");
        assertEquals(ID, r.getStringExtra("strIDCard"));
        assertEquals(NAME, r.getStringExtra("strIDName"));
        assertTrue(r.getBooleanExtra("isFromGallery", false));
        assertEquals(ID, text(ocr.getWindow().getDecorView(), R.id.edt_id_card));
        ocr.onClickSubmitP2(null);
        // gallery pick: a selfie is taken before the registration book
        pick(ocr, "selfie");
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.page3).getVisibility());
        ocr.onClickCaptureP3(null);
        r = pick(ocr, "brand=toyota\nbody=MR053REH205012345\n");
        assertEquals("TOYOTA", text(ocr.getWindow().getDecorView(), R.id.edt_car_brand));
        ocr.onClickSubmitP4(null);
        pick(ocr, "selfie");
        DetailPreviewActivity preview = next(DetailPreviewActivity.class);
        View root = preview.getWindow().getDecorView();
        assertEquals(ID, text(root, R.id.tvIDCardPreview));
        assertEquals("TOYOTA", text(root, R.id.tvVinBrandPreview));
        click(root, R.id.btnConfirmPreview);
        HistorySuccessActivity done = next(HistorySuccessActivity.class);
        click(done.getWindow().getDecorView(), R.id.btnSubmit);
        next(HomeActivity.class);
        assertEquals("", BaseActivity.sharePreTransact.getString("TransactID", ""));
    }

    // ---- helpers ----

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
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the next screen of the given class the app started (other started intents, e.g. the gallery's, passed over). */
    private <T extends Activity> T next(Class<T> target) {
        Intent[] found = new Intent[1];
        assertTrue("no " + target.getSimpleName() + " started", idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        return start(found[0]);
    }

    /** Logs a customer in by phone + OTP and opens the wizard from the capture tab's start screen. */
    private OCRActivity customerToWizard() {
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        ((EditText) login.findViewById(R.id.edti_number_phone)).setText("0899876543");
        click(login.getWindow().getDecorView(), R.id.bnt_otp);
        Activity otp = followTo(login, OTPActivity.class, 20000);
        String code = CoreApi.otpFor(backend, "0899876543");
        int[] ids = {R.id.edit_otp_1, R.id.edit_otp_2, R.id.edit_otp_3, R.id.edit_otp_4};
        for (int i = 0; i < 4; i++) ((EditText) otp.findViewById(ids[i])).setText(code.substring(i, i + 1));
        click(otp.getWindow().getDecorView(), R.id.bnt_next);
        PrivacyActivity privacy = followTo(otp, PrivacyActivity.class, 20000);
        privacy.onClickAccept(privacy.getWindow().getDecorView());
        HomeActivity home = followTo(privacy, HomeActivity.class, 20000);
        click(home.getWindow().getDecorView(), R.id.tabMenuCaptureC);
        click(home.getWindow().getDecorView(), R.id.btnStartTrans);
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.btn_submit) != null, 20000));
        // with an earlier transaction on record: "new transaction", then the warning
        if (latestDialog().findViewById(R.id.imgBookCar) == null) latestDialog().findViewById(R.id.btn_cancle).performClick();
        assertNotNull(latestDialog().findViewById(R.id.imgBookCar));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        return followTo(home, OCRActivity.class, 20000);
    }

    /**
     * The camera screen the caller opened for a result: picks from the gallery a PNG carrying text as its
     * "photo", confirms it, and hands the camera's result back to the caller. Returns that result.
     */
    private Intent pick(Activity caller, String sidecar) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // started screens before it (activities a fragment started) are passed over
        assertTrue("no camera opened", idleUntil(() -> {
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(caller).getNextStartedActivityForResult()) != null; )
                if (CameraActivity.class.getName().equals(i.intent.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        ShadowActivity.IntentForResult sent = found[0];
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, sent.intent).setup().get();
        click(camera.getWindow().getDecorView(), R.id.gallery_button);
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(png.toPath(), ScanApi.sidecarPng(sidecar));
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        click(camera.getWindow().getDecorView(), R.id.btn_next);
        assertTrue("camera did not finish", idleUntil(camera::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(caller).receiveResult(sent.intent, Activity.RESULT_OK, result);
        idle();
        return result;
    }
}
