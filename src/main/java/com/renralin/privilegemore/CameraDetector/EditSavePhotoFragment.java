/*
 * Shows a photo from the camera or the gallery for the user to confirm, then turns it into a
 * scaled, upright JPEG in the app cache. On Next it either passes that file back to CameraActivity
 * or uploads it with Ion as a multipart request. onCreate picks the source from the arguments, and
 * onViewCreated builds the preview through one of the two rotatePicture overloads; both set
 * filePic, which the Next button reads later. savePicture copies account and transaction values
 * from shared preferences into fields and picks one upload method by the stored "pic_type". Each
 * upload callback parses the JSON reply with Gson, stores returned IDs and file URLs through
 * editorTransact, and calls a CameraActivity return method. Because the fields carry state from
 * savePicture into the request and its callback, savePicture must run before any upload method.
 */
package com.renralin.privilegemore.CameraDetector;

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

import com.renralin.privilegemore.BaseActivity;
import com.renralin.privilegemore.CameraDetector.Model.CommandUpBookID;
import com.renralin.privilegemore.CameraDetector.Model.CommandUpIDCard;
import com.renralin.privilegemore.CameraDetector.Model.CommandUpSelfie;
import com.renralin.privilegemore.CameraDetector.Model.UpBookID;
import com.renralin.privilegemore.CameraDetector.Model.UpIDCard;
import com.renralin.privilegemore.CameraDetector.Model.UpSelfie;
import com.renralin.privilegemore.R;
import com.renralin.privilegemore.Utils.API;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.FileUtils;
import com.renralin.privilegemore.Utils.HttpRequestCode;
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

import static com.renralin.privilegemore.BaseActivity.LoadingDialog;
import static com.renralin.privilegemore.BaseActivity.deleteRecursive;
import static com.renralin.privilegemore.BaseActivity.editorTransact;
import static com.renralin.privilegemore.BaseActivity.getVersionOS;
import static com.renralin.privilegemore.BaseActivity.isInternetAvailable;
import static com.renralin.privilegemore.BaseActivity.isJsonType;
import static com.renralin.privilegemore.BaseActivity.isLog;
import static com.renralin.privilegemore.BaseActivity.isTextBodyNumber;
import static com.renralin.privilegemore.BaseActivity.isTextEnglish;
import static com.renralin.privilegemore.BaseActivity.isTextEnglishAndNumber;
import static com.renralin.privilegemore.BaseActivity.isTextNoEmpty;
import static com.renralin.privilegemore.BaseActivity.isTextNumber;
import static com.renralin.privilegemore.BaseActivity.sentErrorToSlack;
import static com.renralin.privilegemore.BaseActivity.setWaterMarkSalesID;
import static com.renralin.privilegemore.BaseActivity.sharePreCustomer;
import static com.renralin.privilegemore.BaseActivity.sharePreSales;
import static com.renralin.privilegemore.BaseActivity.sharePreTransact;
import static com.renralin.privilegemore.BaseActivity.showDialogAlert;
import static com.renralin.privilegemore.CameraDetector.ScanTextDetector.checkBodyNumberToyota;
import static com.renralin.privilegemore.CameraDetector.ScanTextDetector.getTextFromPic;

/**
 * Every result is handed back by casting the host activity to CameraActivity, so this fragment
 * only works when CameraActivity hosts it; any other host makes the cast throw.
 */
public class EditSavePhotoFragment extends Fragment {

    // Massage Log
    public static final String TAG = "EditSavePhotoFragment";

    private static final int REQUEST_CROP_ACTIVITY = 888;
    /**
     * newInstance writes these three argument keys, and onViewCreated reads them back on the
     * camera path only.
     */
    public static final String ROTATION_KEY = "rotation";
    public static final String IMAGE_INFO = "image_info";
    public static final String BITMAP_KEY = "bitmap_byte_array";

    // initial view
    private PhotoView photoImageView;
    private Button btnBack, btnNext;
    /**
     * One loading dialog serves the image processing and every request. Each step shows it when it
     * starts, and the request callbacks dismiss it before looking at the reply.
     */
    private Dialog showLoading;
    /**
     * This is the final scaled and rotated bitmap shown in the PhotoView. Its pixels are what gets
     * compressed into filePic.
     */
    private Bitmap Genbitmap;

