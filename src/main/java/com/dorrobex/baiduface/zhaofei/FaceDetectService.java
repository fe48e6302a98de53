/*
 * Runs one face-liveness session through a shared singleton. initFaceLoginView builds the page,
 * opens the front camera and gets a liveness module from FaceSDKManager. Once the preview surface
 * exists, the camera starts previewing, every frame goes to that module, and the module's
 * completion callback becomes an event for the listener context. The text, sound and continue
 * methods use fields set in initFaceLoginView, so they work only between that call and onStop,
 * which releases the camera and clears everything.
 */
package com.dorrobex.baiduface.zhaofei;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 人脸检测服务：检测页面（前置相机预览、顶部和底部文字，默认 UI 时还有提示和关闭按钮），
 * 预览帧交给活体检测，检测事件通过 setFaceDetectListener 的 context 回调给页面
 */
public class FaceDetectService implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ILivenessStrategyCallback {

    /**
     * Shared by every caller of obtain, so only one page, camera and listener exist at a time.
     */
    private static FaceDetectService instance;

    private View loginDetectedView;
    private TextView topText;
    private TextView buttomText;
    private TextView tipsText;
    private Camera camera;
    private ILivenessStrategy livenessStrategy;
    private UZModuleContext faceDetectListener;
    private boolean sound;

    public static synchronized FaceDetectService obtain() {
        if (instance == null) {
            instance = new FaceDetectService();
        }
        return instance;
    }

    public View initFaceLoginView(Activity activity, int soundType, boolean defaultUI,
                                  View.OnClickListener onClose) {
        RelativeLayout root = new RelativeLayout(activity);
        SurfaceView preview = new SurfaceView(activity);
        // The service itself receives the surface callbacks; preview cannot start until
        // surfaceCreated hands it a holder.
        preview.getHolder().addCallback(this);
        root.addView(preview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The preview was added first, so it stays at child index 0 and the texts and close button
        // draw over it.
        topText = addText(root, RelativeLayout.ALIGN_PARENT_TOP);
        buttomText = addText(root, RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Without the default UI, tipsText is not created, so it stays null after onStop and
        // onLivenessCompletion skips it.
        if (defaultUI) {
            tipsText = addText(root, RelativeLayout.CENTER_IN_PARENT);
            Button close = new Button(activity);
            close.setText("关闭");
            close.setOnClickListener(onClose);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(close, params);
        }

        // The sound flag starts from the SDK's face config and is then kept here so that
        // switchSound can toggle it.
        sound = FaceSDKManager.getInstance().getFaceConfig().isSound();
        livenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule(this);
        livenessStrategy.setLivenessStrategySoundEnable(sound);
        // The camera is opened here but previews only once surfaceCreated runs; registering the
        // preview callback now means frames reach onPreviewFrame as soon as preview starts.
        camera = Camera.open(frontCameraId());
        camera.setPreviewCallback(this);
        loginDetectedView = root;
        return root;
    }

    private static TextView addText(RelativeLayout root, int rule) {
        TextView text = new TextView(root.getContext());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x80000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(text, params);
        return text;
    }

    /**
     * Returns the first camera id that faces front, or 0 when none does, so a device without a
     * front camera opens camera 0.
     */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }

    public void setFaceDetectListener(UZModuleContext moduleContext) {
        faceDetectListener = moduleContext;
    }

    public View getLoginDetectedView() {
        return loginDetectedView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failure to attach or start the preview becomes an OnError event carrying the
            // exception message.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            sendEvent("OnError", e.getMessage(), null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each preview frame is passed on unchanged; livenessStrategy is null after onStop, which
        // is why onStop removes this callback first.
        livenessStrategy.livenessStrategy(data);
    }

    @Override
    public void onLivenessCompletion(String status, String message, HashMap<String, String> base64ImageMap) {
        if (tipsText != null) {
            tipsText.setText(message);
        }
        // A non-null image map marks success and becomes the images object; otherwise a "Timeout"
        // status maps to OnTimeout, and every other status maps to OnTip with the message.
        if (base64ImageMap != null) {
            sendEvent("OnSuccess", message, new JSONObject(base64ImageMap));
        } else {
            sendEvent("Timeout".equals(status) ? "OnTimeout" : "OnTip", message, null);
        }
    }

    private void sendEvent(String evenType, String msg, JSONObject images) {
        // Events raised while no listener is set, such as before setFaceDetectListener or after
        // onStop, are dropped.
        if (faceDetectListener == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("evenType", evenType);
            ret.put("msg", msg);
            // putOpt leaves out the images key when images is null, so only OnSuccess carries it.
            ret.putOpt("images", images);
        } catch (Exception e) {
        }
        faceDetectListener.success(ret, false);
    }

    /**
     * 继续下一次活体检测
     */
    public void setContinueFaceDetect() {
        livenessStrategy.reset();
    }

    /**
     * 开启/关闭声音提示
     */
    public void switchSound() {
        sound = !sound;
        livenessStrategy.setLivenessStrategySoundEnable(sound);
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    public void setButtomText(String text) {
        buttomText.setText(text);
    }

    /**
     * 停止预览、释放相机，丢弃页面和监听
     */
    public void onStop() {
        if (camera != null) {
            // The callback is removed first so that no further frame reaches onPreviewFrame once
            // livenessStrategy is cleared below.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Once this is null, getLoginDetectedView tells callers that no detection page is open.
        loginDetectedView = null;
        faceDetectListener = null;
        livenessStrategy = null;
        topText = null;
        buttomText = null;
        tipsText = null;
    }
}
