/*
 * Exposes face-liveness detection to a hybrid web page: each script call arrives as a jsmethod_
 * method with a UZModuleContext that carries the parameters and takes a JSON reply. setLicense
 * initializes the face SDK and sets the static canWork flag. initCollect, uninitCollect,
 * setActions, setQualityLevel and openFaceDetectView refuse to run until that flag is true. The
 * configuration methods read the SDK's shared FaceConfig, change some fields and write it back, so
 * the effects of separate calls add up. openFaceDetectView builds a view through
 * FaceDetectService, inserts it and keeps the screen on; its close button, closeFaceDetectView and
 * onClean undo those steps, and the other view methods fail when FaceDetectService reports no
 * view.
 */
package com.dorrobex.baiduface.zhaofei;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrobex.baiduface.manager.QualityConfigManager;
import com.dorrobex.baiduface.model.QualityConfig;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度人脸识别活体检测模块：授权、采集参数配置、活体动作配置及人脸检测页面的打开与关闭。
 */
public class BaiduFaceLoginModule extends UZModule {

    /**
     * The view inserted by openFaceDetectView, kept so that every close path can remove the same
     * view. It is set back to null after removal, and onClean uses that null to tell that nothing
     * is showing.
     */
    private View rootView;

    /**
     * Static, so every module instance shares it. Only the two setLicense callbacks write it: it
     * stays false until an initialization succeeds, and a failed initialization sets it back to
     * false.
     */
    public static boolean canWork = false;

    public BaiduFaceLoginModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 获得license，初始化人脸SDK授权
     */
    public void jsmethod_setLicense(final UZModuleContext moduleContext) {

        // A value passed in the call wins. Each of the two values falls back on its own to the
        // app's "baiduFaceLive" feature setting, so one can come from the call and the other from
        // the feature setting.
        String licenseId = moduleContext.optString("LicenseID_Android");
        if (TextUtils.isEmpty(licenseId)) {
            licenseId = getFeatureValue("baiduFaceLive", "LicenseID_Android");
        }
        String licenseFileName = moduleContext.optString("LicenseFileName_Android", "");
        if (TextUtils.isEmpty(licenseFileName)) {
            licenseFileName = getFeatureValue("baiduFaceLive", "LicenseFileName_Android");
        }

        // Checked after the fallbacks, so this error means that neither the call nor the feature
        // setting supplied that value.
        if (TextUtils.isEmpty(licenseId) || TextUtils.isEmpty(licenseFileName)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "LicenseID_Android or LicenseFileName_Android is null");
            moduleContext.error(ret, err, true);
            return;
        }

