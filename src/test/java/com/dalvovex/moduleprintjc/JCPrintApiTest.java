/*
 * Drives JCPrintApi under Robolectric the way a page would. Each call builds a UZModuleContext
 * whose callback records the returned object. Bluetooth activity is simulated by setting shadow
 * device state and sending the system broadcasts the module listens for. setUp enables the adapter
 * and calls init, so every test starts with an initialised module.
 */
package com.dalvovex.moduleprintjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class JCPrintApiTest {

    private static final String PRINTER = "00:11:22:33:44:55";

    private Activity activity;
    private UZWebView page;
    private JCPrintApi module;
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity, Collections.emptyMap());
        module = new JCPrintApi(page);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        module.jsmethod_init(call("{}"));
    }

    private UZModuleContext call(String params) {
        try {
            // Only ret is recorded and err is ignored, so tests read results through last().
            return new UZModuleContext(new JSONObject(params), (ret, err) -> answers.add(ret));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject last() {
        return answers.get(answers.size() - 1);
    }

    /**
     * Sets the shadow device's name, bond state and class, then broadcasts it. It then idles the
     * main looper so the module's receiver has handled the intent before this returns.
     */
    private BluetoothDevice broadcast(String action, String address, String name, int deviceClass, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        // BluetoothClass has no public constructor, so it is built reflectively from the raw class
        // value.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /**
     * Refreshes the list and returns the entry at position, the same index that connectPrinter
     * takes.
     */
    private JSONObject listed(int position) throws Exception {
        module.jsmethod_getBluetoothList(call("{}"));
        return last().getJSONArray("devicelist").getJSONObject(position);
    }

    @Test
    public void searchListsEachNamedPrinterOnce() throws Exception {
        // Before any call here, last() is init's answer from setUp.
        assertEquals("sucess", last().getString("state"));
        module.jsmethod_searchBluetooth(call("{}"));
        // The search answers at once with state false while the adapter keeps discovering.
        assertFalse(last().getBoolean("state"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:66", null, 1664, BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:77", "Phone", 0x020C, BluetoothDevice.BOND_NONE);

        module.jsmethod_getBluetoothList(call("{}"));
        JSONArray list = last().getJSONArray("devicelist");
        // Of the four broadcasts, only the first counts: the repeat of the same address, the
        // unnamed device and the device of another class are all left out.
        assertEquals(1, list.length());
        assertEquals("B3S-P1", list.getJSONObject(0).getString("name"));
        assertEquals(PRINTER, list.getJSONObject(0).getString("address"));
        // 10 is BOND_NONE, the bond state the device was broadcast with.
        assertEquals(10, list.getJSONObject(0).getInt("status"));
        // The module asked the page to refresh its list exactly once across the four broadcasts.
        assertEquals(Collections.singletonList("fnGetBluetoothList()"), page.getScripts());
    }

    @Test
    public void searchWithBluetoothOffOnlyShowsAToast() {
        // With Bluetooth off, the search shows a toast and sends no answer, which is why answers
        // is cleared first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        answers.clear();
        module.jsmethod_searchBluetooth(call("{}"));
        assertEquals("请开启蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void connectBondsThenOpensB3SPrinterAndFollowsAclBroadcasts() throws Exception {
        BluetoothDevice device = broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_NONE);
        // setCreatedBond makes the shadow's createBond succeed, so the first connect on an
        // unpaired device starts pairing and the status reads 12.
        shadowOf(device).setCreatedBond(true);
        module.jsmethod_connectPrinter(call("{\"position\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, listed(0).getInt("status"));

        // Once the device is bonded, a second connect opens the B3S printer and the status reads
        // 14.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        module.jsmethod_connectPrinter(call("{\"position\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, listed(0).getInt("status"));

        // The ACL broadcasts then move the status between 12 and 14 without any module call.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_BONDED);
        assertEquals(12, listed(0).getInt("status"));
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_BONDED);
        assertEquals(14, listed(0).getInt("status"));
    }

    @Test
    public void bondedPrinterOfAnotherModelIsNotOpened() throws Exception {
        // This device is already bonded but named D11, and unlike the B3S device above it stays at
        // 12 after connect.
        broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "D11-P1", 1664, BluetoothDevice.BOND_BONDED);
        module.jsmethod_connectPrinter(call("{\"position\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, listed(0).getInt("status"));
    }

    @Test
    public void printQRSendsOneLabelOnlyToAnOpenB3SPrinter() throws Exception {
        String label = "{\"pageWidth\":50,\"pageHeight\":30,\"qrContent\":\"SN-1\",\"text\":\"SN-1\",\"quantity\":2}";
        // Closing first means no printer is open, so the first print answers state "false".
        module.jsmethod_close(call("{}"));
        module.jsmethod_printQR(call(label));
        assertEquals("false", last().getString("state"));

        broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_BONDED);
        // Connecting a bonded B3S device opens it without idling the looper, and printing then
        // succeeds.
        module.jsmethod_connectPrinter(call("{\"position\":0}"));
        module.jsmethod_printQR(call(label));
        assertEquals("sucess", last().getString("state"));
        // The label is read back from the first log line under tag JCAPI: the page size as floats,
        // the QR and text content, then the copy count taken from quantity.
        String printed = ShadowLog.getLogsForTag("JCAPI").get(0).msg;
        assertTrue(printed, printed.startsWith("label 50.0x30.0"));
        assertTrue(printed, printed.contains("qr 'SN-1'") && printed.contains("text 'SN-1'") && printed.endsWith("copies 2"));

        // After close, printing fails again even though the device stays bonded.
        module.jsmethod_close(call("{}"));
        assertEquals("sucess", last().getString("state"));
        module.jsmethod_printQR(call(label));
        assertEquals("false", last().getString("state"));
    }

    @Test
    public void destroyStopsListening() throws Exception {
        // After destroy, a found broadcast no longer reaches the module, so the list stays empty.
        module.jsmethod_destroy(call("{}"));
        assertEquals("sucess", last().getString("state"));
        broadcast(BluetoothDevice.ACTION_FOUND, PRINTER, "B3S-P1", 1664, BluetoothDevice.BOND_NONE);
        module.jsmethod_getBluetoothList(call("{}"));
        assertEquals(0, last().getJSONArray("devicelist").length());
    }
}
