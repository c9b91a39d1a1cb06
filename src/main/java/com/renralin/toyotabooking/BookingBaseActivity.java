/*
 * Declares the three dialog outcome hooks: confirm, cancel and dismiss.
 */
package com.renralin.toyotabooking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.toyotabooking.Utils.Configs;
import com.renralin.toyotabooking.Utils.HttpRequestCode;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingBaseActivity extends AppCompatActivity {

    /**
     * Most recently created instance, assigned only in onCreate; the kick dialog's close action,
     * isInternetAvailable and the isKick restart all go through it.
     */
    private static BookingBaseActivity context;

    /**
     * Static preference handles and editors shared by every screen; they stay null until the first
     * onCreate, and each later onCreate replaces them.
     */
    public static SharedPreferences sharePreSales;
    public static SharedPreferences.Editor editorSales;

    public static SharedPreferences sharePreTransact;
    public static SharedPreferences.Editor editorTransact;

    public static SharedPreferences sharePreSystem;
    public static SharedPreferences.Editor editorSystem;

    public static SharedPreferences sharePreDefault;
    public static SharedPreferences.Editor editorDefault;

    //==== Kick user / close app broadcasts ====
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both kick actions show the same alert with the broadcast's content extra; only the
            // closeApp flag passed differs.
            if(Objects.equals(intent.getAction(), Configs.NOTI_KICK_USER)){
                // The content view supplies this activity as the context for the dialog and for
                // any restart.
                showDialogAlertKick(
                        BookingBaseActivity.this.getWindow().getDecorView().findViewById(android.R.id.content),
                        intent.getStringExtra("content"),false);
            }else if(Objects.equals(intent.getAction(),Configs.NOTI_KICK_CLOSE)){
                showDialogAlertKick((View) BookingBaseActivity.this.getWindow().
                        getDecorView().findViewById(android.R.id.content),
                        intent.getStringExtra("content"),true);
            }
        }
    };

    /**
     * The editors are kept in static fields and committed later by other callers, which is why the
     * lint warning about uncommitted edits is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        //====================================================================== Setup SharePreferences ===============================================================
        sharePreSales = getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
        editorSales = sharePreSales.edit();

        sharePreTransact = getSharedPreferences("toyota_transaction", Context.MODE_PRIVATE);
        editorTransact = sharePreTransact.edit();

        sharePreSystem = getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE);
        editorSystem = sharePreSystem.edit();

        // The app's default preferences file is opened as well, with its own editor.
        sharePreDefault = PreferenceManager.getDefaultSharedPreferences(this);
        editorDefault = sharePreDefault.edit();

        //====================================================================== Setup HttpRequest ===============================================================
        HttpRequestCode.newInstance(this);
        // HttpRequestCode receives this activity; both setup calls run again on every activity
        // creation.
        Configs.newInstance();
    }

    /**
     * NewColorId is a color resource id resolved through ContextCompat; the window flags change on
     * any API level, but the color itself is applied only from API 21.
     */
    public static void changeStatusBarColor(Activity activity, int NewColorId) { //change Status bar Color
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(activity,NewColorId));
        }
    }

    //log message (disabled)
    public static void isLog(String tag, String msg){}

    /**
     * Compares characters at indexes 2 to 7 with the word result, ignoring case; for example
     * {"result":1} yields result and returns true. Input shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isJsonType(String value) {
        String OContent = value.substring(2, 8);
        return OContent.equalsIgnoreCase("result");
    }

    /**
     * Returns false for null, for text that is blank after trimming, and for the word null in any
     * case; for example " NULL " is false and "-" is true.
     */
    public static boolean isTextNoEmpty(String check_text) {
        if (check_text == null) {
            return false;
        } else if (check_text.toLowerCase().trim().equals("") || check_text.toLowerCase().trim().equals("null") || check_text.toLowerCase().trim().equals(" ")) {
            return false;
        }
        return true;
    }

    public static void setViewVisibility(View show,View hide){
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    /**
     * Single-button alert that uses the shared confirm layout with the cancel button hidden. A
     * null activity shows nothing. Tapping outside does not close the dialog, but back still can
     * because setCancelable is left at its default.
     */
    public static void showDialogAlert(final Activity activity, String message){
        if (activity != null){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_bi);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Set Background Transparent
            dialog.setCanceledOnTouchOutside(false);

            TextView txtHead  = dialog.findViewById(R.id.tv_head);
            TextView txtMsg  = dialog.findViewById(R.id.tv_message);
            Button btnOk = (Button) dialog.findViewById(R.id.btn_submit);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancle);
            btnCancel.setVisibility(View.GONE);
            txtHead.setText(R.string.alert_head);
            txtMsg.setText(message);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the same alert as showDialogAlert but with setCancelable(false), so OK is the only
     * way out. With closeApp true, OK finishes the static context's task and exits. Otherwise it
     * posts a restart to the main looper, which runs after the current click handling returns.
     */
    public static void showDialogAlertKick(final View viewDecor, String message, final Boolean closeApp){
        final Dialog dialog = new Dialog(viewDecor.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_bi);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Set Background Transparent
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView txtHead  = (TextView) dialog.findViewById(R.id.tv_head);
        TextView txtMsg  = (TextView) dialog.findViewById(R.id.tv_message);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancle);
        btnCancel.setVisibility(View.GONE);
        txtHead.setText(R.string.alert_head);
        txtMsg.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (closeApp){
                    // finishAffinity only finishes activities; System.exit then ends the process,
                    // so no static state survives.
                    context.finishAffinity();
                    System.exit(0);
                }else{
                    //====Open App Again ===
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // viewDecor's context is the activity that showed the dialog.
                            openFirstViewActivity(viewDecor.getContext());
                        }
                    });
                }
            }
        });
        dialog.show();

    }

    //============================================================== Show Dialog Loading =========================================================================
    public static Dialog LoadingDialog(Context context){
        // Returned unshown, so the caller must show and dismiss it. Back can still cancel it,
        // unlike LoadingDialogNoCancel. A dim of zero keeps the screen behind undarkened, and
        // Glide plays loading_cycle into iv_loading.
        Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading_bi);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //===== Loading Image
        ImageView ivLoading = dialog.findViewById(R.id.iv_loading);

        Glide.with(context).load(R.drawable.loading_cycle).into(ivLoading);

        return dialog;
    }

    //============================================================== Show Dialog Loading No Cancel=========================================================================
    public static Dialog LoadingDialogNoCancel(Context context){
        Dialog dialog = new Dialog(context);
        // setCancelable(false) also blocks the back key, so only the caller's dismiss closes this
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading_bi);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //===== Loading Image
        ImageView ivLoading = dialog.findViewById(R.id.iv_loading);

        Glide.with(context).load(R.drawable.loading_cycle).into(ivLoading);

        return dialog;
    }

    //======================================================================================================================================================
    //Open app Again
    public static void openFirstViewActivity(Context context) {
        // restart app from the launch activity
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so
        // this method relies on one existing.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        Intent mainIntent = new Intent(intent);
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP removes activities above the
        // launch activity when it is already in the task.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the content view's window token, so it works whichever view holds focus; the
        // activity's content view must already be set.
        imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    //===== Show Keyboard
    public static void showKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is showing
        // hides it instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //======================================================================================================================================================
    //Check Internet connection: true if any network is connected
    public static boolean isInternetAvailable() {
        // Reads the static context, so an instance must have been created first; returns false
        // when the service or the network list is unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    protected View getRootView() {
        // android.R.id.content is the frame holding the setContentView layout, used here as the
        // Snackbar anchor.
        return (findViewById(android.R.id.content));
    }

    public void showConnectInternet(){
        // Long snackbar whose action opens the system wireless settings page.
        Snackbar snackbar = Snackbar.make(getRootView(), R.string.is_connect_net, Snackbar.LENGTH_LONG);
        snackbar.setAction("เชื่อมต่อ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

        // Text sizes are set after show by finding the support library's snackbar text and action
        // views, at 18 and 20 dip.
        TextView sbText = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        TextView sbAction = snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
        sbText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        sbAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    //get info app
    public static String getVersionApp(Context context){
        // Returns an empty string if the package lookup fails; versionName itself may be null when
        // the app defines none.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //get OS version
    public static String getVersionOS(){
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The int overload treats its value as a string resource id, not as a number to print.
     */
    protected void showToastShort(int check) {
        Toast.makeText(this,check, Toast.LENGTH_SHORT).show();
    }

    protected void showToastShort(String check){
        Toast.makeText(this,check,Toast.LENGTH_SHORT).show();
    }

    /**
     * Static variants for callers outside this activity that pass their own context.
     */
    public static void showToastShort(Context mContext, String check) {
        Toast.makeText(mContext, check, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context mContext, String check) {
        Toast.makeText(mContext, check, Toast.LENGTH_LONG).show();
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle){
        Intent i = new Intent(this, cls);
        // The bundle is nested under the single extra key data, so the opened activity must read
        // getBundleExtra("data") rather than its top-level extras.
        i.putExtra("data",bundle);
        startActivity(i);
    }

    public void openActivity(Class<?> cls){
        startActivity(new Intent(this, cls));
        // Only this variant applies the fade transition; it must follow startActivity to affect
        // that launch.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void openActivityClearTask(Class<?> cls){
        Intent refresh = new Intent(this, cls);
        // CLEAR_TOP removes activities above an existing instance of cls, and finish closes this
        // activity even when cls was not already on the stack.
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(refresh);
        finish();
    }

    public void openActivityClearWithBundle(Class<?> cls, Bundle bundle){
        Intent refresh = new Intent(this, cls);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same launch as openActivityClearTask, with the bundle carried under the data key as in
        // openActivityWithBundle.
        refresh.putExtra("data",bundle);
        startActivity(refresh);
        finish();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app's external Pictures folder. The file is
     * named from the current date, the millisecond clock and fileName, so repeated calls with the
     * same name do not collide. Returns null on an IOException.
     */
    public static Uri getLocalBitmapUri(String fileName, Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_"); //get date time now
            String strDate = sdf.format(new Date());
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), strDate + System.currentTimeMillis() + "_" + fileName + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 a content URI under the authority packageName.provider is returned,
                // so that FileProvider must be declared; older versions get a plain file URI.
                bmpUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            }else{
                bmpUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    //Delete file or folder recursively
    public static void deleteRecursive(File fileOrDirectory){
        // Children are deleted first because File.delete fails on a non-empty directory; a failed
        // delete returns false and is ignored.
        if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        try {
            fileOrDirectory.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //check ID card
    public static boolean isIDCardNumber(String strID)
    {
        // Accepts only 13 characters with a first digit other than 0, then checks a mod-11 check
        // digit: digits 1 to 12 are weighted 13 down to 2 and summed.
        if (strID.length() == 13 && !String.valueOf(strID.charAt(0)).equalsIgnoreCase("0"))
        {
            int result = 0;
            for (int i = 0; i < 12; i++)
            {
                result += Character.getNumericValue(strID.charAt(i)) * (13 - i);
            }

            // Example: 1000000000009 sums to 1*13 = 13, and 13 % 11 = 2.
            result %= 11;
            // Continuing the example, (11 - 2) % 10 = 9, which matches the last digit. The % 10
            // folds the two-digit cases: remainder 1 gives 10, then 0, and remainder 0 gives 11,
            // then 1.
            result = (11 - result) % 10;

            if (Character.getNumericValue(strID.charAt(12)) == result)
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }

    public static boolean isTextEnglishAndNumber(String str){
        // find with the ^ anchor only tests the first character, so "A#" passes and "#A" fails.
        String  pattern = "^[A-Za-z0-9]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isTextNumber(String str){
        // True if a digit appears anywhere; for example "ab3" is true, so this does not require an
        // all-digit string.
        String  pattern = "[0-9]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isIDCard(String value) {
        // Only checks the length; isIDCardNumber also checks the first digit and the check digit.
        return value.length() == 13;
    }

    //check Text English
    public static boolean isTextEnglish(String text){
        // True when at least one ASCII letter is present; uppercasing lets the pattern test only
        // A-Z, and the surrounding .* is needed because matches must cover the whole string.
        return text.toUpperCase().matches(".*[A-Z].*");
    }

    //return if define Text not Empty else return dash
    public static String defTextEmpty(String txt){
        // Because isTextNoEmpty is used, the word null and whitespace-only text also become a
        // dash.
        if(isTextNoEmpty(txt)){
            return txt;
        }else{
            return "-";
        }
    }

    public static boolean isJSONValid(String test) {
        // Tries the object parser first and falls back to the array parser only when that throws;
        // a string is invalid only if both fail.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // in case JSONArray is valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    //Copy URI content into the cache folder and return its path
    public static String getFilePathFromURI(Context context, Uri uri) {
        // The last path segment of the URI becomes the cache file name, so two URIs ending in the
        // same name overwrite each other's copy.
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)){
            File cacheDir = context.getCacheDir();
            File copyFile = new File(cacheDir + File.separator + fileName);
            try {
                // Rejects names that resolve outside the cache directory; for example, a name of
                // .. resolves to the cache directory's parent, which does not start with cacheDir
                // plus a separator, so null is returned.
                if (!copyFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // copy deletes the file when it fails, so a missing file means the copy failed.
            copy(context, uri, copyFile);
            if (!copyFile.exists()) {
                return null;
            }
            return copyFile.getAbsolutePath();
        }
        return null;

    }

    //get file name from URI
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        // Takes the text after the last slash of the decoded path, so a path ending in / gives an
        // empty name, which getFilePathFromURI rejects.
        int index = path.lastIndexOf('/');
        if (index != -1) {
            fileName = path.substring(index + 1);
        }
        return fileName;
    }

    public static void copy(Context context, Uri srcUri, File dstFile){
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(srcUri);
            // A null stream returns before the destination file is created, so the caller sees the
            // file as missing.
            if (inputStream == null) return;
            outputStream = new FileOutputStream(dstFile);
            IOUtils.copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        }catch (IOException e){
            // A partial destination is closed and deleted on an IOException, which
            // getFilePathFromURI relies on to detect failure.
            e.printStackTrace();
            closeQuietly(outputStream);
            dstFile.delete();
        }finally {
            // Both streams are closed again here, so they are released on the early return and on
            // the failure path.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Null-tolerant close that only logs on failure, so cleanup in copy cannot throw over the
     * original error.
     */
    private static void closeQuietly(Closeable closeable){
        if (closeable == null) return;
        try {
            closeable.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    //======================================================================================================================================
    @Override
    protected void onResume() {
        super.onResume();
        //update ontop activity
        saveActive();
        // One receiver is registered for both actions; registering here and unregistering in
        // onPause means only the foreground activity reacts to a kick.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(Configs.NOTI_KICK_USER));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(Configs.NOTI_KICK_CLOSE));
        // A stored isKick flag triggers the same restart as a kick broadcast; it is committed
        // false before restarting, so the relaunched activity's onResume does not restart again.
        if (sharePreSystem.getBoolean("isKick", false)){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    editorSystem.putBoolean("isKick", false).commit();
                    openFirstViewActivity(context);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveUnActive();
        // Removes the receiver for both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private void saveActive(){
        // commit writes synchronously, so isActive is stored before the lifecycle callback
        // returns.
        editorSystem.putBoolean("isActive",true).commit();
    }

    private void saveUnActive(){
        editorSystem.putBoolean("isActive",false).commit();
    }

    public static void setWaterMarkSalesID(Dialog dialog){
        // Falls back to the text watermark when no sales user number has been saved. This reads
        // the static sharePreSales, so onCreate must already have run.
        String userID = sharePreSales.getString("user_sa_number","watermark");
        // The dialog's layout must contain all eleven tvWatermark ids, or the matching setText
        // call below throws on a null view.
        TextView tvWatermark01 = (TextView) dialog.findViewById(R.id.tvWatermark01);
        TextView tvWatermark02 = (TextView) dialog.findViewById(R.id.tvWatermark02);
        TextView tvWatermark03 = (TextView) dialog.findViewById(R.id.tvWatermark03);
        TextView tvWatermark04 = (TextView) dialog.findViewById(R.id.tvWatermark04);
        TextView tvWatermark05 = (TextView) dialog.findViewById(R.id.tvWatermark05);
        TextView tvWatermark06 = (TextView) dialog.findViewById(R.id.tvWatermark06);
        TextView tvWatermark07 = (TextView) dialog.findViewById(R.id.tvWatermark07);
        TextView tvWatermark08 = (TextView) dialog.findViewById(R.id.tvWatermark08);
        TextView tvWatermark09 = (TextView) dialog.findViewById(R.id.tvWatermark09);
        TextView tvWatermark10 = (TextView) dialog.findViewById(R.id.tvWatermark10);
        TextView tvWatermark11 = (TextView) dialog.findViewById(R.id.tvWatermark11);

        tvWatermark01.setText(userID);
        tvWatermark02.setText(userID);
        tvWatermark03.setText(userID);
        tvWatermark04.setText(userID);
        tvWatermark05.setText(userID);
        tvWatermark06.setText(userID);
        tvWatermark07.setText(userID);
        tvWatermark08.setText(userID);
        tvWatermark09.setText(userID);
        tvWatermark10.setText(userID);
        tvWatermark11.setText(userID);

    }

    /**
     * Same as the Dialog overload, but searches under a View instead of a Dialog.
     */
    public static void setWaterMarkSalesID(View dialog){
        String userID = sharePreSales.getString("user_sa_number","watermark");
        TextView tvWatermark01 = (TextView) dialog.findViewById(R.id.tvWatermark01);
        TextView tvWatermark02 = (TextView) dialog.findViewById(R.id.tvWatermark02);
        TextView tvWatermark03 = (TextView) dialog.findViewById(R.id.tvWatermark03);
        TextView tvWatermark04 = (TextView) dialog.findViewById(R.id.tvWatermark04);
        TextView tvWatermark05 = (TextView) dialog.findViewById(R.id.tvWatermark05);
        TextView tvWatermark06 = (TextView) dialog.findViewById(R.id.tvWatermark06);
        TextView tvWatermark07 = (TextView) dialog.findViewById(R.id.tvWatermark07);
        TextView tvWatermark08 = (TextView) dialog.findViewById(R.id.tvWatermark08);
        TextView tvWatermark09 = (TextView) dialog.findViewById(R.id.tvWatermark09);
        TextView tvWatermark10 = (TextView) dialog.findViewById(R.id.tvWatermark10);
        TextView tvWatermark11 = (TextView) dialog.findViewById(R.id.tvWatermark11);

        tvWatermark01.setText(userID);
        tvWatermark02.setText(userID);
        tvWatermark03.setText(userID);
        tvWatermark04.setText(userID);
        tvWatermark05.setText(userID);
        tvWatermark06.setText(userID);
        tvWatermark07.setText(userID);
        tvWatermark08.setText(userID);
        tvWatermark09.setText(userID);
        tvWatermark10.setText(userID);
        tvWatermark11.setText(userID);

    }
}