        // The reply is sent from the callback rather than here, which is why moduleContext is
        // final: it has to be captured and answered later.
        FaceSDKManager.getInstance().initialize(context(), licenseId, licenseFileName, new IInitCallback() {
            @Override
            public void initSuccess() {
                // The flag is set before the reply, so script that runs on this success already
                // passes the canWork guards.
                canWork = true;
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                canWork = false;
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "code", errCode);
                setJSONObject(err, "msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        });

    }

    /**
     * 初始化人脸信息采集配置参数
     */
    public void jsmethod_initCollect(UZModuleContext moduleContext) {

        // Same guard as the other configuration methods: nothing is read or changed unless
        // setLicense has succeeded.
        if (!canWork) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.error(ret, err, true);
            return;
        }

        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // The second argument of each opt call is the value used when the key is missing; for
        // example, an empty call gives a 480x640 crop and 3 cached images.
        int minFaceSize = moduleContext.optInt("minFaceSize", 200);
        int cropFaceWidth = moduleContext.optInt("cropFaceWidth", 480);
        int cropFaceHeight = moduleContext.optInt("cropFaceHeight", 640);
        Double occlusion = moduleContext.optDouble("occlusion", 0.5);
        Double notFace = moduleContext.optDouble("notFace", 0.6);

        Double cropEnlargeRatio = moduleContext.optDouble("cropEnlargeRatio", 2.5);
        int maxCropImageNum = moduleContext.optInt("maxCropImageNum", 3);
        Double conditionTimeout = moduleContext.optDouble("conditionTimeout", 15);

        Double imageWithScale = moduleContext.optDouble("imageWithScale", 0.8);
        int secType = moduleContext.optInt("secType", 0);
        Double minRect = moduleContext.optDouble("minRect", 0.4);
        moduleContext.optInt("qualityLevel", 1);

        config.setMinFaceSize(minFaceSize);
        config.setNotFaceValue(notFace.floatValue());
        // The eye-closed value and the face-closed ratio are fixed here and cannot be set from the
        // call.
        config.setEyeClosedValue(0.7f);
        config.setCacheImageNum(maxCropImageNum);
        config.setScale(imageWithScale.floatValue());
        config.setCropHeight(cropFaceHeight);
        config.setCropWidth(cropFaceWidth);
        config.setOcclusionValue(occlusion.floatValue());
        config.setEnlargeRatio(cropEnlargeRatio.floatValue());
        // conditionTimeout is taken in seconds and passed on in milliseconds, so 15 becomes 15000
        // and 2.5 becomes 2500.
        config.setTimeDetectModule((long) (conditionTimeout * 1000));
        // minRect feeds the face-far ratio, with a default of 0.4.
        config.setFaceFarRatio(minRect.floatValue());
        config.setFaceClosedRatio(1);
        config.setSecType(secType);

        // The changed config is written back to the SDK; the changes are stored there, not in this
        // module.
        FaceSDKManager.getInstance().setFaceConfig(config);

        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);

    }

