/*
 * Lets the user pick a nearby BLE device from a dialog, connects to it over GATT and, once
 * connected, asks to confirm binding and reports the chosen address to a listener. Callers
 * construct it and then call showDialog, which starts the scan and shows the list; onBleScan fills
 * the list, and a tap stops the scan and starts the connection with a 4-second timeout. The GATT
 * callback and the timeout race under isConnectionSuccessLock, and whichever sets connectionState
 * first decides the outcome. release ends the scan and any connection on cancel, on either bind
 * choice and on timeout.
 */
package com.eldevik.library.sdk.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.ble.BleScanner;
import com.eldevik.library.ble.SimpleScanCallback;
import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.library.ble.utils.BleLog;
import com.eldevik.library.ble.utils.BleUtils;
import com.eldevik.library.ble.utils.HexUtil;
import com.eldevik.library.sdk.R;
import com.eldevik.library.sdk.widgets.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives scan results and scan failures from BleScanner as its SimpleScanCallback.
 */
public class BindWeCoachDevice implements SimpleScanCallback {

    private static final String TAG = "BindWeCoachDevice";
    /**
     * Hosts every dialog and toast, and its UI thread is where list and dialog updates are posted.
     */
    protected Activity mActivity;

    protected AlertDialog deviceSelectionDialog;
    protected AlertDialog bindingDialog;
    protected ListView contentListView;
    protected ArrayAdapter<String> deviceSelectionDialogAdapter;

    /**
     * MAC strings in discovery order; it backs the adapter, so a tapped position indexes straight
     * into it.
     */
    protected List<String> deviceSelectionDialogDataList;
    /**
     * Hint view hidden once the first device appears in the list.
     */
    private View tipView;

    //Ble Status
    protected int connectionState = 0;
    /**
     * Guards connectionState. It is 0 before each connection attempt, 1 once connected, and 2
     * after the timeout gave up.
     */
    protected final Object isConnectionSuccessLock = new Object();
    protected ProgressDialog progressDialog;

    /**
     * The scan-record string of the tapped row, which is also its deviceMap key, handed to the
     * listener on bind confirm.
     */
    protected String selectedDeviceAddress;
    protected OnBindSuccessListener bindSuccessListener;
    /**
     * device list
     */
    protected Map<String, BluetoothDevice> deviceMap;
    protected BleScanner mBleScanner;
    /**
     * Set per connection attempt and cleared by release, so release can run more than once.
     */
    protected BluetoothGatt mGatt = null;

