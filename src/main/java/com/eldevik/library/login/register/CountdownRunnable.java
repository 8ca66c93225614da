/*
 * Counts down once a second on whichever thread runs it, and reports each remaining value and a
 * final end signal through CountdownInterface. stopThread may be called from any thread. It clears
 * the running flag and interrupts a sleeping runner so the loop exits without waiting out the
 * second.
 */
package com.eldevik.library.login.register;

import android.os.Message;

public class CountdownRunnable implements Runnable {
    /**
     * Starting at 60, the messages carry 59 down to 0. The value drops only after a full,
     * uninterrupted sleep.
     */
    private int count = 60; // 倒计时
    private CountdownInterface countdownInterface;
    /**
     * Recorded when run starts, so stopThread knows which thread to interrupt.
     */
    private volatile Thread runner; // 运行倒计时的线程
    private volatile boolean isRunning; // 是否结束线程

    public CountdownRunnable(CountdownInterface countdownInterface) {
        this.countdownInterface = countdownInterface;
        isRunning = true;
    }

    @Override
    public void run() {
        runner = Thread.currentThread();
        // Drop an interrupt left on this looper thread by stopping an earlier countdown
        Thread.interrupted();
        while (isRunning) {
            try {
                Thread.sleep(1000);
                count--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 在停止线程后不再发送消息
            if (isRunning) {
                Message message = new Message();
                message.what = RegisterActivity.SET_COUNTDOWN_TEXT;
                message.arg1 = count;
                countdownInterface.sendMessage(message);
            }
            // 倒计时到0 发送消息停止倒计时
            if (count == 0) {
                Message message = new Message();
                message.what = RegisterActivity.END_COUNTDOWN;
                countdownInterface.sendMessage(message);
                stopThread();
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        // 中断倒计时线程本身（调用者多为UI线程）
        Thread t = runner;
        // A self-interrupt is skipped so that the runner's own call does not leave the interrupt
        // flag set on its looper thread.
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }

    public interface CountdownInterface {
        void sendMessage(Message message);
    }
}