    /**
     * 释放人脸SDK
     */
    public void jsmethod_uninitCollect(UZModuleContext moduleContext) {
        if (!canWork) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.error(ret, err, true);
            return;
        }
        // Releases the SDK. canWork is left unchanged here.
        FaceSDKManager.getInstance().release();

        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);

    }

    /**
     * 设置活体检测动作
     */

    public void jsmethod_setActions(UZModuleContext moduleContext) {
        if (!canWork) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.error(ret, err, true);
            return;
        }
        // faceActionSum is used only in the else branch below, when actions is missing or empty; a
        // non-empty actions list sets the count from its own length.
        int faceActionSum = moduleContext.optInt("faceActionSum", 3);
        boolean livenessOrder = moduleContext.optBoolean("livenessOrder", false);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        JSONArray actionArr = moduleContext.optJSONArray("actions");
        if (actionArr != null && actionArr.length() > 0) {
            List<LivenessTypeEnum> livenessList = new ArrayList<>();
            // Names are matched exactly, including case. Empty and unknown names are skipped, and
            // repeated names are kept. For example, ["Eye","Blink","Mouth"] gives [Eye, Mouth] and
            // a random count of 2. If no name is known, the list is empty and the count is 0.
            for (int i = 0; i < actionArr.length(); i++) {
                String actionName = actionArr.optString(i);
                if (!TextUtils.isEmpty(actionName)) {
                    if ("Eye".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.Eye);
                    } else if ("Mouth".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.Mouth);
                    } else if ("HeadUp".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.HeadUp);
                    } else if ("HeadDown".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.HeadDown);
                    } else if ("HeadLeft".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.HeadLeft);
                    } else if ("HeadRight".equals(actionName)) {
                        livenessList.add(LivenessTypeEnum.HeadRight);
                    }
                }
            }

            config.setLivenessTypeList(livenessList);
            // livenessOrder is passed straight to setLivenessRandom, and it is false when the call
            // leaves it out.
            config.setLivenessRandom(livenessOrder);// 默认按照默认顺序
            config.setLivenessRandomCount(livenessList.size());
        } else {
            // Default pool of five actions. HeadDown can be chosen only by listing it in actions.
            List<LivenessTypeEnum> livenessList = new ArrayList<>();
            livenessList.add(LivenessTypeEnum.Eye);
            livenessList.add(LivenessTypeEnum.Mouth);
            livenessList.add(LivenessTypeEnum.HeadUp);
            livenessList.add(LivenessTypeEnum.HeadLeft);
            livenessList.add(LivenessTypeEnum.HeadRight);
            // 从默认动作中取 faceActionSum 个作为生效的动作
            config.setLivenessTypeList(FaceConfig.getRandomList(livenessList, faceActionSum));
            config.setLivenessRandom(livenessOrder);// 默认按照默认顺序
            // The count matches the number of actions drawn from the pool, 3 by default.
            config.setLivenessRandomCount(faceActionSum);
        }

        FaceSDKManager.getInstance().setFaceConfig(config);

        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);

    }

    /**
     * 设置质量等级
     */
    public void jsmethod_setQualityLevel(UZModuleContext moduleContext) {
        // Guard: the quality thresholds are not touched unless setLicense has succeeded.
        if (!canWork) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.error(ret, err, true);
            return;
        }


        // 0:一般质量，1: 低质量，2：严格质量
        int qualityLevel = moduleContext.optInt("qualityLevel", 1);
        // 0：一般质量(SDK默认质量控制参数)；1：低质量（宽松的质量控制参数）；2：严格质量（网纹屏，头偏光正控制参数）
        switch (qualityLevel) {
            case 0:
                // 0：一般质量
                qualityLevel = 0;
                break;
            case 1:
                // 1：低质量
                qualityLevel = 1;
                break;
            case 2:
                // 2：严格质量
                qualityLevel = 2;
                break;
            default:
                // 其他值按一般质量处理
                qualityLevel = 0;
                break;
        }
        QualityConfigManager qualityConfigManager = QualityConfigManager.getInstance();
        // Loads the thresholds for the chosen level using the application context. getConfig then
        // returns what was loaded, and null leads to the error branch.
        qualityConfigManager.readQualityFile(context().getApplicationContext(), qualityLevel);
        QualityConfig qualityConfig = qualityConfigManager.getConfig();

        if (qualityConfig != null) {


            // Copies thirteen thresholds: blur, light range, seven occlusion values and three head
            // angles. Other fields of the shared config are left as earlier calls set them.
            FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();



            // 模糊
            config.setBlurnessValue(qualityConfig.getBlur());

            // 最小光照
            config.setBrightnessValue(qualityConfig.getMinIllum());

            // 最大光照
            config.setBrightnessMaxValue(qualityConfig.getMaxIllum());

            // 左眼遮挡
            config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());

            // 右眼遮挡
            config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());

            // 鼻子遮挡
            config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());

            // 嘴巴遮挡
            config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());

            // 左脸颊遮挡
            config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());

            // 右脸颊遮挡
            config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());

            // 下巴遮挡
            config.setOcclusionChinValue(qualityConfig.getChinOcclusion());


            // 俯仰角
            config.setHeadPitchValue(qualityConfig.getPitch());

            // 左右角
            config.setHeadYawValue(qualityConfig.getYaw());

            // 翻滚角
            config.setHeadRollValue(qualityConfig.getRoll());

            // Written back so that these thresholds apply to detection that starts after this
            // call.
            FaceSDKManager.getInstance().setFaceConfig(config);
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);

        } else {
            // The error reply used when the manager yields no config for the level.
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "质量等级不存在");
            moduleContext.error(ret, err, true);
        }

    }

    /**
     * 打开人脸识别页面；设置 fixedOn 时插入到指定的 frame 中
     */

    public void jsmethod_openFaceDetectView(UZModuleContext moduleContext) {
        // Unlike the other guards, this one replies through success with an evenType field, the
        // same shape as the Open reply below, and passes false as the last argument, as that reply
        // does.
        if (!canWork) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "evenType", "OnError");
            setJSONObject(ret, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.success(ret, false);
            return;
        }

        boolean defaultUI = moduleContext.optBoolean("defaultUI", true);
        int soundType = moduleContext.optInt("soundType", 0);
        boolean isSound = moduleContext.optBoolean("isSound", true);

        // The sound flag is saved into the shared config before the view is built.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setSound(isSound);
        FaceSDKManager.getInstance().setFaceConfig(config);

        // Layout parameters come from RectUtils, which reads them from this call's context.
        RelativeLayout.LayoutParams param = RectUtils.getRlpByContext(moduleContext);
        String fixedOn = moduleContext.optString("fixedOn");
        boolean fixed = moduleContext.optBoolean("fixed", true);

        // The close button runs the same teardown as closeFaceDetectView and onClean: it releases
        // keep-screen-on, removes rootView, stops the service and then clears rootView.
        rootView = FaceDetectService.obtain().initFaceLoginView(activity(), soundType,
                defaultUI, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
                        removeViewFromCurWindow(rootView);
                        FaceDetectService.obtain().onStop();
                        rootView = null;
                    }
                });
        // This call's context is given to FaceDetectService as its detection listener.
        FaceDetectService.obtain().setFaceDetectListener(moduleContext);

        // With no fixedOn, the view goes into the current window; otherwise it goes into the named
        // frame, and fixed (default true) is passed along.
        if (TextUtils.isEmpty(fixedOn)) {
            insertViewToCurWindow(rootView, param);
        } else {
            insertViewToCurWindow(rootView, param, fixedOn, fixed);
        }
        // Keeps the screen on while the view is open. Each teardown path sends keepOn false to
        // undo this.
        execScript(null, null, "api.setKeepScreenOn({ keepOn: true });");

        // The Open reply is sent with false as the last argument, the same as the OnError reply
        // above.
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "evenType", "Open");
        moduleContext.success(ret, false);
    }

    public void jsmethod_closeFaceDetectView(UZModuleContext moduleContext) {
        // The check uses FaceDetectService's view rather than this module's rootView; the removal
        // below still uses rootView.
        View view = FaceDetectService.obtain().getLoginDetectedView();

        if (view == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        // Teardown order: release keep-screen-on, remove the view, stop the service, then clear
        // the field.
        execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
        removeViewFromCurWindow(rootView);
        FaceDetectService.obtain().onStop();
        rootView = null;
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    @Override
    protected void onClean() {
        // Cleanup acts only when a view is still showing; rootView is null after any of the other
        // close paths.
        super.onClean();
        if (rootView != null) {
            execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
            removeViewFromCurWindow(rootView);
            FaceDetectService.obtain().onStop();
            rootView=null;
        }
    }

    /**
     * 继续下一次活体检测
     */
    public void jsmethod_continueFaceDetect(UZModuleContext moduleContext) {

        // Fails with code -1 when FaceDetectService has no detection view, the same guard that
        // switchSound and the text methods use.
        View view = FaceDetectService.obtain().getLoginDetectedView();

        if (view == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        // Starts the next detection round on the open view.
        FaceDetectService.obtain().setContinueFaceDetect();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 开启/关闭声音
     */
    public void jsmethod_switchSound(UZModuleContext moduleContext) {
        View view = FaceDetectService.obtain().getLoginDetectedView();

        if (view == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        // Toggles sound on the running view. The sound flag in the shared FaceConfig is not
        // changed here.
        FaceDetectService.obtain().switchSound();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }


    /**
     * 显示顶部文字：content
     */
    public void jsmethod_showTopText(UZModuleContext moduleContext) {
        View view = FaceDetectService.obtain().getLoginDetectedView();

        if (view == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }

        // A missing or empty content becomes "", so setTopText is never passed null.
        String content = moduleContext.optString("content");
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        FaceDetectService.obtain().setTopText(content);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 显示底部文字：content
     */
    public void jsmethod_showButtomText(UZModuleContext moduleContext) {
        View view = FaceDetectService.obtain().getLoginDetectedView();

        if (view == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }

        // Same handling of content as showTopText, applied to the bottom text.
        String content = moduleContext.optString("content");
        if (TextUtils.isEmpty(content)) {
            content = "";
        }


        FaceDetectService.obtain().setButtomText(content);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }


    /**
     * Writes into a reply object. Empty keys are skipped, and an exception from put is ignored, so
     * that key is simply missing from the reply (for example, a NaN double, which JSONObject
     * rejects).
     */
    public void setJSONObject(JSONObject obj, String key, Object value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                obj.put(key, value);
            }
        } catch (Exception e) {
        }
    }

}
