/*
 * Counts down 60 seconds on the thread that runs it. Through CountdownInterface it sends one
 * SET_COUNTDOWN_TEXT per second with the seconds left, and END_COUNTDOWN at zero. stopThread
 * clears the running flag and interrupts the counting thread, so a sleep in progress ends early.
 */
package com.eldevik.process0login.page4register;

import android.os.Message;

/**
 * 联网请求验证码之后，在按钮上倒数，阻止用户点击，显示再次请求的剩余时间
 */
public class CountdownRunnable implements Runnable {
	private volatile boolean isRunning;
	private int count = 60;
	private CountdownInterface countdownInterface;
	private volatile Thread runner; // 运行倒计时的线程

	interface CountdownInterface {
		void sendMessage(Message msg);

	};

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
				// An interrupt skips the decrement, so a stopped countdown sends no further tick.
				// Starting from 60, the ticks carry 59 down to 0.
				Thread.sleep(1000);
				count--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isRunning) {

				Message message = new Message();
				message.what = RegisterActivity.SET_COUNTDOWN_TEXT;
				message.arg1 = count;
				countdownInterface.sendMessage(message);
			}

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
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
	}

}
