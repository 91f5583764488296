/*
 * Runs a list of update tasks, such as downloads and unpacking, one after another, and drives the
 * progress dialog and the error prompts from one Handler. Tasks post state codes to mHandler,
 * which updates AutoUpdate.dialog, shows retry/cancel prompts or starts a one-second refresh
 * timer. init(tasks, handler) must come before start(): it stores the list, resets the static
 * counters in Task and sizes the downloads. start() launches only the first task. Each completion
 * calls completedCallBack, which starts the next pending task, or sends DOWN_RESALL to the
 * external handler once every task is complete; stops end in stopedCallBack, which sends
 * ALLTASK_STOPED.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.Strings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Singleton reached through getInstance(); Task's constructor calls it, so the first Task built
 * also creates the shared prompt dialog.
 */
public class ResourceLoader {
    private static ResourceLoader instance = null;
    /**
     * Bytes still missing across all DownloadTasks, recomputed on DOWN_CONFIRM_PROCESS and shown
     * in the confirmation prompt.
     */
    public static long needDownBytes = 0;
    /**
     * Set by reComputeSize; start() returns at once while this is 0, which it stays until a
     * non-empty task list has been sized.
     */
    public static int downTaskCount = 0;
    /**
     * Read when the progress text is refreshed, formatted by Strings.getUnitFileSize and suffixed
     * with "/s"; not written in this class.
     */
    public static long speed = 0;
    public static boolean isFirstDown = false;
    /**
     * Task last passed to start(Task); progress updates, text refresh and the timer all read it,
     * so those messages need a task to have been started first.
     */
    private Task nowTask = null;
    private Handler externalHandler;
    private Vector<Task> allTask;
    private Timer timer;
    /**
     * When false and bytes remain to download, DOWN_CONFIRM_PROCESS shows no prompt and starts
     * nothing.
     */
    private boolean needConfirm = true;
    /**
     * Single prompt shared by the retry/cancel boxes; each box does nothing while it is already
     * showing, so only one prompt is visible at a time.
     */
    private static AlertDialog alertDialog;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AutoUpdateState.APK_DOWN_OVER:
                    // 安装包下载完成，需要安装
                    AutoUpdate.needInstallApk = true;
                    break;

                // Download and unpack failures share one retry/cancel prompt that shows the
                // failing task's errorText.
                case AutoUpdateState.DOWNLOAD_FAIL:
                    DDLMessageBox2((Task) msg.obj);
                    break;

                case AutoUpdateState.UNZIPFAIL:
                    DDLMessageBox2((Task) msg.obj);
                    break;

                case AutoUpdateState.CHECKDATA:
                    Log.i("Unity", "==文件校验==");
                    AutoUpdate.dialog.setTipTextShow();
                    break;

                case AutoUpdateState.NETWORK_FAIL:
                    // The prompt appears only when no network is connected; otherwise this message
                    // has no effect.
                    networkMessageBox((Task) msg.obj);
                    break;

                case AutoUpdateState.PROPORTIONSIZE:
                    // 进度变化
                    AutoUpdate.dialog.setProgress(nowTask.getCurrentProcess());
                    break;

                case AutoUpdateState.START_TASK: {
                    // 任务开始
                    Task task = (Task) msg.obj;
                    // Download tasks show the download text; any other task gets a position label
                    // instead, e.g. the task at index 1 with allTaskCount 3 gives "(2/3)", and a
                    // task not in the list gives "".
                    if (task instanceof DownloadTask) {
                        AutoUpdate.dialog.showDownText();
                    } else {
                        String tipStr = "";
                        for (int i = 0; i < allTask.size(); i++) {
                            if (task == allTask.get(i)) {
                                tipStr = "(" + (i + 1) + "/" + Task.allTaskCount + ")";
                            }

                        }
                        AutoUpdate.dialog.hideDownText(tipStr);
                    }

                    break;
                }