    /**
     * Only STATE_CONNECTED acts; other states are logged and ignored.
     */
    protected BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            String stateName = BleUtils.getBleConnectStatus(status);
            String newStateName = BleUtils.getBleConnectStatus(newState);
            BleLog.i(TAG, "onConnectionStateChange: State = " + stateName + " newState = " + newStateName);
            // Once the timeout has set state 2, every later callback for that attempt is dropped.
            synchronized (isConnectionSuccessLock) {
                if (connectionState == 2) {
                    return;
                }
            }
            switch (newState) {
                case BluetoothGatt.STATE_DISCONNECTED:
                    break;
                case BluetoothGatt.STATE_CONNECTED:
                    synchronized (isConnectionSuccessLock) {
                        // Checked again here, so a timeout that ran since the check above wins.
                        if (connectionState == 2) {
                            return;
                        }
                        // Marking 1 under the lock stops the pending timeout from failing this
                        // attempt.
                        connectionState = 1;
                    }
                    // Called outside the lock so dialog work does not hold it.
                    onConnectSuccess();
                    break;
                case BluetoothGatt.STATE_CONNECTING:
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    break;
            }
        }
    };

    /**
     * Drops the connecting progress and shows the bind prompt, unless one is already showing so a
     * repeated connect does not stack prompts; both choices close the connection.
     */
    private void onConnectSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bindingDialog == null || !bindingDialog.isShowing()) {
            final View.OnClickListener cancelBind = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    release();
                }
            };
            final View.OnClickListener confirmBind = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is closed before the listener hears of the bind.
                    release();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_SHORT).show();
                    if (bindSuccessListener != null) {
                        bindSuccessListener.onBindSuccess(selectedDeviceAddress);
                    }

                }
            };
            // The prompt is built on the UI thread because this runs from the GATT callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindingDialog = DialogUtil.getSingleTextViewDialog(mActivity, "蓝牙绑定", "已连接设备，是否绑定？", confirmBind, cancelBind);
                    bindingDialog.show();
                }
            });
        }
    }

    /**
     * Only sets up the scanner and empty collections; nothing scans until showDialog.
     */
    public BindWeCoachDevice(Activity activity, OnBindSuccessListener bindSuccessListener) {
        this.mActivity = activity;
        this.bindSuccessListener = bindSuccessListener;
        mBleScanner = new BleScanner(mActivity, this);
        deviceMap = new HashMap<String, BluetoothDevice>();
        deviceSelectionDialogDataList = new ArrayList<String>();
        Log.i("BindWeCoachDevice", "bindService");
    }

    /**
     * Each call scans again and builds a new selection dialog over the same list and map, so
     * earlier finds stay listed.
     */
    public void showDialog() {
        mBleScanner.startBleScan(60000);
        initiateDeviceSelectionDialog();
    }

    /**
     * Stops the scan and disconnects and closes any GATT; clearing mGatt makes a second call only
     * stop the scan.
     */
    protected void release() {
        mBleScanner.stopBleScan();
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    @SuppressLint("InflateParams")
    protected void initiateDeviceSelectionDialog() {
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.dialog_device_selection, null);
        tipView = dialogView.findViewById(R.id.hint);
        contentListView = dialogView.findViewById(R.id.contentListView);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                deviceSelectionDialog.dismiss();
            }
        });

        // The adapter wraps the shared list itself, so adding to the list and calling
        // notifyDataSetChanged shows new rows.
        deviceSelectionDialogAdapter = new ArrayAdapter<String>(mActivity, R.layout.bluetooth_device_selection_list_item, deviceSelectionDialogDataList);
        this.contentListView.setAdapter(deviceSelectionDialogAdapter);
        this.contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBleScanner.stopBleScan();
                final String selectedMac = deviceSelectionDialogDataList.get(position);
                selectedDeviceAddress = selectedMac;
                // Every listed string has a map entry, because onBleScan puts into the map before
                // posting the list add.
                BluetoothDevice device = deviceMap.get(selectedMac);
                // Each pick is a new attempt, whatever the last one ended in.
                synchronized (isConnectionSuccessLock) {
                    connectionState = 0;
                }
                // autoConnect false asks for a direct connection attempt.
                mGatt = device.connectGatt(mActivity, false, mGattCallback);
                deviceSelectionDialog.dismiss();

                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progressDialog.setMessage("正在连接蓝牙");
                progressDialog.show();
                // Handler binds to this UI thread's looper; after 4000 ms any state other than 1
                // counts as failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (isConnectionSuccessLock) {
                            if (connectionState != 1) {
                                // Setting 2 before release means a STATE_CONNECTED arriving late
                                // is ignored by the callback.
                                connectionState = 2;
                                release();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The failure dialog's button only closes the progress dialog if
                                // it is still showing.
                                View.OnClickListener dismissProgress = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                };
                                AlertDialog connectFailedDialog = DialogUtil.getSingleAlterDialog(mActivity, mActivity.getString(R.string.app_sdk_device_bind_ble), mActivity.getString(R.string.app_sdk_device_bind_ble_connect_failed), null, dismissProgress);
                                connectFailedDialog.show();
                            }
                        }
                    }
                }, 4000);
            }
        });

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View dialogTitle = inflater.inflate(R.layout.bind_device_dialog_title, null);
        TextView view = dialogTitle.findViewById(R.id.diglogueTextTitle);
        // Not cancelable, so only the Cancel button or a row tap closes it.
        deviceSelectionDialog = new AlertDialog.Builder(mActivity).setView(dialogView).setCustomTitle(dialogTitle).setCancelable(false).create();
        deviceSelectionDialog.show();
    }

    /**
     * Keeps devices with no name or the expected name, a signal of at least -90 dBm and a scan
     * record over 22 bytes; each new key is stored in the map here and added to the list on the UI
     * thread.
     */
    @Override
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null) {
            String deviceName = device.getName();
            if (deviceName == null || deviceName.equals("WeCoach-Pro")) {
                Log.i(TAG, "deviceName:" + (deviceName == null ? "unknown" : deviceName) + "macAddress: " + device.getAddress());
                if (rssi >= -90) {
                    //尝试校验wecoach
                    if (scanRecord.length > 22) {
                        // Hex characters 10 to 21 are bytes 5 to 10 of the record, six bytes as
                        // twelve hex digits; the length check keeps this range in bounds.
                        final String mac = HexUtil.encodeHexStr(scanRecord).substring(10, 22);
                        // Devices are keyed by this string, so repeat advertisements add no new
                        // rows.
                        if (!deviceMap.containsKey(mac)) {
                            this.deviceMap.put(mac, device);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tipView != null && tipView.getVisibility() != View.GONE) {
                                        tipView.setVisibility(View.GONE);
                                    }
                                    deviceSelectionDialogDataList.add(mac);
                                    deviceSelectionDialogAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Only negative codes act, and only when nothing was found and the list dialog is showing: -1
     * toasts that Bluetooth is off, any other negative code that no device was found.
     */
    @Override
    public void onBleScanFailed(BleScanState bleScanState) {
        final int errorCode = bleScanState.getCode();
        if (errorCode < 0) {
            if (deviceMap.isEmpty()) {
                if (deviceSelectionDialog != null && deviceSelectionDialog.isShowing()) {
                    deviceSelectionDialog.dismiss();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCode == -1) {
                                Toast.makeText(mActivity, "蓝牙没开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "没有扫描到" + "WeCoach", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 绑定设备成功接口
     */
    public interface OnBindSuccessListener {
        /**
         * Receives the scan-record key of the confirmed row.
         */
        public void onBindSuccess(String bleAddress);
    }
}