    /**
     * IDCard, NameCard, carModer and carBodyNumber keep their last accepted values across repeated
     * uploads in the same fragment, because nothing resets them. The account, device and ID
     * strings are filled by savePicture just before a request is built. carOwner and carCardID are
     * never assigned in this class, so they are always passed on as empty strings.
     */
    private String  IDCard = "", NameCard = "",
                    userId = "", tokenAccess = "", typeUser = "",
                    tranID = "", isTranID = "", isTransferID = "", transferID = "", typeTransact = "",
                    carModer = "", carBodyNumber = "", carOwner = "", carCardID = "",
                    deviceModel = "", deviceNumber = "", phoneNumber = "", userNumber = "";
    /**
     * isPicType is read once in onViewCreated and chooses between attaching and uploading.
     * isDetailType and isIDCardType are refreshed in savePicture and sent as transaction_type and
     * scan_other.
     */
    private String isDetailType = "", isIDCardType = "", isPicType = "";
    /**
     * This is the JPEG that rotatePicture writes into the cache directory. Every upload sends it,
     * and setReturnAttachFile passes its path, so Next depends on rotatePicture having finished.
     */
    private File filePic;
    /**
     * Set only in onCreate from the "URI_PIC" argument. It decides which rotatePicture overload
     * runs, and it is forwarded to CameraActivity in each return call.
     */
    private Boolean isFromGallery = false;
    private Uri uriGallery;

    /**
     * Builds the camera-path instance from the JPEG bytes, the rotation in degrees and the view
     * sizing parameters. No "URI_PIC" entry is put in the bundle, so an instance made here always
     * takes the camera path.
     */
    public static Fragment newInstance(byte[] rotationByteArray, int Rotation, @NonNull ImageParameters imageParameters) {
        final Fragment photoFragment = new EditSavePhotoFragment();
        final Bundle bundle = new Bundle();
        bundle.putByteArray(BITMAP_KEY, rotationByteArray);
        bundle.putInt(ROTATION_KEY, Rotation);
        bundle.putParcelable(IMAGE_INFO, imageParameters);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // If no argument bundle is attached, isFromGallery keeps its default of false and the
        // camera path is used.
        if (bundle != null) {
            final String uri = bundle.getString("URI_PIC", "");
            // Any non-empty "URI_PIC" string is parsed as the gallery image's Uri. That Uri is
            // later resolved to a file path for EXIF reading and then deleted after it has been
            // copied.
            if(isTextNoEmpty(uri)){
                uriGallery = Uri.parse(uri);
                isFromGallery = true;
            }else{
                isFromGallery = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.squarecamera__fragment_edit_save_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int Rotation;
        byte[] rotationByteArray;
        final ImageParameters imageParameters;

        // The dialog has to exist before the rotatePicture call below, because both overloads call
        // show() on it first thing.
        showLoading = LoadingDialog(getActivity());

        photoImageView = view.findViewById(R.id.photo);

        btnBack = view.findViewById(R.id.btn_back);
        btnNext = view.findViewById(R.id.btn_next);

        final String AppType = sharePreTransact.getString(Configs.APP_TYPE, "");

        // Only the Sales app type gets the sales-ID watermark laid over this view.
        if (AppType.equals("Sales")) {
            setWaterMarkSalesID(view);
        }

        // The picture type is read only here. If the preference changes while this screen is open,
        // the Next button will not see the new value.
        isPicType = sharePreTransact.getString("pic_type", "");

        if(!isFromGallery){
            Rotation = getArguments().getInt(EditSavePhotoFragment.ROTATION_KEY);
            rotationByteArray = getArguments().getByteArray(EditSavePhotoFragment.BITMAP_KEY);
            imageParameters = getArguments().getParcelable(EditSavePhotoFragment.IMAGE_INFO);
            // Without ImageParameters the method returns before the button listeners are attached.
            // Back and Next then do nothing.
            if (imageParameters == null) return;
            // The parceled orientation flag is overwritten with the current screen configuration.
            // The cover bar is therefore sized along the axis that matches the screen right now.
            imageParameters.mIsPortrait =
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            final View topView = view.findViewById(R.id.topView);
            // In portrait the top cover view gets mCoverHeight as its height; in landscape it gets
            // mCoverWidth as its width.
            if (imageParameters.mIsPortrait) {
                topView.getLayoutParams().height = imageParameters.mCoverHeight;
            } else {
                topView.getLayoutParams().width = imageParameters.mCoverWidth;
            }
            try {
                // An IOException from writing the cache file is only printed here. In that case
                // the preview stays empty and the loading dialog stays open.
                rotatePicture(Rotation, rotationByteArray, photoImageView);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // On the gallery path a failed read or write closes the dialog and leaves this
                // screen at once.
                rotatePicture(photoImageView);
            } catch (IOException e) {
                e.printStackTrace();
                showLoading.dismiss();
                getFragmentManager().popBackStack();
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check guards both choices, including the attach choice, even
                // though that choice sends nothing from this class.
                if (isInternetAvailable()) {
                    // "AttachFile" skips the upload entirely and hands only the cached file path
                    // to the activity.
                    if (isPicType.equalsIgnoreCase("AttachFile")) {
                        setReturnAttachFile();

                    } else {
                        savePicture();
                    }

                } else {
                    showDialogAlert(getActivity(), getString(R.string.is_connect_net));
                }
            }
        });
    }

    /**
     * Camera path: decodes the JPEG bytes, caps the height, applies the given rotation, writes the
     * result to the cache as filePic, and shows it. The rotation comes from the caller because raw
     * camera bytes are not turned upright here in any other way.
     */
    private void rotatePicture(int rotation, byte[] data, ImageView imageView) throws IOException {

        showLoading.show();
        final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

        isLog(TAG, ">> original bitmap height " + bm.getWidth() + " width " + bm.getHeight());
        // Scale down so that the height does not exceed 1600 px
        Float scale = Float.valueOf(bm.getWidth() / bm.getWidth());
        Float scaleHeight = (float) 1600 / bm.getHeight();
        int destWidth = 0;
        int destHeight = 0;
        // scale is always 1, because bm.getWidth() / bm.getWidth() is integer division done before
        // the conversion to Float. scaleHeight is 1600 divided by the height, and the smaller of
        // the two factors wins. For a 3000x4000 bitmap, scaleHeight is 0.4, so the result is
        // 1200x1600. For 1200x1000, scaleHeight is 1.6, so the factor stays 1 and the image is
        // never enlarged.
        if(scale > scaleHeight){
            destWidth = Math.round(bm.getWidth() * scaleHeight);
            destHeight = Math.round(bm.getHeight() * scaleHeight);
        }else{
            destWidth = Math.round(bm.getWidth() * scale);
            destHeight = Math.round(bm.getHeight() * scale);
        }
        // resized starts as the decoded bitmap, so if createScaledBitmap throws, the unscaled
        // image is used. A back-stack pop is requested, but the method still goes on to rotate and
        // save.
        Bitmap resized = bm;
        try{
            resized = Bitmap.createScaledBitmap(bm, destWidth, destHeight, true);
        }catch (Exception e){
            e.printStackTrace();
            getFragmentManager().popBackStack();
        }

        isLog(TAG, ">> new bitmap height " + resized.getWidth() + " width " + resized.getHeight());
        // postRotate turns the pixels, and createBitmap returns a new bitmap with rotated bounds;
        // for example, 1200x1600 turned by 90 degrees becomes 1600x1200. The intermediate bitmap
        // is recycled only in this branch. When rotation is 0, Genbitmap is that same object and
        // must stay alive for display.
        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Genbitmap = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, false);
            resized.recycle();
        } else {
            Genbitmap = resized;
        }

