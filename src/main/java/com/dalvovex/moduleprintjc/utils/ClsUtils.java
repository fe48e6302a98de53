/*
 * Pairs with a Bluetooth device by calling its createBond method through reflection.
 */
package com.dalvovex.moduleprintjc.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用蓝牙设备的方法
 */
public class ClsUtils {

    /**
     * 与设备配对
     */
    public static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        // The Object result is cast to Boolean and unboxed; lookup and invocation failures
        // propagate to the caller.
        return (Boolean) createBondMethod.invoke(device);
    }
}
