/*
 * Exercises BaiduFaceLoginModule and its FaceDetectService under Robolectric, playing both the
 * page and the camera. Each call records the callback's ret and err pair. openView opens the
 * detection page and fires surfaceCreated by hand so that preview starts. frame feeds bytes
 * through the shadow camera's preview callback and reports the event the module sends, if any.
 * setUp registers a front camera, resets the SDK and forces canWork on; tearDown stops the shared
 * service so no camera or view carries into the next test.
 */
package com.dorrobex.baiduface.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.dorrobex.baiduface.manager.QualityConfigManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaiduFaceLoginModuleTest {

    /**
     * These are the scripts the module runs on the page when the detection view opens and closes.
     */
    private static final String KEEP_ON = "api.setKeepScreenOn({ keepOn: true });";
    private static final String KEEP_OFF = "api.setKeepScreenOn({ keepOn: false });";

    private UZWebView page;
    private BaiduFaceLoginModule module;
    /** each answer the page got: ret, then err */
    private final List<JSONObject[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The page's feature settings supply a licence ID, which setLicense uses when a call
        // leaves it out.
        page = new UZWebView(activity, Collections.singletonMap("baiduFaceLive",
                Collections.singletonMap("LicenseID_Android", "feature-id")));
        module = new BaiduFaceLoginModule(page);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at id 0 lets frontCameraId find it, so Camera.open gets a shadow camera.
        ShadowCamera.addCameraInfo(0, front);
        // Releasing the SDK clears any actions left by an earlier test.
        FaceSDKManager.getInstance().release();
        // Lets the gated calls run without a licence; two tests set the gate themselves.
        BaiduFaceLoginModule.canWork = true;
    }

    @After
    public void tearDown() {
        // FaceDetectService is a singleton, so its camera must be released between tests.
        FaceDetectService.obtain().onStop();
        BaiduFaceLoginModule.canWork = false;
    }

    private UZModuleContext call(String params) {
        try {
            return new UZModuleContext(new JSONObject(params),
                    (ret, err) -> answers.add(new JSONObject[]{ret, err}));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject ret() {
        return answers.get(answers.size() - 1)[0];
    }

    private JSONObject err() {
        return answers.get(answers.size() - 1)[1];
    }

    private View openView(String params) {
        module.jsmethod_openFaceDetectView(call(params));
        View view = FaceDetectService.obtain().getLoginDetectedView();
        // Child 0 is the preview, because initFaceLoginView adds it before any text.
        SurfaceView preview = (SurfaceView) ((ViewGroup) view).getChildAt(0);
        // No real surface is created here, so each registered callback is told directly;
        // FaceDetectService's handler then sets the preview display and starts preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return view;
    }

    private Camera camera() {
        // The service keeps the camera in a private field, which is read reflectively.
        return ReflectionHelpers.getField(FaceDetectService.obtain(), "camera");
    }

    private String frame(byte[] data) throws Exception {
        int before = answers.size();
        shadowOf(camera()).invokePreviewCallback(data);
        // Returns null when the frame produced no answer; otherwise it returns evenType and msg
        // joined by a colon, for example OnTip:Eye.
        return answers.size() == before ? null : ret().getString("evenType") + ":" + ret().getString("msg");
    }

    private TextView textShowing(ViewGroup view, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView && text.equals(((TextView) view.getChildAt(i)).getText().toString())) {
                return (TextView) view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void setLicenseIsRefusedByTheLicenceCheck() throws Exception {
        // Only a file name is given, so the ID comes from the feature settings. The licence check
        // refuses it with code -1, names that ID and turns canWork off.
        module.jsmethod_setLicense(call("{\"LicenseFileName_Android\":\"idl-license.face-android\"}"));
        assertEquals(-1, err().getInt("code"));
        assertTrue(err().getString("msg"), err().getString("msg").contains("feature-id"));
        assertFalse(BaiduFaceLoginModule.canWork);

        // An ID with no file name in either the call or the settings answers the null-parameter
        // error and status false.
        module.jsmethod_setLicense(call("{\"LicenseID_Android\":\"call-id\"}"));
        assertEquals("LicenseID_Android or LicenseFileName_Android is null", err().getString("msg"));
        assertFalse(ret().getBoolean("status"));
    }

    @Test
    public void gatedCallsAnswerThatAuthorisationFailed() throws Exception {
        // With canWork off, setActions answers an authorisation error and openFaceDetectView
        // answers an OnError event, without creating a view.
        BaiduFaceLoginModule.canWork = false;
        module.jsmethod_setActions(call("{}"));
        assertEquals("授权失败，请检测ID 和 授权文件是否可用", err().getString("msg"));
        module.jsmethod_openFaceDetectView(call("{}"));
        assertEquals("OnError", ret().getString("evenType"));
        assertNull(FaceDetectService.obtain().getLoginDetectedView());
    }

    @Test
    public void initCollectPassesConditionTimeoutInMilliseconds() throws Exception {
        // conditionTimeout is given in seconds, so 2.5 becomes 2500 ms.
        module.jsmethod_initCollect(call("{\"conditionTimeout\":2.5}"));
        assertTrue(ret().getBoolean("status"));
        module.jsmethod_setActions(call("{\"actions\":[\"Eye\",\"Mouth\",\"HeadUp\"]}"));
        openView("{}");
        assertEquals("OnTip:Eye", frame(new byte[]{1}));
        // The timeout counts from the start, not per action: 2400 ms in is still inside 2500, but
        // 200 ms more reaches 2600 and the next frame times out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2400));
        assertEquals("OnTip:Mouth", frame(new byte[]{1}));
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals("OnTimeout", frame(new byte[]{1}).split(":")[0]);
    }

    @Test
    public void uninitCollectReleasesTheSdk() throws Exception {
        module.jsmethod_setActions(call("{\"actions\":[\"Mouth\"]}"));
        module.jsmethod_uninitCollect(call("{}"));
        assertTrue(ret().getBoolean("status"));
        // uninitCollect emptied the action list that setActions had filled.
        assertTrue(FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList().isEmpty());
    }

    @Test
    public void setActionsPicksFaceActionSumFromTheDefaultPool() throws Exception {
        // With no actions list, faceActionSum 2 draws two actions from the pool below, so two tips
        // come before success on the third frame.
        module.jsmethod_setActions(call("{\"faceActionSum\":2}"));
        assertTrue(ret().getBoolean("status"));
        openView("{}");
        List<String> pool = Arrays.asList("OnTip:Eye", "OnTip:Mouth", "OnTip:HeadUp", "OnTip:HeadLeft", "OnTip:HeadRight");
        assertTrue(pool.contains(frame(new byte[]{1})));
        assertTrue(pool.contains(frame(new byte[]{1})));
        assertEquals("OnSuccess", frame(new byte[]{1}).split(":")[0]);
    }

    @Test
    public void setQualityLevelReadsTheLevelAndTakesOthersAsNormal() throws Exception {
        // Levels 2 and 1 give pitch 15 and 30 from the quality file. Level 7, outside the named
        // levels, still answers true and gets pitch 20, read as the normal level.
        module.jsmethod_setQualityLevel(call("{\"qualityLevel\":2}"));
        assertTrue(ret().getBoolean("status"));
        assertEquals(15, QualityConfigManager.getInstance().getConfig().getPitch());
        module.jsmethod_setQualityLevel(call("{\"qualityLevel\":1}"));
        assertEquals(30, QualityConfigManager.getInstance().getConfig().getPitch());
        module.jsmethod_setQualityLevel(call("{\"qualityLevel\":7}"));
        assertTrue(ret().getBoolean("status"));
        assertEquals(20, QualityConfigManager.getInstance().getConfig().getPitch());
    }

    @Test
    public void viewCallsWithoutAnOpenViewAnswerAnError() throws Exception {
        // Without an open view, each of the five calls answers the same error, one answer per
        // call.
        module.jsmethod_closeFaceDetectView(call("{}"));
        module.jsmethod_continueFaceDetect(call("{}"));
        module.jsmethod_switchSound(call("{}"));
        module.jsmethod_showTopText(call("{}"));
        module.jsmethod_showButtomText(call("{}"));
        assertEquals(5, answers.size());
        for (JSONObject[] answer : answers) {
            assertEquals("未进行人脸识别接口!", answer[1].getString("msg"));
        }
    }

    @Test
    public void detectionRunsThroughTheConfiguredActions() throws Exception {
        // Blink produces no tip below: only HeadLeft and Eye are prompted, and then the third
        // frame succeeds.
        module.jsmethod_setActions(call("{\"actions\":[\"HeadLeft\",\"Blink\",\"Eye\"]}"));
        // The rect gives only x and w, so the width is 300 dp and the left margin 10 dp, both in
        // pixels, while the height fills the window.
        ViewGroup view = (ViewGroup) openView("{\"rect\":{\"x\":10,\"w\":300}}");
        assertEquals("Open", ret().getString("evenType"));
        assertEquals(page.getWindow(), view.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Math.round(10 * density), params.leftMargin);
        assertEquals(Collections.singletonList(KEEP_ON), page.getScripts());
        assertTrue(shadowOf(camera()).isPreviewing());

        byte[] last = {7, 8, 9};
        assertEquals("OnTip:HeadLeft", frame(new byte[]{1}));
        assertEquals("OnTip:Eye", frame(new byte[]{2}));
        assertEquals("OnSuccess", frame(last).split(":")[0]);
        // bestImage0 holds the Base64, without line breaks, of the frame that completed detection.
        assertEquals(Base64.encodeToString(last, Base64.NO_WRAP), ret().getJSONObject("images").getString("bestImage0"));
        // After success, further frames raise nothing until continueFaceDetect resets the
        // strategy, which restarts from HeadLeft.
        assertNull(frame(new byte[]{3}));

        module.jsmethod_continueFaceDetect(call("{}"));
        assertTrue(ret().getBoolean("status"));
        assertEquals("OnTip:HeadLeft", frame(new byte[]{4}));

        module.jsmethod_switchSound(call("{}"));
        assertTrue(ret().getBoolean("status"));
        module.jsmethod_showTopText(call("{\"content\":\"请正对屏幕\"}"));
        assertTrue(textShowing(view, "请正对屏幕") != null);
        module.jsmethod_showButtomText(call("{\"content\":\"底部\"}"));
        assertTrue(textShowing(view, "底部") != null);

        // The camera is fetched before close, because onStop clears the field.
        Camera camera = camera();
        module.jsmethod_closeFaceDetectView(call("{}"));
        assertTrue(ret().getBoolean("status"));
        assertNull(view.getParent());
        assertTrue(shadowOf(camera).isReleased());
        // Closing detaches the view, releases the camera and runs the keep-off script.
        assertEquals(Arrays.asList(KEEP_ON, KEEP_OFF), page.getScripts());
    }

    @Test
    public void closeControlAndPageEndCloseTheView() {
        ViewGroup view = (ViewGroup) openView("{}");
        Button close = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof Button) {
                close = (Button) view.getChildAt(i);
            }
        }
        // The default UI's close button detaches the view and clears the service's page, just as
        // the close call does.
        close.performClick();
        assertNull(view.getParent());
        assertNull(FaceDetectService.obtain().getLoginDetectedView());

        view = (ViewGroup) openView("{\"defaultUI\":false}");
        // With defaultUI false there is no button, so destroying the page is what closes the view;
        // each open and close adds one keep-on and one keep-off script.
        page.destroy();
        assertNull(view.getParent());
        assertNull(FaceDetectService.obtain().getLoginDetectedView());
        assertEquals(Arrays.asList(KEEP_ON, KEEP_OFF, KEEP_ON, KEEP_OFF), page.getScripts());
    }
}
