/*
 * Exposes a Bluetooth label printer to a hybrid web page, with each public jsmethod_ method
 * answering one call from the page. initPrint, run through jsmethod_init, registers a broadcast
 * receiver that collects discovered printer-class devices into mDeviceList and tracks their link
 * state, calling the page's fnGetBluetoothList() after each change; jsmethod_getBluetoothList then
 * serves that list. jsmethod_connectPrinter takes a list position and either bonds the device or
 * opens a bonded B3S printer through JCAPI, recording the connection in the static
 * mConnectPrinterType. printLabel, close and destroy act on that recorded state, so init must run
 * before the other methods.
 */
package com.dalvovex.moduleprintjc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.gengcon.www.jcapi.api.JCAPI;
import com.dalvovex.moduleprintjc.bean.Device;
import com.dalvovex.moduleprintjc.utils.ClsUtils;
import com.dalvovex.moduleprintjc.utils.MyLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCPrintApi extends UZModule {

    private static final String TAG = "JCPrintApiActivity";

    /**
     * 连接未成功
     */
    private static final int DISCONNECTED_TYPE = -1;

    /**
     * 连接B11成功
     */
    private static final int B11_CONNECTED_TYPE = 1;

    /**
     * 连接B3S成功
     */
    private static final int B3S_CONNECTED_TYPE = 2;

    /**
     * 当前连接打印机类型
     */
    private static int mConnectPrinterType = DISCONNECTED_TYPE;

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 过滤器
     */
    private IntentFilter mFilter;

    /**
     * Handed to JCAPI.getInstance in initPrint; all five handlers are empty, so connection state
     * is tracked only from openPrinterByAddress results and from ACL broadcasts.
     */
    JCAPI.CallBack mJCAPICallback = null;
    /**
     * Library handle built by initPrint and used by connectPrinter, close and printLabel; it stays
     * null until init has run.
     */
    JCAPI mJCAPI = null;
    /**
     * Non-null while registered: initPrint replaces it and destroy unregisters it and sets it back
     * to null.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Index into mDeviceList of the last B3S item opened successfully, or -1 when there is none,
     * so only that item needs resetting when another printer is opened.
     */
    private int mLastConnectSuccessItemPosition;

    /**
     * B3S打印机名称
     */
    private static final String B3S = "B3S";

    /**
     * 用来存放当前扫描到的蓝牙设备
     */
    private List<Device> mDeviceList = new ArrayList<>();

    /**
     * 用来存放当前扫描到的蓝牙设备的地址
     */
    private List<String> mDeviceAddressList = new ArrayList<>();

    public JCPrintApi(UZWebView uzWebView) {
        super(uzWebView);
    }


    /**
     * Rebuilds the callback, library handle, adapter, filter and receiver, but leaves mDeviceList
     * and mDeviceAddressList as they are, so devices found before a repeated init keep their
     * positions.
     */
    private void initPrint() {

        // 重复初始化时先注销上一次注册的监听
        if (mReceiver != null) {
            // Without this the old receiver would stay registered after its only reference is
            // overwritten, and it could no longer be removed.
            context().unregisterReceiver(mReceiver);
        }

        mJCAPICallback = new JCAPI.CallBack() {
            @Override
            public void onConnectSuccess() {


            }

            @Override
            public void onConnectFail() {

            }

            @Override
            public void disConnect() {

            }

            @Override
            public void electricityChange(int i) {

            }

            @Override
            public void onAbnormalResponse(int i) {

            }
        };

        mJCAPI = JCAPI.getInstance(context(), mJCAPICallback);

        // 获得蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // One receiver handles discovery results as well as link up and link down for every
        // device.
        mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MyLog.d(TAG, "链接蓝牙搜索4: " + System.currentTimeMillis());
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceAddress = device.getAddress();
                    String deviceName = device.getName();
                    // 设备类型 1664：打印机
                    boolean isPrinter = (device.getBluetoothClass().getDeviceClass() == 1664);
                    // Devices pass three checks in order: address already known, no name, not
                    // printer class. An address is recorded only after it passes all three, so a
                    // device first reported without a name can still be added by a later broadcast
                    // that carries one.
                    if (mDeviceAddressList.contains(deviceAddress)) {
                        return;
                    }

                    if (deviceName == null) {
                        return;
                    }

                    if (!isPrinter) {
                        return;
                    }

                    // Both lists are appended together and keep the same order; the address list
                    // serves only the contains checks, while mDeviceList holds the entries whose
                    // index is the position the page uses.
                    mDeviceAddressList.add(deviceAddress);
                    Device deviceBean = null;
                    // The initial status is the bond state, and any state other than bonded,
                    // including bonding, is stored as BOND_NONE.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        deviceBean = new Device(device.getName(), deviceAddress, BluetoothDevice.BOND_BONDED);

                    } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                        deviceBean = new Device(device.getName(), deviceAddress, BluetoothDevice.BOND_NONE);
                    }
                    mDeviceList.add(deviceBean);
                    MyLog.d(TAG, "链接蓝牙搜索5: " + System.currentTimeMillis());
                    // The page is notified on the UI thread; the list itself is served separately
                    // by jsmethod_getBluetoothList.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            execScript("", "", "fnGetBluetoothList()");
                            MyLog.d(TAG, "链接蓝牙搜索6: " + System.currentTimeMillis());
                        }
                    });

                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                    // Only devices already in the list are updated; an entry already at 14 returns
                    // without notifying, so repeated connect broadcasts cause no extra refreshes.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceAddress = device.getAddress();

                    if (mDeviceAddressList.contains(deviceAddress)) {
                        for (Device deviceBean : mDeviceList) {
                            if (deviceBean.getDeviceAddress().equals(deviceAddress)) {
                                // 14 表示已连接
                                if (deviceBean.getDeviceStatus() == 14) {
                                    return;
                                }
                                deviceBean.setDeviceConnectStatus(14);
                                MyLog.d(TAG, "链接蓝牙搜索7: " + System.currentTimeMillis());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        execScript("", "", "fnGetBluetoothList()");
                                    }
                                });
                                return;
                            }
                        }

                    }

                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

                    // Link loss matters only for entries marked connected, meaning any status
                    // other than the two bond values.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceAddress = device.getAddress();
                    if (mDeviceAddressList.contains(deviceAddress)) {
                        for (Device deviceBean : mDeviceList) {
                            if (deviceBean.getDeviceAddress().equals(deviceAddress)) {
                                // Example: an entry at 14 whose link drops while still bonded goes
                                // back to BOND_BONDED, so the next connectPrinter call tries
                                // openPrinterByAddress again instead of bonding.
                                if (deviceBean.getDeviceStatus() == BluetoothDevice.BOND_BONDED || deviceBean.getDeviceStatus() == BluetoothDevice.BOND_NONE) {
                                    return;
                                }

                                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    deviceBean.setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);

                                } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    deviceBean.setDeviceConnectStatus(BluetoothDevice.BOND_NONE);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyLog.d(TAG, "链接蓝牙搜索8: " + System.currentTimeMillis());
                                        execScript("", "", "fnGetBluetoothList()");
                                    }
                                });
                                return;
                            }
                        }

                    }
                }


            }
        };

        // 注册监听
        context().registerReceiver(mReceiver, mFilter);
        // Reset after each init, so an item marked connected before a re-init is not cleared by
        // the next successful open.
        mLastConnectSuccessItemPosition = -1;
    }

    /**
     * 初始化
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        // The reply is sent after initPrint returns and always carries state "sucess"; the page
        // must compare against that exact string.
        initPrint();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", "sucess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, true);
    }


    public void jsmethod_searchBluetooth(UZModuleContext moduleContext) {

        // 检测蓝牙是否打开
        boolean enabled = mBluetoothAdapter.isEnabled();
        // state is reported as true only when no activity is attached; with an activity it stays
        // false even though discovery starts.
        boolean state = false;
        // With Bluetooth off, a toast is shown and the page gets no callback for this call.
        if (!enabled) {
            Toast.makeText(context(), "请开启蓝牙", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (activity() == null) {
                state = true;
            }
            // Results arrive asynchronously as ACTION_FOUND broadcasts to the receiver from
            // initPrint; mBluetoothAdapter is set only there.
            mBluetoothAdapter.startDiscovery();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.d(TAG, "链接蓝牙: " + System.currentTimeMillis());
            moduleContext.success(jsonObject, true);
        }

    }

    public void jsmethod_connectPrinter(UZModuleContext moduleContext) {

        // position indexes mDeviceList in discovery order, the same order as the array returned by
        // jsmethod_getBluetoothList.
        int position = moduleContext.optInt("position");
        Device deviceBean = mDeviceList.get(position);
        String itemName = deviceBean.getDeviceName();
        String itemAddress = deviceBean.getDeviceAddress();
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(itemAddress);


        // The status is read once, so a device bonded in this call is not opened until a second
        // connectPrinter call; an entry already at 14 matches neither branch and nothing happens.
        // No result is sent through moduleContext, so the page learns the outcome only from
        // fnGetBluetoothList().
        int deviceStatus = deviceBean.getDeviceStatus();

        if (deviceStatus == BluetoothDevice.BOND_NONE) {
            try {
                // A true result marks the entry bonded on the UI thread and refreshes the page;
                // false posts an empty runnable and any exception is only printed, leaving the
                // status unchanged.
                boolean bonded = ClsUtils.createBond(remoteDevice.getClass(),
                        remoteDevice);
                if (bonded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceBean.setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);
                            execScript("", "", "fnGetBluetoothList()");
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (deviceStatus == BluetoothDevice.BOND_BONDED) {
            // Only bonded devices whose name starts with B3S are opened; other bonded names are
            // left alone.
            if (itemName.startsWith(B3S)) {
                MyLog.d(TAG, "连接开始时间: " + System.currentTimeMillis());
                // The open runs on the calling thread, and the log lines around it record how long
                // it takes.
                boolean openPrinter = mJCAPI.openPrinterByAddress(itemAddress);
                MyLog.d(TAG, "连接结束时间: " + System.currentTimeMillis());
                if (openPrinter) {
                    // Keeps at most one item shown as connected. Example: item 0 is at 14 and item
                    // 2 opens, so item 0 goes back to BOND_BONDED, item 2 becomes 14 and the
                    // stored position becomes 2.
                    if (mLastConnectSuccessItemPosition != -1) {
                        mDeviceList.get(mLastConnectSuccessItemPosition).setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);
                    }

                    // 14 表示已连接
                    deviceBean.setDeviceConnectStatus(14);
                    mLastConnectSuccessItemPosition = position;
                    // printLabel and close check only this type, not the list statuses.
                    mConnectPrinterType = B3S_CONNECTED_TYPE;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            execScript("", "", "fnGetBluetoothList()");
                        }
                    });
                }
            }
        }
    }

    /**
     * 关闭链接
     *
     * @param moduleContext
     */
    public void jsmethod_close(UZModuleContext moduleContext) {

        // Acts only when a B3S is open; the reply is "sucess" either way. List statuses are not
        // changed here, so an entry stays at 14 until an ACL disconnect broadcast arrives.
        if (mConnectPrinterType == B3S_CONNECTED_TYPE) {
            mJCAPI.close();
            mConnectPrinterType = DISCONNECTED_TYPE;
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", "sucess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, true);
    }


    /**
     * 销毁
     *
     * @param moduleContext
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        // Only the receiver is removed; the printer connection and both device lists stay as they
        // are. Setting the field to null lets a later init skip unregistering.
        context().unregisterReceiver(mReceiver);
        mReceiver = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", "sucess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, true);
    }


    /**
     * 打印
     */
    public void jsmethod_printQR(UZModuleContext moduleContext) {
        JSONObject jsonObject = new JSONObject();
        // Both outcomes go through success(), differing only in the state string, "sucess" or
        // "false"; false also covers the case where no B3S is connected.
        boolean printSuccess = printLabel(moduleContext);
        if (printSuccess) {
            try {
                jsonObject.put("state", "sucess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(jsonObject, true);
        } else {
            try {
                jsonObject.put("state", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(jsonObject, true);
        }

    }


    /**
     * 获取蓝牙设备
     *
     * @param moduleContext
     */
    public void jsmethod_getBluetoothList(UZModuleContext moduleContext) {
        // Builds {"devicelist":[{name,address,status}]} with status BOND_NONE, BOND_BONDED or 14.
        // Each item is appended even if one of its puts fails, so array indexes always match
        // mDeviceList positions.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Device deviceBean : mDeviceList) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", deviceBean.getDeviceName());
                object.put("address", deviceBean.getDeviceAddress());
                object.put("status", deviceBean.getDeviceStatus());
            } catch (Exception e) {

            }
            jsonArray.put(object);
        }
        try {
            jsonObject.put("devicelist", jsonArray);
        } catch (Exception e) {

        }
        moduleContext.success(jsonObject, true);
    }


    /**
     * 打印调用
     */
    private boolean printLabel(UZModuleContext moduleContext) {

        // Printing needs an open B3S; otherwise nothing is sent to the printer and false is
        // returned.
        if (mConnectPrinterType == B3S_CONNECTED_TYPE) {

            //标签页宽
            Integer labelWidth = moduleContext.optInt("pageWidth");
            //标签页高
            Integer labelHeight = moduleContext.optInt("pageHeight");
            //标签页方向
            Integer labelDirection = moduleContext.optInt("pageOrientation");
            //打印纸类型
            Integer labelPageType = moduleContext.optInt("pageLabelType");

            //二维码内容
            String qrlabelContent = moduleContext.optString("qrContent");
            //二维码x坐标
            Integer qrlabelX = moduleContext.optInt("qrX");
            //二维码y坐标
            Integer qrlabelY = moduleContext.optInt("qrY");
            //二维码宽度
            Integer qrlabelW = moduleContext.optInt("qrWidth");
            //二维码旋转方向
            Integer qrlabelV = moduleContext.optInt("qrRotate");

            //文本内容
            String textlabelContent = moduleContext.optString("text");
            //文本x坐标
            Integer textlabelX = moduleContext.optInt("textX");
            //文本y坐标
            Integer textlabelY = moduleContext.optInt("textY");
            //文本框宽度
            Integer textlabelW = moduleContext.optInt("textWidth");
            //文本框高度
            Integer textlabelH = moduleContext.optInt("textHeight");
            //文本字体大小
            Double textlabelS = moduleContext.optDouble("textFontSize");
            //文本水平间距
            Integer textlabelLs = moduleContext.optInt("textLetterSpacing");
            //文本行间距
            Integer textlabelLis = moduleContext.optInt("textLineSpacing");
            //文本字体样式
            Integer textlabelSt = moduleContext.optInt("textFontStyle");
            //文本对齐方式
            Integer textlabelA = moduleContext.optInt("textAlign");
            //文本旋转方向
            Integer textlabelV = moduleContext.optInt("textRotate");
            //文本是否自动换行
            Boolean textlabelL = moduleContext.optBoolean("textIsWrap");

            //打印份数
            Integer printCount = moduleContext.optInt("quantity");

            // The calls must run in this order: start job, start page, draw the QR code and one
            // text block, end page, commit the copy count, then end job. endJob runs after
            // commitJob whatever it returns, and the commit result is what the caller receives.
            mJCAPI.startJob(labelWidth, labelHeight, labelDirection, labelPageType);
            mJCAPI.startPage();
            mJCAPI.drawQrCode(qrlabelContent, qrlabelX, qrlabelY, qrlabelW, qrlabelV);
            mJCAPI.drawText(textlabelContent, textlabelX, textlabelY, textlabelW, textlabelH, textlabelS, textlabelLs, textlabelLis,
                    textlabelSt, textlabelA, textlabelV, textlabelL, "");
            mJCAPI.endPage();
            boolean isSucess = mJCAPI.commitJob(printCount);
            mJCAPI.endJob();
            return isSucess;
        }

        return false;
    }

}
