// Stand-in for the JC label printer SDK (a Bluetooth device driver that is not rebuilt here). A printer
// opens when the Bluetooth device at its address is bonded; a committed label is handed to the log
// instead of the printer.
package com.gengcon.www.jcapi.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

public class JCAPI {

    private static final String TAG = "JCAPI";

    public interface CallBack {
        void onConnectSuccess();

        void onConnectFail();

        void disConnect();

        void electricityChange(int level);

        void onAbnormalResponse(int code);
    }

    private static JCAPI instance;

    private CallBack callBack;
    private boolean open;
    private StringBuilder label;
    private boolean pageEnded;

    private JCAPI(CallBack callBack) {
        this.callBack = callBack;
    }

    public static synchronized JCAPI getInstance(Context context, CallBack callBack) {
        if (instance == null) {
            instance = new JCAPI(callBack);
        }
        instance.callBack = callBack;
        return instance;
    }

    public boolean openPrinterByAddress(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        open = device.getBondState() == BluetoothDevice.BOND_BONDED;
        if (open) {
            callBack.onConnectSuccess();
        } else {
            callBack.onConnectFail();
        }
        return open;
    }

    public void close() {
        if (open) {
            open = false;
            callBack.disConnect();
        }
    }

    public void startJob(double width, double height, int orientation, int labelType) {
        label = new StringBuilder("label " + width + "x" + height + " orientation " + orientation
                + " type " + labelType);
        pageEnded = false;
    }

    public void startPage() {
        pageEnded = false;
    }

    public void drawQrCode(String content, double x, double y, double width, int rotate) {
        label.append("; qr '").append(content).append("' at ").append(x).append(',').append(y)
                .append(" width ").append(width).append(" rotate ").append(rotate);
    }

    /**
     * Only the content, position, box and font size reach the logged label. Spacing, style,
     * alignment, rotation, wrapping and font family are ignored, whereas the printer SDK lays out
     * the text with them.
     */
    public void drawText(String content, double x, double y, double width, double height, double fontSize,
                         double letterSpacing, double lineSpacing, int fontStyle, int align, int rotate,
                         boolean wrap, String fontFamily) {
        label.append("; text '").append(content).append("' at ").append(x).append(',').append(y)
                .append(" box ").append(width).append('x').append(height).append(" size ").append(fontSize);
    }

    public void endPage() {
        pageEnded = true;
    }

    public boolean commitJob(int count) {
        if (!open || !pageEnded) {
            return false;
        }
        Log.i(TAG, label + "; copies " + count);
        return true;
    }

    public void endJob() {
        label = null;
        pageEnded = false;
    }
}
