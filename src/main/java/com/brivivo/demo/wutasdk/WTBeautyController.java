/*
 * Bridges a beauty settings dialog to the SDK singleton and a sticker helper. set() seeds default
 * face values into both this controller and the dialog, then pushes locally stored values to the
 * SDK so they override the defaults. The callback methods forward each later slider, style,
 * sticker and filter change as it happens: sticker changes go to VideoEffectHelper, everything
 * else to WTSDK.sdk.
 */
package com.brivivo.demo.wutasdk;

import android.app.Activity;

import com.brivivo.wutasdk.FaceType;
import com.brivivo.wutasdk.WTSDK;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;

import java.util.HashMap;
import java.util.Map;

public class WTBeautyController implements BeautyDialogFragment.BeautyCallback {
    private WTSDK mWTSDK = WTSDK.sdk;

    private VideoEffectHelper videoEffectHelper = null;

    /**
     * Defaults read from the SDK in set() and handed to the dialog as its face values.
     */
    private final Map<FaceType, Integer> mFaceValues = new HashMap<>();

    /**
     * 构造器，用来初始化贴纸
     */
    public WTBeautyController(Activity activity){
        videoEffectHelper = new VideoEffectHelper(activity);
    }

    public void set(BeautyDialogFragment mBeautyDialogFragment) {
        //获取美颜相关参数的默认值
        mWTSDK.getFaceArgDefaultValues(mFaceValues);

        if (mBeautyDialogFragment != null) {
            //把SDK中获取的默认值,设置给美颜页面
            mWTSDK.getFaceArgDefaultValues(mBeautyDialogFragment.getFaceValues());
            //设置美颜的默认值
            mBeautyDialogFragment.setFaceValues(mFaceValues);

            //把本地已暂存的美颜设置,同步到SDK
            Map<FaceType, Integer> faceArgs = mBeautyDialogFragment.getFaceValuesFromLocal();
            // Applied after the defaults, so a value saved for a face type replaces its default in
            // the SDK; a null map leaves the defaults in place.
            if (faceArgs != null) {
                for (Map.Entry<FaceType, Integer> faceArg : faceArgs.entrySet()) {
                    mWTSDK.setFaceArg(faceArg.getKey(), faceArg.getValue());
                }
            }
        }
    }

    @Override
    public void onBeautyChanged(int progress, FaceType faceType) {
        mWTSDK.setFaceArg(faceType, progress);
    }

    @Override
    public void onStyleChanged(Map<FaceType, Integer> faceValue) {
        for (Map.Entry<FaceType, Integer> faceArg : faceValue.entrySet()) {
            mWTSDK.setFaceArg(faceArg.getKey(), faceArg.getValue());
        }
    }

    @Override
    public void onStickerChanged(String sticker) {
        if (videoEffectHelper != null) {
            videoEffectHelper.setSticker(sticker);
        }
    }

    @Override
    public void onStickerChanged(int id, String sticker) {
        if (videoEffectHelper != null) {
            videoEffectHelper.setSticker(id, sticker);
        }
    }

    @Override
    public void onFilterChanged(int alpha, int filterId) {
        // Filter id 0 means no filter: the image style is turned off and no path or alpha is set.
        if (filterId == 0) {
            mWTSDK.setImageStyleEnable(false);
            return;
        }
        // Ids below 10 get a leading zero, so id 3 gives lut_03.png and id 12 gives lut_12.png.
        String filterPath = "assets://filter_res/imagestyle/lut_" + (filterId < 10 ? ("0" + filterId) : filterId) + ".png";
        mWTSDK.setImageStyle(filterPath);
        mWTSDK.setImageStyleEnable(true);
        mWTSDK.setImageStyleAlpha(alpha);
    }
}
