/*
 * The face flow runs licence, collection settings, actions, quality, then open and close. The
 * printer flow runs init, search, a simulated discovery and pairing, two connects, a print and
 * teardown. After both, the page itself is destroyed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.dalvovex.moduleprintjc.JCPrintApi;
import com.dorrobex.baiduface.zhaofei.BaiduFaceLoginModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: does the APICloud host's part for both modules under Robolectric. It opens an
 * Activity, makes the page with its feature settings, loads the two modules and calls their
 * jsmethod_ methods as a page's script would, printing each callback. No licence is passed, so the
 * face module's gated calls answer that authorisation failed. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Each callback prints the method name and ret, plus err when present, so the output reads as
     * a transcript.
     */
    private static UZModuleContext call(String method, String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), (ret, err) ->
                System.out.println(method + " -> " + ret + (err == null ? "" : " err " + err)));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setLicense takes values missing from a call from these settings, so the second call
        // below has both a file name and an ID.
        UZWebView page = new UZWebView(activity, Collections.singletonMap("baiduFaceLive",
                Collections.singletonMap("LicenseFileName_Android", "idl-license.face-android")));

        BaiduFaceLoginModule face = new BaiduFaceLoginModule(page);
        // canWork is not set here, so the later face calls run only if setLicense accepts the
        // licence.
        face.jsmethod_setLicense(call("setLicense", "{}"));
        face.jsmethod_setLicense(call("setLicense", "{\"LicenseID_Android\":\"demo-face-android\"}"));
        face.jsmethod_initCollect(call("initCollect", "{\"conditionTimeout\":2.5}"));
        face.jsmethod_setActions(call("setActions", "{\"actions\":[\"Eye\",\"Mouth\"]}"));
        face.jsmethod_setQualityLevel(call("setQualityLevel", "{\"qualityLevel\":0}"));
        // This rect with only x and y asks for a full-window view at the origin.
        face.jsmethod_openFaceDetectView(call("openFaceDetectView", "{\"rect\":{\"x\":0,\"y\":0}}"));
        face.jsmethod_closeFaceDetectView(call("closeFaceDetectView", "{}"));

        JCPrintApi printer = new JCPrintApi(page);
        // Bluetooth must be enabled before searching; otherwise the search only shows a toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer.jsmethod_init(call("init", "{}"));
        printer.jsmethod_searchBluetooth(call("searchBluetooth", "{}"));
        // The Bluetooth stack finds a B3S label printer that is not paired yet.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("B3S-0001");
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, 1664)));
        // createBond will succeed, so the first connect below starts pairing.
        shadowOf(device).setCreatedBond(true);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper delivers the found broadcast before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        printer.jsmethod_getBluetoothList(call("getBluetoothList", "{}"));
        printer.jsmethod_connectPrinter(call("connectPrinter", "{\"position\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The pairing completes.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        printer.jsmethod_connectPrinter(call("connectPrinter", "{\"position\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        printer.jsmethod_getBluetoothList(call("getBluetoothList", "{}"));
        // quantity 1 asks for one copy, and the printed label is logged under tag JCAPI, which the
        // next line prints.
        printer.jsmethod_printQR(call("printQR", "{\"pageWidth\":50,\"pageHeight\":30,\"qrContent\":\"SN-0001\","
                + "\"qrX\":2,\"qrY\":2,\"qrWidth\":20,\"text\":\"SN-0001\",\"textX\":25,\"textY\":10,"
                + "\"textWidth\":24,\"textHeight\":6,\"textFontSize\":3.2,\"quantity\":1}"));
        ShadowLog.getLogsForTag("JCAPI").forEach(log -> System.out.println("printer <- " + log.msg));
        printer.jsmethod_close(call("close", "{}"));
        printer.jsmethod_destroy(call("destroy", "{}"));

        // The page's end handlers run here, and the script list then shows everything both modules
        // asked the page to run.
        page.destroy();
        System.out.println("scripts the page ran: " + page.getScripts());
    }
}
