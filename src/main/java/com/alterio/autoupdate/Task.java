/*
 * Base class for update steps run by ResourceLoader; subclasses supply doing() and update() and
 * report back through completedCallBack, errorCallBack and stop. ResourceLoader reads the started,
 * completed and stoped flags to pick the next task and to detect when every task is finished or
 * stopped. Progress and byte text are set and read under the instance lock. allTaskCount and
 * nowTaskIndex are shared by all tasks and reset in ResourceLoader.init.
 */
package com.alterio.autoupdate;

import android.os.Handler;
import android.os.Message;

public abstract class Task {
    public final byte TASK_TYPE_DOWNLOAD = 1;// 下载
    public final byte TASK_TYPE_UNZIP = 2;// 解压

    protected byte taskType;// 任务类型
    protected int taskId;// 任务Id
    /**
     * -1 means no dependency; otherwise ResourceLoader starts this task only once the task with
     * this id is completed.
     */
    protected int needTaskId = -1;// 依赖的任务Id

    protected boolean completed;
    protected boolean started;
    protected boolean stoped;

    protected Handler mHandler;

    public static int allTaskCount = 0;
    public static int nowTaskIndex = -1;

    private volatile int currentProcess;// 当前的进度
    private volatile String downAndAllBytes = "";// 根据不同的任务类型，从子类接收不同的值

    protected String tipText;// 任务开始要显示的文字
    protected String errorText;// 基本的错误提示文字

    public Task(int taskId) {
        this.taskId = taskId;
        // Fetching the singleton here creates it on first use, along with its Handler and shared
        // dialog.
        mHandler = ResourceLoader.getInstance().mHandler;
    }

    public boolean isCancelled() {
        return false;
    }

    /*
     * 任务完成要做的事情
     */
    public void completedCallBack() {
        // Flags are set before notifying, so the scan counts this task as complete and never
        // restarts it.
        completed = true;
        started = false;
        ResourceLoader.getInstance().completedCallBack(this);
    }

    /*
     * 任务的具体工作，由子类实现
     */
    public abstract void doing();

    public String getDownAndAllBytes() {
        synchronized (this) {
            return downAndAllBytes;
        }
    }

    /*
     * 得到这个task当中的进度。这里用线程安全来处理
     */
    public int getCurrentProcess() {
        synchronized (this) {
            return currentProcess;
        }
    }

    public void retry() {
    }
    
    
    /**
     * errorFlag is a ResourceLoader state code such as DOWNLOAD_FAIL; passing this lets the prompt
     * show errorText and retry this same task.
     */
    public void errorCallBack(int errorFlag) {
        Message msg = new Message();
        msg.what = errorFlag;
        msg.obj = this;
        mHandler.sendMessage(msg);
    }

    public void setCurrentProcess(int currentProcess) {
        synchronized (this) {
            this.currentProcess = currentProcess;
        }
    }

    public void setDownAndAllBytes(String downAndAllBytes) {
        synchronized (this) {
            this.downAndAllBytes = downAndAllBytes;
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        // The flag must be set first, because stopedCallBack counts stopped tasks.
        stoped = true;
        ResourceLoader.getInstance().stopedCallBack(this);
    }

    public abstract void update();
}
