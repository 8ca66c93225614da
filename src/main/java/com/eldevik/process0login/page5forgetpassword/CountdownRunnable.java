/*
 * Counts down from 60 once a second on whatever thread runs it, and reports each remaining value,
 * then an end signal, through a callback interface. The activity posts it to a background looper
 * and forwards its messages to the UI thread. stopThread ends the loop from either side.
 */
package com.eldevik.process0login.page5forgetpassword;

import android.os.Message;

public class CountdownRunnable implements Runnable {
    interface CountdownInterface {
        void sendMessage(Message msg);
    }

    private volatile boolean isRunning = true;
    private int count = 60;
    private CountdownInterface countdownInterface;
    private volatile Thread runner; // 运行倒计时的线程

    public CountdownRunnable(CountdownInterface countdownInterface) {
        this.countdownInterface = countdownInterface;
    }

    @Override
    public void run() {
        runner = Thread.currentThread();
        // Drop an interrupt left on this looper thread by stopping an earlier countdown
        Thread.interrupted();
        while (isRunning) {
            try {
                Thread.sleep(1000);
                // If the sleep is interrupted, the decrement is skipped, so the same count is
                // reported once more before the loop rechecks isRunning.
                count--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            msg.what = ForgetPasswordActivity.SET_COUNTDOWN_TEXT;
            msg.arg1 = count;
            countdownInterface.sendMessage(msg);

            if (count == 0) {
                msg = new Message();
                msg.what = ForgetPasswordActivity.END_COUNTDOWN;
                countdownInterface.sendMessage(msg);
                stopThread();
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        // 中断倒计时线程本身（调用者多为UI线程）
        Thread t = runner;
        // When run() reaches zero it calls stopThread on its own thread, and this check keeps that
        // thread from interrupting itself. runner is still null if run has not started yet.
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }
}