                case AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER:
                    // Passed on unchanged to the handler given to init.
                    externalHandler.sendEmptyMessage(AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER);
                    break;

                case AutoUpdateState.DOWN_CONFIRM_PROCESS: {
                    // 计算还需要下载的字节数
                    needDownBytes = 0;
                    for (Task task : allTask) {
                        if (task instanceof DownloadTask) {
                            DownloadTask downloadTask = (DownloadTask) task;
                            // Adds what is still missing for each download, e.g. 10 MB total with
                            // 4 MB already on disk adds 6 MB.
                            needDownBytes += downloadTask.getTotalBytes() - downloadTask.getFileBytes();
                        }
                    }
                    // With bytes left, the user must confirm first; confirmUpdate's confirm button
                    // then calls start().
                    if (needDownBytes > 0) {
                        if (needConfirm) {
                            confirmUpdate();
                        }
                        break;
                    }
                    Log.i("Unity", "==start()3333333333333333333333Task.nowTaskIndex" + Task.nowTaskIndex);
                    // Reset so the first start(Task) call brings the index to 0.
                    Task.nowTaskIndex = -1;
                    start();
                    AutoUpdate.dialog.showProcess();
                    break;
                }

                case AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS: {
                    // 刷新当前任务的进度信息
                    String kindStr = "";
                    for (int i = 0; i < allTask.size(); i++) {
                        if (nowTask == allTask.get(i)) {
                            kindStr = "(" + (i + 1) + "/" + Task.allTaskCount + ")";
                        }
                    }

                    // Shows nowTask's byte text plus its position and the speed, e.g. "…(2/3)" and
                    // "1.2MB/s".
                    AutoUpdate.dialog.setDownUpdate(nowTask.getDownAndAllBytes() + kindStr, Strings.getUnitFileSize(speed)
                            + "/s");
                    break;
                }

                case AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS_TIMER:
                    // 每秒刷新一次当前任务
                    if (null != timer) {
                        // Cancelling the old timer keeps a second start from leaving two timers
                        // running.
                        timer.cancel();
                    }

