/*
 * Runs a once-per-second loop on a background thread and delivers each tick as a message to a
 * Handler. There a CountSecondsInterface callback updates the elapsed time, speaks instructions,
 * checks whether the kilometre, the action and the training are finished, and periodically asks
 * for a Bluetooth reconnect. pauseThread and resumeThread gate only the counting, so a paused loop
 * keeps sleeping but sends nothing, and stopThread ends the loop. The handler is static and holds
 * the runnable weakly.
 */
package com.eldevik.process1start.page2running;

import android.os.Handler;
import android.os.Message;

import com.eldevik.bike.BikeLog;

import java.lang.ref.WeakReference;

public class CountSecondsRunnable implements Runnable {
    private static final int RECONNECT_INTERVAL = 5;
    /**
     * Created in the constructor without a Looper, so construction must happen on a thread that
     * has one, and callbacks run there. Because it is static, a second instance redirects every
     * tick, including ticks from the first instance's loop, to the second instance's callback.
     */
    private static CountSecondsHandler handler;
    private int secondCount = 0;
    // Set from the UI thread, read by the loop: volatile so the loop sees stop and pause.
    private volatile boolean isAlive = true;
    private volatile boolean isRunning = true;
    private CountSecondsInterface mCallback;
    /**
     * The thread running the loop; stopThread is called from the UI thread and interrupts this one.
     */
    private Thread thread;

    public CountSecondsRunnable(CountSecondsInterface aCallback) {
        mCallback = aCallback;
        handler = new CountSecondsHandler(this);

    }

    @Override
    public void run() {
        // Recorded so that stopThread, called from another thread, can interrupt this one; if
        // stopThread runs before this, thread is still null, but isAlive is already false and the
        // loop never starts.
        thread = Thread.currentThread();
        while (isAlive) {
            //发送消息更新时间
            if (isRunning) {
                Message msg = new Message();
                msg.what = CountSecondsHandler.TIME_UPDATE;
                // handleMessage's reconnect check reads arg1; the callbacks read the secondCount field.
                msg.arg1 = secondCount;
                handler.sendMessage(msg);
                // The first tick carries arg1 0; the field is incremented right after sending, so
                // a callback that reads it may see one more than arg1.
                secondCount++;
            }

            try {
                // The sleep sits outside the isRunning check, so a paused loop stays alive at one
                // pass per second; an interrupt from stopThread ends the sleep early, and the loop
                // exits at its next isAlive check.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public void stopThread() {
        isAlive = false;
        if (thread != null) {
            thread.interrupt();
        }
    }
    /**
     * Paused seconds are not counted, so secondCount is the number of ticks spent running.
     */
    public void pauseThread() {
        isRunning = false;
    }
    public void resumeThread() {
        isRunning = true;
    }

    public int getSecondCount() {
        return this.secondCount;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private static class CountSecondsHandler extends Handler {
        public static final int TIME_UPDATE = 1;

        WeakReference<CountSecondsRunnable> runnableRef;

        public CountSecondsHandler(CountSecondsRunnable runnable) {
            runnableRef = new WeakReference<CountSecondsRunnable>(runnable);
        }

        @Override
        public void handleMessage(Message msg) {
            CountSecondsRunnable runnable = runnableRef.get();
            if (runnable != null) {
                switch (msg.what) {
                    case TIME_UPDATE:
                        // The time is updated and the instructions spoken before the completion
                        // checks, and training completion is checked only in a tick where the
                        // current action has just finished.
                        runnable.mCallback.timeUpdate();
                        runnable.mCallback.speakVocalInstruction();
                        //Judge Kilometer Finished
                        if(runnable.mCallback.hasCurrentKilometerFinished()){
                            runnable.mCallback.finishCurrentKilometer();
                        }

                        if (runnable.mCallback.isCurrentActionFinished()) {
                            BikeLog.i("CountSecondsRunnable", "CurrentActionFinished");
                            runnable.mCallback.finishCurrentAction();
                            if (runnable.mCallback.isTrainingFinished()) {
                                BikeLog.i("CountSecondsRunnable", "finishTraining");
                                runnable.mCallback.finishTrainingCountSeconds();
                            }
                        }

                        // A reconnect is attempted whenever the tick's count is a multiple of 5.
                        if(msg.arg1 % RECONNECT_INTERVAL == 0){
                            BikeLog.i("CountSecondsRunnable", "tryReconnect");
                            runnable.mCallback.tryReconnect();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    interface CountSecondsInterface {
        void speakVocalInstruction();
        void timeUpdate();
        void finishCurrentKilometer();
        void finishCurrentAction();
        void finishTrainingCountSeconds();
        boolean hasCurrentKilometerFinished();
        boolean isTrainingFinished();
        boolean isCurrentActionFinished();
        void tryReconnect();

    }
}
