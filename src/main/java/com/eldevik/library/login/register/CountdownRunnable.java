package com.eldevik.library.login.register;

import android.os.Message;

/**
 * Counts down 60 seconds on a background thread and reports each second through the interface.
 */
public class CountdownRunnable implements Runnable {
    private int count = 60; // 倒计时
    private CountdownInterface countdownInterface;
    private boolean isRunning; // 是否结束线程

    public CountdownRunnable(CountdownInterface countdownInterface) {
        this.countdownInterface = countdownInterface;
        isRunning = true;
    }

    @Override
    public void run() {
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
        if (Thread.currentThread() != null) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Called from the countdown thread; implementers must move the message to their own thread
     * before touching views.
     */
    public interface CountdownInterface {
        void sendMessage(Message message);
    }
}