                    // A cancelled java.util.Timer cannot take new tasks, so a fresh one is made;
                    // update() runs on the timer thread after 1 s and then every 1 s, not on this
                    // handler's thread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            nowTask.update();
                        }
                    }, 1000, 1000);
                    break;

                case AutoUpdateState.WIFIBROKEN:
                    wifiBrokenMessageBox((Task) msg.obj);
                    break;

                case AutoUpdateState.NONET:
                    // A lost connection is first watched in the background; the prompt only comes
                    // after that watch gives up.
                    new Thread(weakWifiWatch).start();
                    break;

                case AutoUpdateState.NONET_MORE:
                    noNetMessageBox((Task) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Retries the task held in Downloader.task; every caller runs it on a new thread.
     */
    private Runnable retryTask = new Runnable() {

        @Override
        public void run() {
            Downloader.task.retry();
        }
    };
    /**
     * Checks the signal every 5 s for up to six checks (count 5, 10, … 30). A recovered signal
     * starts a retry and leaves the loop with count below 30; an interrupted sleep still counts as
     * one check.
     */
    private Runnable weakWifiWatch = new Runnable() {

        @Override
        public void run() {
            try {
                int count = 0;
                while (count < 30) {
                    count += 5;
                    try {
                        // 每隔5秒监控一下网络情况
                        Thread.sleep(5000);
                        if (Downloader.isWifiLevelWeak()) {
                            continue;
                        } else {
                            Log.d("Unity", "==网络好了==");

                            new Thread(retryTask).start();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After 30 s of weak signal the downloader is marked stopped, and NONET_MORE is
                // posted so the prompt is shown from the handler's thread.
                if (count == 30) {
                    Downloader.downState = AutoUpdateState.STATE_STOPPED;

                    Log.d("Unity", "==已经尝试多次,网络太差==");

                    mHandler.sendEmptyMessage(AutoUpdateState.NONET_MORE);
                }
            } catch (Exception e) {
            }
        }
    };

    private void networkMessageBox(Task task) {
        // AutoUpdate.activity must be set; with no connected network, the failure prompt for this
        // task is shown.
        if (!isNetworkAvailable(AutoUpdate.activity)) {
            DDLMessageBox2(task);
        }
    }

    /**
     * Message text differs only by the marks: one "！" when WifiChangedReceiver reports Wi-Fi, two
     * otherwise. Retry with mobile data allows mobile downloads; without it and without Wi-Fi, a
     * toast appears and the prompt stays open. Otherwise the prompt closes and a retry starts.
     * Cancel ends the process.
     */
    private void noNetMessageBox(Task task) {
        Log.d("Unity", "==showDialog==");

        if (alertDialog != null && !alertDialog.isShowing()) {

            if (WifiChangedReceiver.isHasWifi) {
                alertDialog.setMessage(AutoUpdate.activity.getString(R.string.ddl_wifi_weak) + "！");
            } else {
                alertDialog.setMessage(AutoUpdate.activity.getString(R.string.ddl_wifi_weak) + "！！");
            }
            Button btnConfirm = alertDialog.getButtonYes();
            btnConfirm.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_retry")));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1.先看手机能否接受3G
                    if (isMobileConnected(AutoUpdate.activity)) {
                        Log.i("NetCheck", "==isPermit3G||" + WifiChangedReceiver.isHasWifi);

                        Downloader.isPermit3G = true;
                        // 2.再判断有没有Wifi连接
                    } else {

                        Log.i("NetCheck", "==isHasWifi||" + WifiChangedReceiver.isHasWifi);

                        if (!WifiChangedReceiver.isHasWifi) {
                            Toast.makeText(AutoUpdate.activity, AutoUpdate.activity.getString(R.string.ddl_wifi_none), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    }

                    // 3.自动重试更新
                    alertDialog.myDialogCancel();
                    // Skips the retry while the downloader is already loading, so two downloads
                    // don't run at once.
                    if (Downloader.downState != AutoUpdateState.STATE_LOADING) {
                        new Thread(retryTask).start();
                    }
                }
            });
            Button btnCancel = alertDialog.getButtonNo();
            btnCancel.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_cancel")));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.myDialogCancel();
                    System.exit(0);
                }
            });

            alertDialog.myDialogShow();
        }
    }

    /**
     * Same button flow as noNetMessageBox, but the text adds the mobile-data note when mobile data
     * is available, and the confirm label differs.
     */
    private void wifiBrokenMessageBox(Task task) {
        if (alertDialog != null && !alertDialog.isShowing()) {

            if (isMobileConnected(AutoUpdate.activity)) {
                alertDialog.setMessage(AutoUpdate.activity.getString(R.string.ddl_wifi_weak)
                        + AutoUpdate.activity.getString(R.string.ddl_wifi_broken_mobile) + "！！！");
            } else {
                alertDialog.setMessage(AutoUpdate.activity.getString(R.string.ddl_wifi_weak) + "！！！！");
            }
            Button btnConfirm = alertDialog.getButtonYes();
            btnConfirm.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_confirm")));
            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 1.先看手机能否接受3G下载
                    if (isMobileConnected(AutoUpdate.activity)) {

                        Downloader.isPermit3G = true;
                        // 2.再判断有没有Wifi连接
                    } else {

                        if (!WifiChangedReceiver.isHasWifi) {
                            Toast.makeText(AutoUpdate.activity, AutoUpdate.activity.getString(R.string.ddl_wifi_none), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    }

                    // 3.自动重试更新
                    alertDialog.myDialogCancel();
                    if (Downloader.downState != AutoUpdateState.STATE_LOADING) {
                        new Thread(retryTask).start();
                    }
                }
            });
            Button btnCancel = alertDialog.getButtonNo();
            btnCancel.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_cancel")));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.myDialogCancel();
                    System.exit(0);
                }
            });

            alertDialog.myDialogShow();
        }
    }

    public static AlertDialog getDialog() {
        return alertDialog;
    }

    /**
     * Lazy creation: the first call builds the instance, its Handler and the shared prompt, and
     * needs AutoUpdate.activity to be set beforehand.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
            alertDialog = new AlertDialog(AutoUpdate.activity);
            alertDialog.initDialog();
            alertDialog.setTitle(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_app_name")));
        }
        return instance;
    }

    /**
     * Linear search returning the first task with that id, or null if none has it.
     */
    private Task getTask(int neededTaskId) {
        for (Task task : allTask) {
            if (task.taskId == neededTaskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * True only when the active network exists and is connected; any exception, such as a null
     * context, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bisConnFlag = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                bisConnFlag = true;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return bisConnFlag;
    }

    private void reComputeSize() {

        if (allTask == null || allTask.size() == 0) {
            return;
        }

        // Example: 4 tasks give 2 and 5 tasks give 3; only the zero case is tested here, in
        // start().
        downTaskCount = (allTask.size() + 1) / 2;

        for (int i = 0; i < allTask.size(); i++) {
            Task task = allTask.get(i);
            if (task instanceof DownloadTask) {
                ((DownloadTask) task).computeTotalSize();
            }
        }
    }

    /**
     * Retry re-runs the given failing task through retry(task); cancel ends the process.
     */
    private void DDLMessageBox2(final Task task) {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.setMessage(task.errorText);
            Button btnConfirm = alertDialog.getButtonYes();
            btnConfirm.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_retry")));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.myDialogCancel();
                    Log.i("Unity", "==DDLMessageBox2=" + Downloader.downState);

                    retry(task);
                }
            });
            Button btnCancel = alertDialog.getButtonNo();
            btnCancel.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_cancel")));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.myDialogCancel();
                    System.exit(0);
                }
            });

            alertDialog.myDialogShow();
        }
    }

    /**
     * nowTask and the index move on every call, but task.start() runs only for a task neither
     * started nor completed; START_TASK is posted either way so the dialog label follows.
     */
    private void start(Task task) {
        this.nowTask = task;
        Task.nowTaskIndex++;
        if (!task.started && !task.completed) {
            task.started = true;
            task.start();
        }
        Message msg = new Message();
        msg.what = AutoUpdateState.START_TASK;
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    /**
     * Scans in list order and stops at the first task neither started nor completed, so at most
     * one task starts per call, and only tasks before that point are counted. Example: 3 tasks all
     * completed give a count of 3 and DOWN_RESALL is sent; if the third is pending, the loop
     * breaks with the count at 2. A task already started but unfinished is neither counted nor
     * restarted.
     */
    public void completedCallBack(Task task) {
        Log.i("Unity", "==ResourceLoader:completedCallBack--0000" + task.taskType);

        int completedCount = 0;
        for (Task t : allTask) {
            if (!t.started && !t.completed) {
                // The dependency checked is the one of t, the task to start; if that dependency is
                // not complete, nothing starts.
                if (t.needTaskId >= 0) {
                    Task taskNeeded = getTask(t.needTaskId);
                    if (taskNeeded.completed) {

                        Log.i("Unity", "==ResourceLoader:completedCallBack---" + "11111");

                        start(t);
                    }
                } else {

                    Log.i("Unity", "==ResourceLoader:completedCallBack---" + "22222" + t.taskType);

                    start(t);
                }
                // The break happens even when the dependency blocks the start, so a later task
                // never jumps ahead.
                break;
            } else if (t.completed) {
                completedCount++;
            }

        }
        // All tasks done: tell the caller and stop the one-second refresh timer, if
        // DOWN_TEXT_UPDATE_PROCESS_TIMER has made it yet.
        if (completedCount == allTask.size()) {
            externalHandler.sendEmptyMessage(AutoUpdateState.DOWN_RESALL);
            if (timer != null) timer.cancel();
        }
    }

    /**
     * Uses its own dialog, not the shared one, with the formatted needDownBytes in the text.
     * Confirm sets isFirstDown, starts the first task and shows progress; cancel ends the process.
     */
    public void confirmUpdate() {
        final AlertDialog dialog = new AlertDialog(AutoUpdate.activity);
        dialog.initDialog();
        String contentStr = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_new_res_why"),
                Strings.getUnitFileSize(needDownBytes));
        dialog.setMessage(contentStr);
        Button btnConfirm = dialog.getButtonYes();
        btnConfirm.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_confirm")));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.myDialogCancel();
                isFirstDown = true;
                Log.i("Unity", "==start()444444444444444444");

                start();
                AutoUpdate.dialog.showProcess();
            }
        });
        Button btnCancel = dialog.getButtonNo();
        btnCancel.setText(AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_cancel")));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.myDialogCancel();
                System.exit(0);
            }
        });

        dialog.myDialogShow();
    }

    public void init() {
        // Fallback used when init receives null, so later loops run over an empty list.
        allTask = new Vector<Task>();
    }

    /**
     * Order matters: the counters are reset and the list is stored before reComputeSize reads it.
     * A null list gives allTaskCount 0 and an empty Vector. The handler receives DOWN_RESALL,
     * ALLTASK_STOPED and EXTPACKAGE_CANCEL_LISTENER.
     */
    public void init(Vector<Task> tasks, Handler handler) {
        this.allTask = tasks;
        Task.allTaskCount = allTask == null ? 0 : allTask.size();
        Task.nowTaskIndex = -1;
        this.externalHandler = handler;
        if (null == tasks) {
            init();
        }
        reComputeSize();

    }

    /**
     * True when the SIM is ready and the active network, of whatever type, is available; a null
     * context gives false.
     */
    public boolean isMobileConnected(Context context) {
        boolean bisConnFlag = false;
        if (!(context == null)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mMobileNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable()) {
                    bisConnFlag = true;
                }
            }
        }

        return bisConnFlag;
    }

    /**
     * START_TASK is posted first so the dialog shows this task's label; the retry itself runs on a
     * new thread.
     */
    public void retry(final Task task) {
        Message msg = new Message();
        msg.what = AutoUpdateState.START_TASK;
        msg.obj = task;
        mHandler.sendMessage(msg);
        new Thread(new Runnable() {

            @Override
            public void run() {
                task.retry();
            }
        }).start();
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    /**
     * Only the first task in the list is passed to start(Task), which skips it if it is already
     * started or completed; after that, the refresh timer is requested.
     */
    public void start() {
        if (downTaskCount == 0) {
            return;
        }
        Log.d("Unity", "====Event : GXKS");

        for (Task t : allTask) {
            // 表示只允许开启第一条线程。其他交给completedCallBack()去执行。
            Log.i("Unity", "==ResourceLoader:completedCallBack---" + "3333");

            start(t);
            break;
        }
        mHandler.sendEmptyMessage(AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS_TIMER);
    }

    /**
     * Each Task.stop() calls stopedCallBack, so the all-stopped report can arrive during this
     * loop.
     */
    public void stop() {
        for (Task t : allTask) {
            t.stop();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Counts tasks that are stopped or already complete; when that covers the whole list, the
     * external handler is told and the list is emptied.
     */
    void stopedCallBack(Task task) {
        int stopCount = 0;
        for (Task t : allTask) {
            if (t.stoped || t.completed) {
                stopCount++;
                Log.d("Unity", "stopedCallBack stopCount2:" + t.stoped);
            }
        }
        if (stopCount == allTask.size()) {
            externalHandler.sendEmptyMessage(AutoUpdateState.ALLTASK_STOPED);
            allTask.clear();
        }
    }
}
