/*
 * Runs Bluetooth LE scanning and a single GATT connection for a client bound through a Messenger.
 * ScanHandler turns incoming MSG_ codes into startScan, stopScan or connectDevice calls. Every
 * result goes to the reply Messenger taken from MSG_REGISTER: NEW_DEVICE for each newly seen
 * matching device, and CONNECTED or CONNECTION_FAILED for connection outcomes. MSG_CONNECT_DEVICE
 * can only reach devices in deviceMap, so a client must register, scan and then pick an address it
 * was sent. A new scan or onDestroy clears the map and invalidates earlier addresses.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.eldevik.bike.BikeLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MacScannerService extends Service implements BluetoothAdapter.LeScanCallback {
	private static final String TAG = "MacScannerService";
	private BluetoothAdapter mBluetooth = null;
	private BluetoothGatt mGatt = null;
	/**
	 * Receives both client requests and the service's own delayed MSG_START_SCAN retries, so
	 * stopScan can cancel pending retries by removing that code.
	 */
	private static Handler mHandler;
	private final Messenger mMessenger;
	/**
	 * Reply channel from MSG_REGISTER; until it is set, sendMessage drops every outgoing result.
	 */
	private Messenger mClient;
	/**
	 * Devices seen in the current scan, keyed by the same hex string that is sent to the client as
	 * macAddress.
	 */
	private Map<String, BluetoothDevice> deviceMap;
	public static final int MSG_REGISTER = 1;
	public static final int MSG_START_SCAN = 2;
	public static final int MSG_STOP_SCAN = 3;
	public static final int MSG_CONNECT_DEVICE = 4;
	private static final String DEVICE_NAME = "WeCoach-Pro";

	public MacScannerService() {
		BikeLog.i(TAG, "MacScannerService init");
		mHandler = new ScanHandler(this);
		mMessenger = new Messenger(mHandler);
		deviceMap = new HashMap<String, BluetoothDevice>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		BikeLog.i(TAG, "MacScannerService getBinder");
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopScan();
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}

		BikeLog.i(TAG, "onDestroy");
		deviceMap.clear();
	}

	public void stopScan() {
		// A start still waiting for the adapter to come on is dropped as well.
		mHandler.removeMessages(MSG_START_SCAN);
		if (mBluetooth != null) {
			mBluetooth.stopLeScan(this);
		}
	}

	public void startScan() {
		if (mBluetooth == null) {
			BluetoothManager bluetoothMgr = (BluetoothManager) this.getSystemService(BLUETOOTH_SERVICE);
			mBluetooth = bluetoothMgr.getAdapter();
		}

		// enable() only asks for power-on, so while the adapter is not on yet the start comes back
		// through the handler. If enable() is refused, startLeScan fails and that is only logged.
		if (!mBluetooth.isEnabled()) {
			if (mBluetooth.enable()) {
				mHandler.sendEmptyMessageDelayed(MSG_START_SCAN, 500);
				return;
			}
		}

		// Stopping first means a repeated start restarts the scan from an empty map, and any other
		// queued retry is dropped.
		this.stopScan();
		// Clean old list
		deviceMap.clear();

		// Start scan
		boolean scanResult = mBluetooth.startLeScan(this);
		BikeLog.i(TAG, "搜索结果: " + scanResult);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BikeLog.i(TAG, "deviceName:" + device.getName() + "macAddress: " + device.getAddress());

		// Only devices with the exact name DEVICE_NAME and an RSSI of -90 or stronger pass; for
		// example -85 is kept and -95 is dropped.
		if (device == null || device.getName() == null || !device.getName().equals(DEVICE_NAME) || rssi < -90) {
			return;
		}

		// The key is characters 10 to 21 of the record's hex string, and records of 22 bytes or
		// fewer are skipped. A device is reported once per scan because a repeat advertisement
		// finds its key already in the map.
		if (scanRecord.length > 22) {
			String mac = BleService.bytesToHexString(scanRecord).substring(10, 22);
			if (!deviceMap.containsKey(mac)) {
				deviceMap.put(mac, device);

				Message msg = new Message();
				msg.what = MacScannerServiceController.NEW_DEVICE;
				Bundle bundle = new Bundle();
				bundle.putString("macAddress", mac);
				msg.setData(bundle);
				this.sendMessage(msg);
			}
		}
	}

	/**
	 * Only a change to the connected state is forwarded to the client; disconnects and the other
	 * callbacks are only logged or ignored.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			BikeLog.i(TAG, "onConnectionStateChange");
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				BikeLog.i(TAG, "STATE_CONNECTED");
				Message msg = new Message();
				msg.what = MacScannerServiceController.CONNECTED;
				sendMessage(msg);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BikeLog.i(TAG, "onServicesDiscovered: " + status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BikeLog.i(TAG, "onCharacteristicWrite: " + status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			BikeLog.i(TAG, "onDescriptorWrite: " + status);
		}
	};

	/***
	 * 连接指定设备
	 * 
	 * @param device
	 *            要连接的设备
	 */
	private void connectDevice(BluetoothDevice device) {
		if (device == null) {
			return;
		}
		// Only one GATT link is kept: any earlier one is closed before connectGatt, whose
		// autoConnect of false asks for a direct connection.
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		mGatt = device.connectGatt(this, false, mGattCallback);
		BikeLog.i(TAG, "connectGatt");
		// Failure is reported only when the link cannot be created or connect() refuses. An
		// attempt that starts but never comes up sends nothing, so the client needs its own
		// timeout.
		if (mGatt == null) {
			BikeLog.i(TAG, "mGatt初始化失败");
			Message msg = new Message();
			msg.what = MacScannerServiceController.CONNECTION_FAILED;
			this.sendMessage(msg);
		} else {
			boolean isTryConnectSuccess = mGatt.connect();
			if (!isTryConnectSuccess) {
				Message msg = new Message();
				msg.what = MacScannerServiceController.CONNECTION_FAILED;
				this.sendMessage(msg);
			}

		}
	}

	private void sendMessage(Message msg) {
		if (mClient != null) {
			try {
				mClient.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	static class ScanHandler extends Handler {
		private WeakReference<MacScannerService> macScannerServiceWeakRef;

		public ScanHandler(MacScannerService macScannerService) {
			macScannerServiceWeakRef = new WeakReference<MacScannerService>(macScannerService);
		}

		@Override
		public void handleMessage(Message msg) {
			MacScannerService macScannerService = macScannerServiceWeakRef.get();
			if (macScannerService == null) {
				return;
			}

			switch (msg.what) {
			case MSG_REGISTER:
				// All later results go to this Messenger; a second registration replaces the
				// first.
				macScannerService.mClient = msg.replyTo;
				break;
			case MSG_START_SCAN:
				macScannerService.startScan();
				break;
			case MSG_STOP_SCAN:
				macScannerService.stopScan();
				break;
			case MSG_CONNECT_DEVICE: {
				String macAddress = msg.getData().getString("macAddress");
				// The address must be one reported in the current scan; otherwise the client gets
				// CONNECTION_FAILED at once.
				BluetoothDevice device = macScannerService.deviceMap.get(macAddress);
				if (device == null) {
					Message message = new Message();
					message.what = MacScannerServiceController.CONNECTION_FAILED;
					macScannerService.sendMessage(message);
				} else {
					macScannerService.connectDevice(device);
				}
			}
			default:
				break;
			}
		}
	}
}
