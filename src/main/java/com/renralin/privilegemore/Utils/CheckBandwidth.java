/*
 * Shows live download and upload rates in two TextViews by polling the device-wide TrafficStats
 * byte counters. startCheckSpeed puts the views, a Handler and fresh counter baselines into static
 * fields, then posts a runnable that re-posts itself until the passed Activity is finishing.
 * Because all state is static, a second start call replaces the first call's views and baselines.
 */
package com.renralin.privilegemore.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.widget.TextView;

import com.renralin.privilegemore.BaseActivity;

@SuppressLint("Registered")
public class CheckBandwidth extends BaseActivity{

    private static long total_rcv;
    private static long total_send;
    private static long prev_download_speed;
    private static long prev_upload_speed;

    private static TextView tvSpeedDL;
    private static TextView tvSpeedUL;

    private static Context context;
    private static Handler mHandler;
    // Samples the traffic counters once per second and shows the rates when they change
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Integer division by 1024 turns the bytes since the last sample into whole KB, so
            // 5000 bytes gives 4; with the one-second repost this reads as KB/s.
            long download_speed = (TrafficStats.getTotalRxBytes() - total_rcv) / 1024;
            long upload_speed = (TrafficStats.getTotalTxBytes() - total_send) / 1024;

            isLog("download : ", String.valueOf(download_speed));
            isLog("upload : ", String.valueOf(upload_speed));
            

            if (tvSpeedDL != null && (prev_download_speed != download_speed || prev_upload_speed != upload_speed)) {
                prev_download_speed = download_speed;
                prev_upload_speed = upload_speed;
                tvSpeedDL.setText("D : " + download_speed + " KB/s");
                tvSpeedUL.setText("U : " +  upload_speed + " KB/s");
                isLog("download_speed : ", tvSpeedDL.getText().toString());
                isLog("upload_speed : ", tvSpeedUL.getText().toString());
            }
            total_rcv = TrafficStats.getTotalRxBytes();
            total_send = TrafficStats.getTotalTxBytes();

            // Clearing the statics once the Activity is finishing drops its views and context, and
            // the null mHandler stops the repost below.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                context = null;
                tvSpeedDL = null;
                tvSpeedUL = null;
                mHandler = null;
            }
            if (mHandler != null) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static void startCheckSpeed(Context mContext, TextView TVDL, TextView TVUL) {
        context = mContext;
        tvSpeedDL = TVDL;
        tvSpeedUL = TVUL;
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread since the runnable sets TextView text.
        mHandler = new Handler();
        total_rcv = TrafficStats.getTotalRxBytes();
        total_send = TrafficStats.getTotalTxBytes();
        // -1 is a value a sampled speed normally never equals, so the first tick writes the views.
        prev_download_speed = -1;
        prev_upload_speed = -1;

        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }
    }

}
