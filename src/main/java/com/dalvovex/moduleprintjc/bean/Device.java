/*
 * Holds one scanned Bluetooth device for the printer list; the name and address are fixed when it
 * is built, and only the status changes afterwards.
 */
package com.dalvovex.moduleprintjc.bean;

/**
 * 扫描到的蓝牙设备：名称、地址和状态（10 未配对，12 已配对，14 已连接）
 */
public class Device {

    private final String deviceName;

    private final String deviceAddress;

    /**
     * This is the only mutable field, and it changes only through setDeviceConnectStatus as
     * pairing and connection progress.
     */
    private int deviceStatus;

    public Device(String deviceName, String deviceAddress, int deviceStatus) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceConnectStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
