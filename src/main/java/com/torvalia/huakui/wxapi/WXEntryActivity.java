/*
 * Receives callbacks from the WX open SDK. Each incoming intent is given to api.handleIntent,
 * which calls onReq or onResp on this activity. An auth response is rebroadcast inside this app's
 * package under the com.pelvonor.chat.action.logincode action, carrying the error code and, on
 * success, the auth code. A successful share notifies the static WXShareListener and shows a
 * toast, and the activity finishes after every response.
 */
package com.torvalia.huakui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    private IWXAPI api;
    private TextView mTvCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate<-----------------------------");
        mTvCode = new TextView(this);
        mTvCode.setText("no code");
        // The third argument, true, asks the SDK to check the calling app's signature.
        api = WXAPIFactory.createWXAPI(this, Constants._APP_ID_WECHAT_, true);
        api.handleIntent(getIntent(), this);

        Log.i(TAG, "onCreate----------------------------->");
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        // Finishes after handling even when handleIntent leads only to onReq, which does nothing.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq<------------------------------");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent();
            intent.setAction("com.pelvonor.chat.action.logincode");
            // errCode is always attached, but the code only for ERR_OK. Denied and cancelled
            // logins add nothing more, so receivers must tell them apart by errCode.
            intent.putExtra("errCode", resp.errCode);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    intent.putExtra("code", code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                    break;
            }
            // API 12 is where FLAG_INCLUDE_STOPPED_PACKAGES was added. setFlags replaces any flags
            // already on the intent.
            if (Build.VERSION.SDK_INT>=12) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            // Restricting the package keeps the login code within this app's own receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享成功打印回调
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The listener is static, so it stays set until it is replaced and fires for
                    // any later successful share.
                    if (wxShareListener != null){
                        wxShareListener.shareWXSuccess();
                    }
                    ToastUtils.getInstance().showToast(this, "分享成功!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        finish();
    }


    /**
     * 定义接口变量
     */
    public static WXShareListener wxShareListener;

    /**
     * 定义接口
     */
    public interface WXShareListener {
        public void shareWXSuccess();
    }

    /**
     * Replaces the single shared listener; passing null stops success notifications.
     */
    public static void setWXShareListener(WXShareListener listener) {
        wxShareListener = listener;
    }


    public static BaseResp mResp = null;
    public static boolean hasNewAuth = false;
}
