/*
 * Binds and unbinds AppBleService through the application context, so the binding's lifetime is
 * not tied to the given context.
 */
package com.eldevik.library.ble;

import android.content.Context;
import android.content.Intent;

public class AppBluetoothHelper extends BluetoothHelper{


    private final static String TAG = AppBluetoothHelper.class.getName();

    public AppBluetoothHelper(Context context) {
        super(context);
    }

    @Override
    public boolean bindService(OnBindListener bindListener) {
        mBindListener = bindListener;
        Intent intent = new Intent(context, AppBleService.class);
        // Passes this helper as the ServiceConnection; BIND_AUTO_CREATE creates the service if
        // needed.
        return context
                .getApplicationContext()
                .bindService(intent,
                        this,
                        Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbindService() {
        context.getApplicationContext().unbindService(this);
    }
}
