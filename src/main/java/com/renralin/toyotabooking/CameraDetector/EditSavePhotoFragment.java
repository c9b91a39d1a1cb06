/*
 * Shows a photo for review, either one just taken by the camera or one picked from the gallery,
 * and then either returns its cached JPEG path to the host CameraActivity or uploads it for
 * ID-card reading. onCreate picks the source from the "URI_PIC" argument, and onViewCreated then
 * runs the matching rotatePicture overload. Each overload downscales the image, rotates it, writes
 * it as a JPEG into the cache directory (filePic) and displays it. The Next button uses the
 * "pic_type" preference to choose between returning that path and calling uploadPictureIDCard,
 * whose callback parses the reply and reports card number, name and file details through
 * setReturnDataCardID. filePic must already be written by rotatePicture before any Next action
 * reads it.
 */
package com.renralin.toyotabooking.CameraDetector;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renralin.toyotabooking.BookingBaseActivity;
import com.renralin.toyotabooking.CameraDetector.Model.CMScanIDCard;
import com.renralin.toyotabooking.CameraDetector.Model.ScanIDCard;
import com.renralin.toyotabooking.R;
import com.renralin.toyotabooking.Utils.Configs;
import com.renralin.privilegemore.CameraDetector.ImageParameters;
import com.renralin.privilegemore.Utils.FileUtils;
import com.renralin.toyotabooking.Utils.HttpRequestCode;
import com.renralin.toyotabooking.Utils.SentErrorToWebHook;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class EditSavePhotoFragment extends Fragment {

    public static final String TAG = "EditSavePhotoFragment";

    private PhotoView photoImageView;
    private Button btnBack, btnNext;
    private Dialog showLoading;
    /**
     * The bitmap key in bundle
     */
    public static final String BITMAP_KEY = "bitmap_byte_array";
    /**
     * The image info key in bundle
     */
    public static final String IMAGE_INFO = "image_info";

    /**
     * The relative rotation of taken image and device
     */
    public static final String ROTATION_KEY = "rotation";
    private static final int REQUEST_CROP_ACTIVITY = 888;

    /**
     * Cache file written by whichever rotatePicture overload ran; the Next actions return its path
     * or upload it as the "img" part, so it stays null if no image was processed.
     */
    private File filePic;
    /**
     * Final scaled and rotated bitmap that is displayed and compressed into filePic.
     */
    private Bitmap Genbitmap;
    private Uri uriGallery;

    /**
     * Results and credentials filled in by uploadPictureIDCard and its callback; IDCard and
     * NameCard start empty, so the callback's isTextNoEmpty checks tell whether a value was
     * accepted from the reply.
     */
    private String IDCard = "", NameCard = "", userId = "", tokenAccess = "", typeUser = "", tranID = "", isTranID = "",
            isTransferID = "", transferID = "", typeTransact = "", carModer = "", carBodyNumber = "", carOwner = "",
            carCardID = "", deviceModel = "", deviceNumber = "", phoneNumber = "", userNumber = "",
            isDetailType = "", isIDCardType = "";
    /**
     * Set in onCreate and read once in onViewCreated to pick the gallery or camera overload of
     * rotatePicture; stays false when there are no arguments.
     */
    private Boolean isFromGallery = false;
    private String fileName = "", fileUrl = "", fileID = "";
    /**
     * Loaded from the "pic_type" preference; "AttachFile" and "AttachFileTransfer" are matched
     * ignoring case, and any other value, including empty, leads to the ID-card upload.
     */
    private String isPicType = "";

    /**
     *
     * Create new instance of EditSavePhotoFragment
     *
     * @param bitmapArray byte[] of the bitmap
     * @param rotation rotation of device
     * @param imageParameters image parameters
     * @return new instance
     */
    public static Fragment newInstance(final byte[] bitmapArray, final int rotation,
                                       @NonNull final ImageParameters imageParameters) {

        // No "URI_PIC" entry is written here, so an instance built by this factory always takes
        // the camera path in onCreate.
        final Fragment fragment = new EditSavePhotoFragment();
        final Bundle bundle = new Bundle();
        bundle.putByteArray(BITMAP_KEY, bitmapArray);
        bundle.putInt(ROTATION_KEY, rotation);
        bundle.putParcelable(IMAGE_INFO, imageParameters);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-empty "URI_PIC" string marks a gallery image and is parsed into uriGallery; a
            // missing key falls back to "" and selects the camera path.
            if (BookingBaseActivity.isTextNoEmpty(bundle.getString("URI_PIC", ""))) {
                uriGallery = Uri.parse(bundle.getString("URI_PIC", ""));
                isFromGallery = true;
            } else {
                isFromGallery = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.squarecamera__fragment_edit_save_photo_bi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        showLoading = BookingBaseActivity.LoadingDialog(getActivity());
        photoImageView = view.findViewById(R.id.photo);
        btnBack = view.findViewById(R.id.btn_back);
        btnNext = view.findViewById(R.id.btn_next);

        BookingBaseActivity.setWaterMarkSalesID(view);

        // Both preferences are re-read each time the view is created, so a change made before the
        // fragment is shown again takes effect.
        isIDCardType = BookingBaseActivity.sharePreTransact.getString("id_card_type", "");
        isPicType = BookingBaseActivity.sharePreTransact.getString("pic_type", "");

        if (!isFromGallery) {
            final int rotation = getArguments().getInt(ROTATION_KEY);
            final byte[] bitmapArray = getArguments().getByteArray(BITMAP_KEY);
            final ImageParameters imageParameters = getArguments().getParcelable(IMAGE_INFO);
            // Returning here leaves onViewCreated early: nothing is decoded or shown, filePic
            // stays null, and neither button gets its click listener.
            if (imageParameters == null) {
                return;
            }

            // In portrait the cover view's height takes mCoverHeight; in landscape its width takes
            // mCoverWidth.
            imageParameters.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            final View topView = view.findViewById(R.id.topView);

            if (imageParameters.mIsPortrait) {
                topView.getLayoutParams().height = imageParameters.mCoverHeight;
            } else {
                topView.getLayoutParams().width = imageParameters.mCoverWidth;
            }

            // An IOException from writing the cache file leaves the loading dialog open, so it is
            // dismissed before this fragment is popped.
            try {
                rotatePicture(rotation, bitmapArray, photoImageView);
            } catch (IOException e) {
                e.printStackTrace();
                showLoading.dismiss();
                getFragmentManager().popBackStack();
            }
        } else {
            try {
                rotatePicture(photoImageView);
            } catch (IOException e) {
                e.printStackTrace();
                showLoading.dismiss();
                getFragmentManager().popBackStack();
            }
        }

        btnBack.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getFragmentManager().popBackStack();
                    }
                });

        btnNext.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked only at click time; without it an alert is shown
                        // and nothing is returned or uploaded.
                        if (BookingBaseActivity.isInternetAvailable()) {
                            if (isPicType.equalsIgnoreCase("AttachFile")) {
                                setReturnAttachFile();
                            } else if (isPicType.equalsIgnoreCase("AttachFileTransfer")) {
                                setReturnAttachFileTransfer();
                            } else {
                                uploadPictureIDCard();
                            }
                        } else {
                            BookingBaseActivity.showDialogAlert(getActivity(), getString(R.string.is_connect_net));
                        }
                    }
                });
    }

    /**
     * Camera path: decodes the JPEG bytes, caps the height at 1600 px, applies the supplied
     * rotation, writes the result to a timestamp-named cache file and displays it, with the
     * loading dialog shown for the whole process.
     */
    private void rotatePicture(final int rotation, final byte[] bitmapArray, ImageView photoImageView) throws IOException {

        showLoading.show();
        final Bitmap original = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        BookingBaseActivity.isLog(TAG, ">> original bitmap height " + original.getWidth() + " width " + original.getHeight());

        // Integer division makes this 1 for any nonzero width, so the scale factor is the smaller
        // of 1 and 1600 divided by height.
        Float ratioImg = (float) (original.getWidth() / original.getWidth());
        Float ratioScale = 1600.0f / (float) original.getHeight();

        int scaleWidth, scaleHeight;
        // Example: a 2400x3200 image gives ratioScale 0.5, which is below 1, so the image becomes
        // 1200x1600; a 900x1200 image gives about 1.33, so the factor 1 keeps it unchanged.
        if (ratioImg > ratioScale) {
            scaleWidth = Math.round(original.getWidth() * ratioScale);
            scaleHeight = Math.round(original.getHeight() * ratioScale);
        } else {
            scaleWidth = Math.round(original.getWidth() * ratioImg);
            scaleHeight = Math.round(original.getHeight() * ratioImg);
        }

        Bitmap scaledBitmap = original;
        // If scaling throws, a pop is requested but the method continues using the unscaled
        // original.
        try {
            scaledBitmap = Bitmap.createScaledBitmap(original, scaleWidth, scaleHeight, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            getFragmentManager().popBackStack();
        }
        BookingBaseActivity.isLog(TAG, ">> new bitmap height " + scaledBitmap.getWidth() + " width " + scaledBitmap.getHeight());

        // A 90 or 270 degree rotation swaps width and height. The pre-rotation bitmap is recycled
        // only in this branch, because otherwise Genbitmap is that same object.
        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Genbitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
            scaledBitmap.recycle();
        } else {
            Genbitmap = scaledBitmap;
        }

        // The name has one-second precision and no extension, so two saves within the same second
        // reuse one file, which the FileOutputStream then truncates and rewrites.
        String mImageName = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90 is the format both returned and uploaded.
        Genbitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageInByte = baos.toByteArray();

        filePic = new File(getActivity().getCacheDir() + File.separator + mImageName);
        filePic.createNewFile();
        FileOutputStream fos = new FileOutputStream(filePic);
        try {
            fos.write(imageInByte);
        } finally {
            fos.close();
        }

        photoImageView.setImageBitmap(Genbitmap);
        showLoading.dismiss();
    }

    /**
     * Gallery path: same steps as the camera overload, but rotation comes from the image's EXIF
     * orientation, the height cap is 1800 px, and the source at the URI's path is deleted once the
     * cached copy exists.
     */
    private void rotatePicture(ImageView photoImageView) throws IOException {
        showLoading.show();
        final String pathUri = FileUtils.getPathFromURI(getActivity(), uriGallery);

        ExifInterface exifInterface = new ExifInterface(pathUri);
        // A missing orientation tag defaults to 1, which exifToDegrees maps to 0, so no rotation
        // is applied.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int rotation = exifToDegrees(orientation);

        // Loads the full-size image through the content resolver, not from the path used for EXIF.
        Bitmap original = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriGallery);
        BookingBaseActivity.isLog(TAG, "original bitmap width " + original.getWidth() + " height " + original.getHeight());

        Float ratioImg = (float) (original.getWidth() / original.getWidth());
        Float ratioScale = 1800.0f / (float) original.getHeight();

        int scaleWidth, scaleHeight;
        if (ratioImg > ratioScale) {
            scaleWidth = Math.round(original.getWidth() * ratioScale);
            scaleHeight = Math.round(original.getHeight() * ratioScale);
        } else {
            scaleWidth = Math.round(original.getWidth() * ratioImg);
            scaleHeight = Math.round(original.getHeight() * ratioImg);
        }

        Bitmap scaledBitmap = original;
        try {
            scaledBitmap = Bitmap.createScaledBitmap(original, scaleWidth, scaleHeight, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Objects.requireNonNull(getFragmentManager()).popBackStack();
        }
        BookingBaseActivity.isLog(TAG, "new bitmap width " + scaledBitmap.getWidth() + " height " + scaledBitmap.getHeight());

        String mImageName = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());

        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Genbitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
            scaledBitmap.recycle();
        } else {
            Genbitmap = scaledBitmap;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Genbitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageInByte = baos.toByteArray();

        filePic = new File(getActivity().getCacheDir() + File.separator + mImageName);
        filePic.createNewFile();
        FileOutputStream fos = new FileOutputStream(filePic);
        try {
            fos.write(imageInByte);
        } finally {
            fos.close();
        }

        photoImageView.setImageBitmap(Genbitmap);
        showLoading.dismiss();
        // Runs only after the cache file is written and shown, so the cached copy is what the Next
        // actions use afterwards.
        BookingBaseActivity.deleteRecursive(new File(uriGallery.getPath()));
    }

    /**
     * Posts filePic with device and user credentials from the sales preferences as a multipart
     * request, then interprets the scan result in the callback; the loading dialog covers the
     * request.
     */
    private void uploadPictureIDCard() {
        showLoading.show();
        userId = BookingBaseActivity.sharePreSales.getString(Configs.USERID, "");
        tokenAccess = BookingBaseActivity.sharePreSales.getString(Configs.TOKENACCESS, "");
        deviceModel = BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, "");
        deviceNumber = BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, "");
        userNumber = BookingBaseActivity.sharePreSales.getString(Configs.USERNAME, "");
        // phone_number is always sent as "0"; typeUser is set but not included in the request.
        phoneNumber = "0";

        typeUser = "s";

        Ion.with(this).load(HttpRequestCode.URL_BOOKING + HttpRequestCode.SCANIDCARD)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BookingBaseActivity.getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("scan_other", isIDCardType)
                .setMultipartFile("img", filePic)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String uploadIDCard) {
                BookingBaseActivity.isLog(HttpRequestCode.SCANIDCARD, "->>" + uploadIDCard);
                showLoading.dismiss();

                // Only a non-empty JSON reply is parsed; anything else shows the no-server alert
                // and forwards the body, or the exception text if the body is empty, to the error
                // webhook.
                if (BookingBaseActivity.isTextNoEmpty(uploadIDCard) && BookingBaseActivity.isJsonType(uploadIDCard)) {
                    Gson gson_upload = new GsonBuilder().serializeNulls().create();
                    CMScanIDCard cmScanIDCard = gson_upload.fromJson(uploadIDCard, CMScanIDCard.class);

                    if (cmScanIDCard.getResult().equals(Configs.Success)) {

                        // Only the first entry of the data list is used.
                        ScanIDCard scanIDCard = cmScanIDCard.getData().get(0);

                        fileName = scanIDCard.getFile_name();
                        fileUrl = scanIDCard.getFile();
                        fileID = scanIDCard.getFile_id();

                        // For type "0", the ID is accepted only if it has exactly 13 characters
                        // and passes isTextEnglishAndNumber (for example a 13-digit string, but
                        // not a 12-digit one); the name is accepted only if it has at least 12
                        // characters and is not English-only text.
                        if (isIDCardType.equals("0")) {
                            if (scanIDCard.getId().length() == 13 && BookingBaseActivity.isTextEnglishAndNumber(scanIDCard.getId())) {
                                IDCard = scanIDCard.getId();
                            }

                            if (scanIDCard.getName().length() >= 12 && !BookingBaseActivity.isTextEnglish(scanIDCard.getName())) {
                                NameCard = scanIDCard.getName();
                            }

                            if (BookingBaseActivity.isTextNoEmpty(IDCard) && BookingBaseActivity.isTextNoEmpty(NameCard)) {
                                setReturnDataCardID(false);
                            } else {
                                // When either field was rejected and the raw text is longer than
                                // 300 characters, the missing fields are extracted from it with
                                // ScanTextDetector using selectors 1 and 3. In every branch
                                // setReturnDataCardID(false) still runs, possibly with empty
                                // strings.
                                if (scanIDCard.getText().length() > 300) {
                                    if (!BookingBaseActivity.isTextNoEmpty(IDCard)) {
                                        IDCard = ScanTextDetector.getTextFromPic(1, scanIDCard.getText());
                                    }

                                    if (!BookingBaseActivity.isTextNoEmpty(NameCard)) {
                                        NameCard = ScanTextDetector.getTextFromPic(3, scanIDCard.getText());
                                    }

                                    setReturnDataCardID(false);
                                } else {
                                    setReturnDataCardID(false);
                                }
                            }

                        } else if (isIDCardType.equals("1")) {
                            // For type "1" no fields are extracted and the result is returned with
                            // isCallback true. Any other type value returns nothing, and the
                            // dialog is already dismissed.
                            setReturnDataCardID(true);

                        }

                    } else {
                        // A non-success result shows the server's own message, and nothing is
                        // returned to the activity.
                        BookingBaseActivity.showDialogAlert(getActivity(), cmScanIDCard.getMessage());
                    }
                } else {
                    BookingBaseActivity.showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));

                    // Failures while reporting are caught and only printed, so reporting never
                    // breaks the alert flow.
                    try {
                        if (BookingBaseActivity.isTextNoEmpty(uploadIDCard)) {
                            SentErrorToWebHook.sentErrorToSlack(getActivity(), HttpRequestCode.SCANIDCARD, uploadIDCard);
                        } else {
                            SentErrorToWebHook.sentErrorToSlack(getActivity(), HttpRequestCode.SCANIDCARD, e.toString());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The host must be a CameraActivity: a different host throws ClassCastException, and a
     * detached fragment throws from requireNonNull.
     */
    private void setReturnDataCardID(boolean isCallback) {
        CameraActivity activity = (CameraActivity) Objects.requireNonNull(getActivity());
        activity.returnPhotoUri(isCallback, IDCard, NameCard, fileName, fileUrl, fileID);
    }

    /**
     * Returns the path of the cached JPEG, not the original camera bytes or gallery URI.
     */
    private void setReturnAttachFile() {
        CameraActivity activity = (CameraActivity) Objects.requireNonNull(getActivity());
        activity.returnPhotoAttach(filePic.getPath());
    }

    private void setReturnAttachFileTransfer() {
        CameraActivity activity = (CameraActivity) Objects.requireNonNull(getActivity());
        activity.returnPhotoAttachTransfer(filePic.getPath());
    }

    /**
     * Only the three pure rotation tags give nonzero degrees; normal, flipped, transposed and
     * unknown values all give 0, so mirrored images are shown unmirrored.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
