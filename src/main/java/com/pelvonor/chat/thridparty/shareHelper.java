/*
 * Builds and sends web-link shares to QQ, Qzone, WeChat chats or WeChat Moments from a ShareInfo.
 * Each entry point first records the chosen target in the static type field and then builds the
 * platform's request. QQ shares go through the given QQLoginHelper, while WeChat shares create an
 * API object on each call and send it directly. Both read link, title and intro from
 * getShare_info(). Only the QQ share sends the image URL; WeChat uses the launcher icon as its
 * thumbnail.
 */
package com.pelvonor.chat.thridparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvonor.chat.R;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class shareHelper {
    /**
     * Last chosen target, shared by all callers; it keeps its old value when zoneType or scene is
     * neither 0 nor 1.
     */
    public static String type="";

    public static void shareToQQ(QQLoginHelper mQQLogin, long shareID,int zoneType, String platform,ShareInfo shareInfo) {

        if (zoneType == 0) {
            type = "qq";
        } else if (zoneType == 1) {
            type = "qqzone";
        }

        Bundle qzoneParams = new Bundle();
        qzoneParams.putString("targetUrl", shareInfo.getShare_info().getLink()); //点击分享链接跳转
        qzoneParams.putString("title", shareInfo.getShare_info().getTitle() );//标题
        qzoneParams.putString("imageUrl", shareInfo.getShare_info().getImage());
        qzoneParams.putString("summary", shareInfo.getShare_info().getIntro());
        qzoneParams.putString("appName", platform);
        // zoneType is passed unchanged as the cflag value, alongside the type label set above.
        qzoneParams.putInt("cflag", zoneType);

        mQQLogin.doShare(qzoneParams);

    }


    public static void shareToWechat(Context mCtx,long shareID, int scene, ShareInfo shareInfo) {

        if (scene == 0) {
            type = "wx";

        } else if (scene == 1) {
            type = "moment";
        }

        IWXAPI mWxApi = WXAPIFactory.createWXAPI(mCtx, Constants._APP_ID_WECHAT_, true);

        // Returns with a toast when WeChat is missing or reports an API level of zero; nothing is
        // sent in either case.
        if (!mWxApi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mCtx, "请先安装微信应用", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mWxApi.getWXAppSupportAPI() == 0) {
            ToastUtils.getInstance().showToast(mCtx, "请先更新微信应用", Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getShare_info().getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getShare_info().getTitle();

        msg.description =shareInfo.getShare_info().getIntro();
        // The launcher icon, not the share image, is encoded as the thumbnail bytes.
        Bitmap thumb = BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher);
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Scene 0 goes to a chat, and any other value, not just 1, goes to Moments, unlike the
        // type label set above.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWxApi.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // Appends the millisecond clock to the label, for example webpage followed by that number,
        // to form the transaction id; a null label yields the clock value alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
