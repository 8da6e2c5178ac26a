/*
 * Launch screen that decides whether to restore the bundled archives, runs the restore off the
 * main thread, then starts the app's real entry activity named in meta-data. onCreate counts the
 * start, draws the background and calls doRestoreWork. Permission and settings callbacks call
 * doRestoreWork again. The worker thread reports only through handler message codes: 200 updates
 * progress, 99 means success and continue, 100 means continue without restoring, and 101 shows a
 * failure toast and stays here.
 */
package com.syvitia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;

public class RestoreActivity extends Activity {

    private RestoreUtil restoreUtil = null;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first, since setBackground and doRestoreWork both use restoreUtil.
        try {
            UIUtil.fullShow(this);
            this.init();
            this.setBackground();
            this.doRestoreWork();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure shows the failure toast and leaves the user on this screen.
            handler.sendEmptyMessage(101);
        }
    }

    private void init() throws Exception {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        if (this.restoreUtil == null) {
            this.restoreUtil = new RestoreUtil(this, handler);
        }
        // Runs on every onCreate, so a recreated activity counts as another start.
        this.restoreUtil.addStartCount();
    }

    private void setBackground() {
        try {
            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Loads the image from the APK assets and lays it over the whole window. A missing
            // image only logs.
            InputStream input = this.getAssets().open(this.restoreUtil.getCommonUtil().getFileSelfBackground());
            Drawable background = Drawable.createFromStream(input, "background.png");
            layout.setBackground( background );
            addContentView(layout, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the class named by the source_start_class meta-data and finishes this screen, so Back
     * does not return here. A failure only logs and stays.
     */
    public void nextActivity() {
        try {
            String next_activity_class = this.restoreUtil.getCommonUtil().getSourceStartClass();
            this.restoreUtil.getCommonUtil().startActivity(next_activity_class);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doRestoreWork() {
        try {
            // A newer installed version clears the done flag first, so the checks below restore
            // again.
            if( this.restoreUtil.isResetRestoreFinish() ) {
                this.restoreUtil.resetRestoreFinish();
                System.out.println("重置恢复完成标志");
            }
            // Checks run in order, and the first exit posts 100 after 50 ms to move on. The
            // permission branch posts nothing; the flow resumes in the result callbacks.
            if( this.restoreUtil.isRestoreFinish() ) {
                handler.sendEmptyMessageDelayed(100, 50L);
                System.out.println("已经恢复完成: 走人");
            } else if( !this.restoreUtil.isTargetStartCount() ) {
                handler.sendEmptyMessageDelayed(100, 50L);
                System.out.println("没有命中次数: 走人");
            } else if( !this.restoreUtil.hasArchive() ) {
                handler.sendEmptyMessageDelayed(100, 50L);
                System.out.println("没有存档文件: 走人");
            } else if( !this.restoreUtil.checkPermission() ) {
                this.restoreUtil.requestPermission();
                System.out.println("没有读写权限: 申请");
            } else {
                // The zip read and file writes run on a worker thread to keep the UI responsive.
                // Results return as messages, because the dialog and toasts must be touched on the
                // main thread.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("满足以上条件: 释放");
                        try {
                            boolean is_restore_success = restoreUtil.doRestore();
                            if( is_restore_success ) {
                                handler.sendEmptyMessageDelayed(99, 50L);
                            } else {
                                handler.sendEmptyMessageDelayed(101, 50L);
                            }
                        } catch  (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessageDelayed(101, 50L);
                        }
                    } // run
                } ).start(); // new Thread
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Codes other than REQUEST_STORAGE_RESULT go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results ) {
        if( request_code != this.restoreUtil.getPermissionsUtil().REQUEST_STORAGE_RESULT ) {
            super.onRequestPermissionsResult(request_code, permissions, grant_results);
            return;
        }
        for(int i = 0; i < permissions.length; i++ ) {
            // -1 is PERMISSION_DENIED. A denial asks again while the system can still show the
            // request; a permanent one only shows the tip. Only a full grant reaches doRestoreWork.
            if( grant_results[i] == -1 ) {
                if( ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) ) {
                    this.restoreUtil.requestPermission();
                } else {
                    this.restoreUtil.tipsPermission();
                }
                return;
            }
            System.out.println(permissions[i] + ": " + grant_results[i]);
        }
        this.doRestoreWork();
    }

    /**
     * Handles the return from the all-files settings screen. It re-checks and either asks again
     * with a tip or resumes the restore flow.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        if(request_code != this.restoreUtil.getPermissionsUtil().REQUEST_SETTINGS_ACTION ) {
            super.onActivityResult(request_code, result_code, data);
            return;
        }
        if ( ! this.restoreUtil.checkPermission() ) {
            this.restoreUtil.tipsPermission();
            this.restoreUtil.requestPermission();
        } else {
            this.doRestoreWork();
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Each progress message resets the dialog's max, title and value to the
                    // current file's numbers.
                    Bundle bundle = msg.getData();
                    progressDialog.setMax( bundle.getInt("max_size") );
                    progressDialog.setTitle( bundle.getString("file_name") );
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress( bundle.getInt("finish_size") );
                    progressDialog.show();
                    break;
                case 99:
                    restoreUtil.tipsSuccess();
                    progressDialog.dismiss();
                    // falls through to continue with the next activity
                case 100:
                    nextActivity();
                    break;
                case 101:
                    // Failure does not call nextActivity, so the user stays on this screen.
                    restoreUtil.tipsFailed();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
