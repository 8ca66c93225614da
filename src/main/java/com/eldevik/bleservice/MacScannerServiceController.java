/*
 * Drives a device-binding flow from the UI by talking to MacScannerService through two Messengers.
 * The constructor binds the service; once it is bound, the controller registers its own Messenger
 * and starts a scan, and the service's replies arrive on controllerHandler. showDialog opens a
 * list that grows as NEW_DEVICE addresses come in. Picking one sends MSG_CONNECT_DEVICE, shows a
 * progress dialog and arms a 3-second timeout. CONNECTED opens a confirmation dialog whose OK
 * stores the address in UserInfo and sends MAC_ADDRESS_SAVED to the caller's handler, and each
 * dialog's closing button calls release.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.widgets.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MacScannerServiceController {
	public static final int NEW_DEVICE = 1;
	/**
	 * Shares the value 1 with NEW_DEVICE, but it is sent only to clientHandler, so the two codes
	 * never meet in the same handler.
	 */
	public static final int MAC_ADDRESS_SAVED = 1;
	public static final int CONNECTED = 2;
	public static final int DISCONNECTED = 3;
	public static final int CONNECTION_FAILED = 4;
	private static final String TAG = "MacScannerServiceController";
	private WeakReference<Context> contextRef;
	/**
	 * Service side of the link. It is null before onServiceConnected and after a failed send, and
	 * both sendMessage overloads do nothing while it is null.
	 */
	private Messenger macScannerServiceMessenger;
	private Messenger controllerMessenger;
	private Intent macScannerServiceIntent;
	private Handler clientHandler;
	/**
	 * 0 before an attempt's result, 1 after CONNECTED, 2 after CONNECTION_FAILED or the connection
	 * timeout.
	 */
	private int connectionState = 0;
	private Object isConnectionSuccessLock = new Object();

	private ListView contentListView;
	private List<String> deviceSelectionDialogDataList;
	private String selectedDeviceAddress;

	private ProgressDialog progressDialog;
	private AlertDialog bindingDialog;
	private AlertDialog deviceSelectionDialog;
	private ArrayAdapter<String> deviceSelectionDialogAdapter;

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the controller. That thread must have a Looper, and it must be the UI thread for the dialogs
	 * opened here.
	 */
	private Handler controllerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case NEW_DEVICE: {
				String macAddress = msg.getData().getString("macAddress");
				// Addresses that arrive before showDialog has created the adapter are dropped
				// rather than queued. The service reports each address once per scan, so these do
				// not show up later.
				if (deviceSelectionDialogDataList != null && deviceSelectionDialogAdapter != null) {
					deviceSelectionDialogDataList.add(macAddress);
					deviceSelectionDialogAdapter.notifyDataSetChanged();
				}
			}
				break;
			case CONNECTED:
				BikeLog.i(TAG, "Connected");
				// A repeated CONNECTED for the same attempt is ignored; each new pick resets the
				// state to 0.
				if (connectionState == 1) {
					break;
				}
				synchronized (isConnectionSuccessLock) {
					connectionState = 1;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (bindingDialog != null && (bindingDialog.isShowing())) {
					break;
				}

				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						release();
					}
				};
				View.OnClickListener okListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						UserInfo userInfo = UserInfo.getUserinfo();
						// The stored value is the key the service sent as macAddress for the
						// picked row.
						userInfo.setBindMac(selectedDeviceAddress);
						userInfo.setIsupload(0);
						userInfo.commit();
						if (clientHandler != null) {
							clientHandler.sendEmptyMessage(MAC_ADDRESS_SAVED);
						}
						release();
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					}
				};
				bindingDialog = DialogUtil.getSingleTextViewDialog(context, "蓝牙绑定", "已连接设备，是否绑定？", okListener, cancelListener);
				bindingDialog.show();
				break;
			case CONNECTION_FAILED:
				BikeLog.i(TAG, "CONNECTION_FAILED");
				// Only the state changes here. The progress dialog stays up until the 3-second
				// timeout sees a state other than 1 and shows the failure alert.
				synchronized (isConnectionSuccessLock) {
					connectionState = 2;
				}
				break;
			default:
				break;
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "mConnection onServiceConnected");
			macScannerServiceMessenger = new Messenger(service);
			// Registration carries replyTo and is sent before the scan starts. The service handles
			// both on one handler in order, so it knows where to send results before any are
			// produced.
			sendMessage(MacScannerService.MSG_REGISTER, 1);
			startScan();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "mConnection onServiceDisconnected");
			macScannerServiceMessenger = null;
		}
	};

	public MacScannerServiceController(Context context, Handler clientHandler) {
		contextRef = new WeakReference<Context>(context);
		this.controllerMessenger = new Messenger(controllerHandler);
		// Binding and unbinding both use the application context, because unbindService has to be
		// called on the context that bound. Apart from that, the controller keeps only a weak
		// reference to the caller's context.
		this.macScannerServiceIntent = new Intent(context.getApplicationContext(), MacScannerService.class);
		this.clientHandler = clientHandler;
		context.getApplicationContext().bindService(macScannerServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

		this.deviceSelectionDialogDataList = new ArrayList<String>();
		Log.i(TAG, "bindService");
	}

	public void showDialog() {
		this.initiateDeviceSelectionDialog();
	}

	private void startScan() {
		this.sendMessage(MacScannerService.MSG_START_SCAN, 0);
	}

	private void stopScan() {
		this.sendMessage(MacScannerService.MSG_STOP_SCAN, 0);
	}

	private void connectDevice(String macAddress) {
		BikeLog.i("MacScannerServicecontroller", "connectDevice");
		Message msg = new Message();
		msg.what = MacScannerService.MSG_CONNECT_DEVICE;
		Bundle bundle = new Bundle();
		bundle.putString("macAddress", macAddress);
		msg.setData(bundle);
		sendMessage(msg);
	}

	private void release() {
		// The stop has to go out first, because sends do nothing once the binding is dropped.
		stopScan();
		// mConnection is cleared once a failed send has unbound already.
		if (contextRef.get() != null && mConnection != null) {
			contextRef.get().getApplicationContext().unbindService(mConnection);
		}
	}

	/**
	 * An isReplyTo of 1 attaches controllerMessenger, which only the register message needs. A
	 * RemoteException means the service is gone, so the controller unbinds and drops both the
	 * Messenger and mConnection. Later sends then do nothing, and release skips the unbind.
	 */
	private void sendMessage(int sendNum, int isReplyTo) {
		Message msg = Message.obtain(null, sendNum);
		if (msg == null || macScannerServiceMessenger == null) {
			return;
		}
		try {
			if (isReplyTo == 1) {
				msg.replyTo = controllerMessenger;
			}
			macScannerServiceMessenger.send(msg);
		} catch (RemoteException e) {
			BikeLog.w(TAG, "Lost connection to service" + e.toString());
			if (contextRef.get() != null) {
				contextRef.get().getApplicationContext().unbindService(mConnection);
			}
			macScannerServiceMessenger = null;
			mConnection = null;
		}
	}

	/**
	 * Same loss handling as the other overload, for messages that carry a Bundle.
	 */
	private void sendMessage(Message msg) {
		if (msg == null || macScannerServiceMessenger == null) {
			return;
		}
		try {
			macScannerServiceMessenger.send(msg);
			BikeLog.i("MacScannerServicecontroller", "sendMessage");
		} catch (RemoteException e) {
			BikeLog.w(TAG, "Lost connection to service" + e.toString());
			if (contextRef.get() != null) {
				contextRef.get().getApplicationContext().unbindService(mConnection);
			}
			macScannerServiceMessenger = null;
			mConnection = null;
		}
	}

	@SuppressLint("InflateParams")
	protected void initiateDeviceSelectionDialog() {
		if (contextRef.get() == null) {
			return;
		}

		final Context context = contextRef.get();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_device_selection, null);

		contentListView = view.findViewById(R.id.contentListView);

		Button cancelButton = view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSelectionDialog.dismiss();
				release();
			}
		});

		// The adapter wraps deviceSelectionDialogDataList itself, so controllerHandler adds to
		// that list and then notifies the adapter.
		deviceSelectionDialogAdapter = new ArrayAdapter<String>(context, R.layout.bluetooth_device_selection_list_item,
				deviceSelectionDialogDataList);
		contentListView.setAdapter(deviceSelectionDialogAdapter);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedDeviceAddress = deviceSelectionDialogDataList.get(position);
				// Each pick is a new attempt, whatever the last one ended in.
				synchronized (isConnectionSuccessLock) {
					connectionState = 0;
				}
				connectDevice(selectedDeviceAddress);
				deviceSelectionDialog.dismiss();
				progressDialog = new ProgressDialog(context);
				// The progress dialog is not cancelable, so it closes only on CONNECTED or at the
				// timeout below.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在连接蓝牙");
				progressDialog.show();

				Handler handler = new Handler();
				// Three seconds after the pick, a state other than 1 (still 0, or 2 after
				// CONNECTION_FAILED) becomes a failure alert whose button calls release.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						synchronized (isConnectionSuccessLock) {
							if (connectionState != 1) {
								connectionState = 2;
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (contextRef.get() == null) {
									return;
								}
								AlertDialog alerDialog = new AlertDialog.Builder(context).setTitle("蓝牙绑定")
										.setMessage("连接失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												release();
											}
										}).create();
								alerDialog.show();
							}
						}

					}
				}, 3000);
			}
		});

		LayoutInflater titleInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = titleInflater.inflate(R.layout.dialog_title, null);
		TextView dialogTextTitle = titleView.findViewById(R.id.diglogueTextTitle);
		dialogTextTitle.setText("蓝牙绑定");

		deviceSelectionDialog = new AlertDialog.Builder(context).setView(view).setCustomTitle(titleView).setCancelable(false)
				.create();
		deviceSelectionDialog.show();
	}
}