        // The cache file name is the timestamp, to the second, with no extension. Two saves within
        // the same second share a name; createNewFile then returns false and the FileOutputStream
        // overwrites the earlier file.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss")
                .format(new Date());
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 90 into memory first, then written to the
        // file in one call.
        Genbitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        final File fileAvatar = new File(getActivity().getCacheDir()
                + File.separator + timeStamp);
        filePic = fileAvatar;
        fileAvatar.createNewFile();
        final FileOutputStream fos = new FileOutputStream(fileAvatar);
        fos.write(bytes.toByteArray());
        fos.close();
        // The preview is set and the dialog dismissed only when every step above has succeeded; an
        // exception skips both.
        imageView.setImageBitmap(Genbitmap);
        showLoading.dismiss();
    }

    /**
     * Gallery path: the Uri is resolved to a file path so ExifInterface can read the orientation
     * tag. Decoded bitmaps do not apply that tag, so exifToDegrees turns it into the rotation used
     * below. The rest follows the camera overload with a higher height cap.
     */
    private void rotatePicture(ImageView imageView) throws IOException {

        showLoading.show();
        String path = FileUtils.getPathFromURI(getActivity(), uriGallery);
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation = exifToDegrees(orientation);
        // MediaStore loads the bitmap at full resolution before any scaling happens.
        Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriGallery);

        isLog(TAG, "original bitmap width " + bm.getWidth() + " height " + bm.getHeight());
        // Scale down so that the height does not exceed 1800 px
        Float width = Float.valueOf(bm.getWidth() / bm.getWidth());
        Float height = (float) 1800 / bm.getHeight();
        int destWidth = 0;
        int destHeight = 0;
        // Same selection as the camera overload, with 1800 as the cap: the width factor is always
        // 1. For 2400x3600, height gives 0.5, so the output is 1200x1800. A 1000x1500 image stays
        // at its size.
        if (width > height) {
            destWidth = Math.round(bm.getWidth() * height);
            destHeight = Math.round(bm.getHeight() * height);

        } else {
            destWidth = Math.round(bm.getWidth() * width);
            destHeight = Math.round(bm.getHeight() * width);
        }
        Bitmap resized = bm;
        try {
            resized = Bitmap.createScaledBitmap(bm, destWidth, destHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
            getFragmentManager().popBackStack();
        }

        isLog(TAG, "new bitmap width " + resized.getWidth() + " height " + resized.getHeight());
        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Genbitmap = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, false);
            resized.recycle();
        } else {
            Genbitmap = resized;
        }

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss")
                .format(new Date());
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Genbitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        final File fileAvatar = new File(getActivity().getCacheDir()
                + File.separator + timeStamp);
        filePic = fileAvatar;
        fileAvatar.createNewFile();
        final FileOutputStream fos = new FileOutputStream(fileAvatar);
        fos.write(bytes.toByteArray());
        fos.close();
        imageView.setImageBitmap(Genbitmap);
        showLoading.dismiss();
        // The source file at the Uri's path is deleted only after its cached copy has been written
        // and shown. Any exception earlier in the method skips the delete.
        deleteRecursive(new File(uriGallery.getPath()));

    }

    // Save Picture to Server
    private void savePicture() {

        // Preference values are re-read on every Next click. Customer sends userNumber "0" and
        // typeUser "c"; Sales sends phoneNumber "0" and typeUser "s". Any other app type leaves
        // these fields as they were.
        final String AppType = sharePreTransact.getString(Configs.APP_TYPE, "");
        final String type = sharePreTransact.getString("pic_type", "");
        isDetailType = sharePreTransact.getString(Configs.DETAIL_TYPE, "");
        // isTranID keeps the transaction ID as it was before the request. The callbacks store the
        // server's TransactID only when this snapshot is empty, so an existing ID is never
        // replaced.
        isTranID = sharePreTransact.getString("TransactID", "");
        tranID = isTranID;

        if (AppType.equalsIgnoreCase("Customer")) {
            userId = sharePreCustomer.getString(Configs.USERID, "");
            tokenAccess = sharePreCustomer.getString(Configs.TOKENACCESS, "");
            deviceModel = sharePreCustomer.getString(Configs.DEVICE_MODEL, "");
            deviceNumber = sharePreCustomer.getString(Configs.DEVICE_NUMBER, "");
            phoneNumber = sharePreCustomer.getString(Configs.PHONENUMBER, "");
            userNumber = "0";
            typeUser = "c";

        } else if (AppType.equalsIgnoreCase("Sales")) {
            userId = sharePreSales.getString(Configs.USERID, "");
            tokenAccess = sharePreSales.getString(Configs.TOKENACCESS, "");
            deviceModel = sharePreSales.getString(Configs.DEVICE_MODEL, "");
            deviceNumber = sharePreSales.getString(Configs.DEVICE_NUMBER, "");
            userNumber = sharePreSales.getString(Configs.USERNAME, "");
            phoneNumber = "0";
            typeUser = "s";
        }

        // Transfer pictures are sent with type "transfer" and read their scan mode from
        // "id_card_type_tf". Both if/else pairs below leave transferID and tranID equal to the
        // stored values, which are empty when nothing is stored.
        if (type.equalsIgnoreCase("IDCardTF") || type.equalsIgnoreCase("IDRelation")) {

            typeTransact = "transfer";
            isIDCardType = sharePreTransact.getString("id_card_type_tf", "");
            tranID = sharePreTransact.getString("TransactID", "");
            isTransferID = sharePreTransact.getString("TransferID", "");

            if (!isTransferID.equalsIgnoreCase("")) {
                transferID = sharePreTransact.getString("TransferID", "");
            } else {
                transferID = "";
            }

            if (!isTranID.equalsIgnoreCase("")) {
                tranID = sharePreTransact.getString("TransactID", "");
            } else {
                tranID = "";
            }

            if (type.equalsIgnoreCase("IDCardTF")) {
                uploadIDCardTransfer();
            } else if (type.equalsIgnoreCase("IDRelation")) {
                uploadTransferPicRelation();
            }

        } else if (type.equalsIgnoreCase("IDCard") || type.equalsIgnoreCase("IDFrame")) {

            // The customer's own pictures are sent with type "my" and use "id_card_type" as the
            // scan mode sent in scan_other.
            typeTransact = "my";
            isIDCardType = sharePreTransact.getString("id_card_type", "");

            if (!isTranID.equalsIgnoreCase("")) {
                tranID = sharePreTransact.getString("TransactID", "");
            } else {
                tranID = "";
            }

            if (type.equalsIgnoreCase("IDCard")) {
                uploadPictureIDCard();
            } else if (type.equalsIgnoreCase("IDFrame")) {
                uploadPictureBookID();
            }

        } else if (type.equalsIgnoreCase("SelfieIDCard")) {
            // All four selfie types go through one upload, which later stores the returned URL
            // under a key named after the type. A pic_type that matches no branch does nothing: no
            // dialog is shown and no request is made.
            uploadPictureSelfie(type);

        } else if (type.equalsIgnoreCase("SelfieBookCar")) {
            uploadPictureSelfie(type);

        } else if (type.equalsIgnoreCase("SelfieIDCardTF")) {
            uploadPictureSelfie(type);

        } else if (type.equalsIgnoreCase("SelfieRelationTF")) {
            uploadPictureSelfie(type);

        }
    }

    // Upload Picture Id Card Transfer
    private void uploadIDCardTransfer(){
        // Posts the transfer ID-card image with both transfer_id and transaction_id plus the scan
        // mode. customer_id is filled from the same userId as user_id.
        String url = API.URL + HttpRequestCode.SCANIDCARD;
        showLoading.show();
        Ion.with(this)
                .load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("customer_id", userId)
                .setMultipartParameter("transaction_id", tranID)
                .setMultipartParameter("transfer_id", transferID)
                .setMultipartParameter("type", typeTransact)
                .setMultipartParameter("type_user", typeUser)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("transaction_type", isDetailType)
                .setMultipartParameter("scan_other", isIDCardType)
                .setMultipartFile("img", filePic)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.SCANIDCARD, "->>" + result);
                        showLoading.dismiss();
                        // A reply is parsed only when it is non-empty and passes isJsonType.
                        // Otherwise a connection alert is shown and the reply text, or the
                        // exception text when there is no reply, goes to sentErrorToSlack. Any
                        // failure while reporting is only printed.
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            final Gson gson = new GsonBuilder().serializeNulls().create();
                            final CommandUpIDCard commandTransfer = gson.fromJson(result, CommandUpIDCard.class);
                            if (commandTransfer.getResult().equals(Configs.Success)) {
                                // On success only the first element of the data list is read.
                                final UpIDCard rspIDCardTransfer = commandTransfer.getData().get(0);

                                // Server-issued transfer and transaction IDs are stored only when
                                // none existed before this request, so later steps reuse them.
                                if (isTransferID.equalsIgnoreCase("")) {
                                    isLog(HttpRequestCode.SCANIDCARD, "->> TransferID ->>" + rspIDCardTransfer.getTransfer_id());
                                    editorTransact.putString("TransferID", rspIDCardTransfer.getTransfer_id()).apply();
                                }

                                if (isTranID.equalsIgnoreCase("")) {
                                    isLog(HttpRequestCode.SCANIDCARD, "->> TranID ->>" + rspIDCardTransfer.getTransaction_id());
                                    editorTransact.putString("TransactID", rspIDCardTransfer.getTransaction_id()).apply();
                                }
                                editorTransact.putString("CardPicTransfer_Url", rspIDCardTransfer.getFile()).apply();
                                editorTransact.putString("CardPicTransfer_Name", rspIDCardTransfer.getFile_name()).apply();
                                // In scan mode "0", the ID is accepted only if it is exactly 13
                                // characters and passes isTextEnglishAndNumber; "1234567890123"
                                // would qualify. The name is accepted only if it has at least 12
                                // characters and fails isTextEnglish. If both are accepted they
                                // are returned directly. If the raw text is longer than 300
                                // characters, getTextFromPic fills each missing value. Otherwise
                                // whatever was accepted is returned, even when empty.
                                if (isIDCardType.equals("0")) {
                                    if (rspIDCardTransfer.getId().length() == 13 && isTextEnglishAndNumber(rspIDCardTransfer.getId())) {
                                        IDCard = rspIDCardTransfer.getId();
                                    }
                                    if (rspIDCardTransfer.getName().length() >= 12 && !isTextEnglish(rspIDCardTransfer.getName())) {
                                        NameCard = rspIDCardTransfer.getName();
                                    }
                                    if (isTextNoEmpty(IDCard) && isTextNoEmpty(NameCard)) {
                                        returnActivityIDCard(IDCard, NameCard);
                                    } else if (rspIDCardTransfer.getText().length() > 300) {
                                        if (!isTextNoEmpty(IDCard)) {
                                            IDCard = getTextFromPic(1, rspIDCardTransfer.getText());
                                        }
                                        if (!isTextNoEmpty(NameCard)) {
                                            NameCard = getTextFromPic(3, rspIDCardTransfer.getText());
                                        }
                                        returnActivityIDCard(IDCard, NameCard);
                                    } else {
                                        returnActivityIDCard(IDCard, NameCard);
                                    }
                                } else if (isIDCardType.equals("1")) {
                                    returnActivityIDCard(IDCard, NameCard);
                                }
                            } else {
                                // A failure result is shown to the user with the server's message
                                // and is not sent to sentErrorToSlack.
                                showDialogAlert(getActivity(), commandTransfer.getMessage());
                            }
                        } else {
                            showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));
                            try {
                                if (isTextNoEmpty(result)) {
                                    sentErrorToSlack(HttpRequestCode.SCANIDCARD, result);
                                } else {
                                    sentErrorToSlack(HttpRequestCode.SCANIDCARD, e.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    // Upload Picture Relation Transfer
    private void uploadTransferPicRelation(){
        // The relation picture goes to the SCANBOOKCAR endpoint without scan_other. Its reply is
        // used only for IDs and the stored file, and no text is extracted from it.
        String url = API.URL + HttpRequestCode.SCANBOOKCAR;
        showLoading.show();
        Ion.with(this)
                .load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("customer_id", userId)
                .setMultipartParameter("transaction_id", tranID)
                .setMultipartParameter("transfer_id", transferID)
                .setMultipartParameter("type", typeTransact)
                .setMultipartParameter("type_user", typeUser)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("transaction_type", isDetailType)
                .setMultipartFile("img", filePic)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.SCANBOOKCAR, "->>" + result);
                        showLoading.dismiss();
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            final Gson gson = new GsonBuilder().serializeNulls().create();
                            final CommandUpBookID commandTransfer = gson.fromJson(result, CommandUpBookID.class);
                            if (commandTransfer.getResult().equals(Configs.Success)) {
                                final UpBookID rspBookID = commandTransfer.getData().get(0);

                                if (isTransferID.equalsIgnoreCase("")) {
                                    isLog(HttpRequestCode.SCANBOOKCAR, "->> TransferID ->>" + rspBookID.getTransfer_id());
                                    editorTransact.putString("TransferID", rspBookID.getTransfer_id()).apply();
                                }

                                if (isTranID.equalsIgnoreCase("")) {
                                    isLog(HttpRequestCode.SCANBOOKCAR, "->> TranID ->>" + rspBookID.getTransaction_id());
                                    editorTransact.putString("TransactID", rspBookID.getTransaction_id()).apply();
                                }

                                // The relation file URL and name are saved before control returns
                                // to CameraActivity with only the gallery flag.
                                editorTransact.putString("RelationPicTransfer_Url", rspBookID.getFile()).apply();
                                editorTransact.putString("RelationPicTransfer_Name", rspBookID.getFile_name()).apply();

                                ((CameraActivity) Objects.requireNonNull(getActivity())).returnPhotoUri(isFromGallery);

                            } else {
                                showDialogAlert(getActivity(), commandTransfer.getMessage());
                            }
                        } else {
                            showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));
                            try {
                                if (isTextNoEmpty(result)) {
                                    sentErrorToSlack(HttpRequestCode.SCANBOOKCAR, result);
                                } else {
                                    sentErrorToSlack(HttpRequestCode.SCANBOOKCAR, e.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    // Upload Picture Id Card
    private void uploadPictureIDCard(){
        String url = "";
        // The co-branding check on the detail type chooses between the API.URLCo and API.URL
        // bases. This request carries no transfer_id.
        if (BaseActivity.isTypeCoBranding(isDetailType)) {
            url = API.URLCo + HttpRequestCode.SCANIDCARD;
        } else {
            url = API.URL + HttpRequestCode.SCANIDCARD;
        }
        showLoading.show();
        Ion.with(this)
                .load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("customer_id", userId)
                .setMultipartParameter("transaction_id", tranID)
                .setMultipartParameter("type", typeTransact)
                .setMultipartParameter("type_user", typeUser)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("transaction_type", isDetailType)
                .setMultipartParameter("scan_other", isIDCardType)
                .setMultipartFile("img", filePic)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.SCANIDCARD, "->>" + result);
                        showLoading.dismiss();
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            final Gson gson = new GsonBuilder().serializeNulls().create();
                            final CommandUpIDCard commandID = gson.fromJson(result, CommandUpIDCard.class);
                            if (commandID.getResult().equals(Configs.Success)) {
                                final UpIDCard rspIDCard = commandID.getData().get(0);

                                // TransactID is written only when the request started without one;
                                // CardPic_Url and CardPic_Name are always overwritten.
                                if (isTranID.equalsIgnoreCase("")) {
                                    isLog(HttpRequestCode.SCANIDCARD, "->> TranID ->>" + rspIDCard.getTransaction_id());
                                    editorTransact.putString("TransactID", rspIDCard.getTransaction_id()).apply();
                                }
                                editorTransact.putString("CardPic_Url", rspIDCard.getFile()).apply();
                                editorTransact.putString("CardPic_Name", rspIDCard.getFile_name()).apply();
                                // Uses the same acceptance rules as the transfer upload: an ID of
                                // exactly 13 characters, a name of at least 12 characters, and a
                                // fallback to getTextFromPic when the raw text is longer than 300
                                // characters.
                                if (isIDCardType.equals("0")) {
                                    if (rspIDCard.getId().length() == 13 && isTextEnglishAndNumber(rspIDCard.getId())) {
                                        IDCard = rspIDCard.getId();
                                    }
                                    if (rspIDCard.getName().length() >= 12 && !isTextEnglish(rspIDCard.getName())) {
                                        NameCard = rspIDCard.getName();
                                    }
                                    if (isTextNoEmpty(IDCard) && isTextNoEmpty(NameCard)) {
                                        returnActivityIDCard(IDCard, NameCard);
                                    } else if (rspIDCard.getText().length() > 300) {
                                        if (!isTextNoEmpty(IDCard)) {
                                            IDCard = getTextFromPic(1, rspIDCard.getText());
                                        }
                                        if (!isTextNoEmpty(NameCard)) {
                                            NameCard = getTextFromPic(3, rspIDCard.getText());
                                        }
                                        returnActivityIDCard(IDCard, NameCard);
                                    } else {
                                        returnActivityIDCard(IDCard, NameCard);
                                    }
                                } else if (isIDCardType.equals("1")) {
                                    returnActivityIDCard(IDCard, NameCard);
                                }
                            } else {
                                showDialogAlert(getActivity(), commandID.getMessage());
                            }
                        } else {
                            showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));
                            try {
                                if (isTextNoEmpty(result)) {
                                    sentErrorToSlack(HttpRequestCode.SCANIDCARD, result);
                                } else {
                                    sentErrorToSlack(HttpRequestCode.SCANIDCARD, e.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    // Upload Picture Book Car
    private void uploadPictureBookID(){
        // get value from picture Book
        String url = API.URL + HttpRequestCode.SCANBOOKCAR;
        // Posts the vehicle book image, then accepts or extracts the model and body number before
        // returning through returnActivityBookCar. Storing the IDs and file is left to that
        // method.
        showLoading.show();
        Ion.with(this)
                .load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("customer_id", userId)
                .setMultipartParameter("transaction_id", tranID)
                .setMultipartParameter("type", typeTransact)
                .setMultipartParameter("type_user", typeUser)
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("user_number", userNumber)
                .setMultipartParameter("transaction_type", isDetailType)
                .setMultipartFile("img", filePic)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.SCANBOOKCAR, "->>" + result);
                        showLoading.dismiss();
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            final Gson gson = new GsonBuilder().serializeNulls().create();
                            final CommandUpBookID commandBookID = gson.fromJson(result, CommandUpBookID.class);
                            if (commandBookID.getResult().equals(Configs.Success)) {
                                final UpBookID rspBookID = commandBookID.getData().get(0);

                                // A model is accepted when it passes isTextEnglishAndNumber and is
                                // 4 to 15 characters long; "CAMRY", at 5 characters, meets the
                                // length rule.
                                if (isTextEnglishAndNumber(rspBookID.getModel()) &&
                                        rspBookID.getModel().length() >= 4 && rspBookID.getModel().length() <= 15) {
                                    carModer = rspBookID.getModel();
                                }
                                // A body number needs at least 9 characters and must pass both
                                // isTextBodyNumber and isTextNumber.
                                if (isTextBodyNumber(rspBookID.getBody_number()) &&
                                        rspBookID.getBody_number().length() >= 9 && isTextNumber(rspBookID.getBody_number())) {
                                    carBodyNumber = rspBookID.getBody_number();
                                }
                                // When the accepted model is "TOYOTA" in any case, the raw body
                                // number is run through checkBodyNumberToyota whenever it passes
                                // isTextBodyNumber, replacing any value from the check above.
                                // carModer can still hold TOYOTA from an earlier reply, because
                                // the field is never reset.
                                if (carModer.equalsIgnoreCase("TOYOTA") && isTextBodyNumber(rspBookID.getBody_number())) {
                                    carBodyNumber = checkBodyNumberToyota(rspBookID.getBody_number());
                                }

                                if (isTextNoEmpty(carBodyNumber) && isTextNoEmpty(carModer)) {
                                    returnActivityBookCar(rspBookID);

                                } else {
                                    // Only the missing values are filled from the raw text; a
                                    // value accepted above is kept.
                                    if (!isTextNoEmpty(carModer)){
                                        carModer = getTextFromPic(4, rspBookID.getText());
                                    }

                                    if (!isTextNoEmpty(carBodyNumber)){
                                        // For detail type "TT" or a TOYOTA model, getTextFromPic
                                        // mode 5 is tried first and mode 6 is used only if that
                                        // gives an empty result. Every other case uses mode 6
                                        // directly.
                                        if(isDetailType.equalsIgnoreCase("TT") || carModer.equalsIgnoreCase("TOYOTA")){
                                            carBodyNumber = getTextFromPic(5, rspBookID.getText());
                                            if (!isTextNoEmpty(carBodyNumber)){
                                                carBodyNumber = getTextFromPic(6, rspBookID.getText());
                                            }
                                        }else{
                                            carBodyNumber = getTextFromPic(6, rspBookID.getText());
                                        }
                                    }

                                    returnActivityBookCar(rspBookID);
                                }

                            } else {
                                showDialogAlert(getActivity(), commandBookID.getMessage());
                            }
                        } else {
                            showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));
                            try {
                                if (isTextNoEmpty(result)) {
                                    sentErrorToSlack(HttpRequestCode.SCANBOOKCAR, result);
                                } else {
                                    sentErrorToSlack(HttpRequestCode.SCANBOOKCAR, e.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    // Upload Picture Selfie
    private void uploadPictureSelfie(final String isSelfieType) {
        // Selfies send a smaller parameter set, without type, customer_id or transfer_id, and
        // attach the file under "selfie_img" instead of "img".
        String url = API.URL + HttpRequestCode.SCANSELFIE;
        showLoading.show();
        Ion.with(this)
                .load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", userId)
                .setMultipartParameter("token_access", tokenAccess)
                .setMultipartParameter("device_model", deviceModel)
                .setMultipartParameter("device_number", deviceNumber)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("transaction_id", tranID)
                .setMultipartParameter("type_user", typeUser)
                .setMultipartFile("selfie_img", filePic)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.SCANSELFIE, "->>" + result);
                        showLoading.dismiss();
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            final Gson gson = new GsonBuilder().serializeNulls().create();
                            final CommandUpSelfie commandSelfie = gson.fromJson(result, CommandUpSelfie.class);
                            if (commandSelfie.getResult().equals(Configs.Success)) {
                                final UpSelfie rspSelfie = commandSelfie.getData().get(0);
                                // This url is the returned file location, not the request address,
                                // which it shadows inside the callback.
                                final String url = rspSelfie.getFile();

                                // The key follows the selfie type passed in; savePicture only
                                // passes these four, so one of them always matches.
                                if (isSelfieType.equalsIgnoreCase("SelfieIDCard")) {
                                    editorTransact.putString("SelfieIDCard_Url", url).apply();

                                } else if (isSelfieType.equalsIgnoreCase("SelfieBookCar")) {
                                    editorTransact.putString("SelfieBookCar_Url", url).apply();

                                } else if (isSelfieType.equalsIgnoreCase("SelfieIDCardTF")) {
                                    editorTransact.putString("SelfieIDCardTF_Url", url).apply();

                                } else if (isSelfieType.equalsIgnoreCase("SelfieRelationTF")) {
                                    // After storing, the no-argument returnPhotoUri is called, so
                                    // no text fields or gallery flag go back for selfies.
                                    editorTransact.putString("SelfieRelationTF_Url", url).apply();

                                }

                                ((CameraActivity) Objects.requireNonNull(getActivity())).returnPhotoUri();

                            } else {
                                showDialogAlert(getActivity(), commandSelfie.getMessage());

                            }

                        } else {
                            showDialogAlert(getActivity(), getString(R.string.alert_no_connect_server));

                            try {
                                if (isTextNoEmpty(result)) {
                                    sentErrorToSlack(HttpRequestCode.SCANSELFIE, result);
                                } else {
                                    sentErrorToSlack(HttpRequestCode.SCANSELFIE, e.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    // Return Activity
    private void returnActivityIDCard(String IDCard, String NameCard) {
        ((CameraActivity) Objects.requireNonNull(getActivity())).returnPhotoUri(IDCard, NameCard, isFromGallery);
    }

    /**
     * Stores the TransactID when the request started without one, then saves the book file URL and
     * name, and finally passes the model, body number and two empty strings to CameraActivity.
     */
    private void returnActivityBookCar(UpBookID rspBookID) {

        if (isTranID.equalsIgnoreCase("")) {
            isLog(HttpRequestCode.SCANBOOKCAR, "->> TranID ->>" + rspBookID.getTransaction_id());
            editorTransact.putString("TransactID", rspBookID.getTransaction_id()).apply();
        }

        editorTransact.putString("CarBookPic_Url", rspBookID.getFile()).apply();
        editorTransact.putString("CarBookPic_Name", rspBookID.getFile_name()).apply();

        // For "TT" the body number is uppercased and every letter O becomes the digit 0; "abo12"
        // becomes "AB012".
        if (isDetailType.equals("TT")) {
            carBodyNumber = carBodyNumber.toUpperCase().replaceAll("O", "0");
        }

        ((CameraActivity) Objects.requireNonNull(getActivity())).returnPhotoUri(carModer, carBodyNumber, carOwner, carCardID, isFromGallery);
    }

    /**
     * Passes the cached JPEG path without uploading it, so filePic must already have been written
     * by rotatePicture.
     */
    private void setReturnAttachFile() {
        ((CameraActivity) Objects.requireNonNull(getActivity())).returnPhotoAttach(filePic.getPath(), isFromGallery);
    }

    /**
     * Only the three pure rotation tags map to degrees: 90, 180 and 270. Every other value,
     * including the normal, undefined and mirrored orientations, gives 0, so no rotation is
     * applied.
     */
    private static int exifToDegrees( int exifOrientation ) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
            return 90;
        }else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180  ) {
            return 180;
        }else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
            return 270;
        }else {
            return 0;
        }
    }
}
