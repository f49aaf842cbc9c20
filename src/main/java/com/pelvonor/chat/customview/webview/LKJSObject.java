/*
 * Exposes a set of app actions to page scripts in a WebView and carries them out natively. Most
 * calls arrive from the page's script, and work that must touch the UI is posted to `handler`.
 * `createAction` reads a JSON command and chooses a branch by its action key: open a screen, open
 * a page in `MyWebView`, check for updates, or share. Sharing runs in three steps. `setShareInfo`
 * stores the link, title, intro and image fields. The handler then shows the share dialog. A
 * button tap calls `sendInviteLink`, which builds a `ShareInfo` from those fields.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.modules.protect.ProtectOpenView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * web界面 Javascript 交互接口类
 */
public class LKJSObject implements View.OnClickListener {

    protected Context mContxt;
    /**
     * Holds the runtime simple class name, which `getJSClass` shows as a toast.
     */
    protected String TAG = this.getClass().getSimpleName();

    protected String link;
    protected String title;
    protected String intro;
    protected String image;
    protected QQLoginHelper qqLoginHelper;

    /**
     * Built lazily by `showSharePopWindow` and reset to null after each share, so the next share
     * builds a new dialog.
     */
    private Dialog mShare_window;

    /**
     * A no-argument `Handler` binds to the looper of the thread that constructs this object, so
     * this object should be built on the UI thread for posted work to run there.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Message code that makes the handler show the share dialog; code 0 closes `MyWebView`.
     */
    public static final int MESSAGE_WHAT_INVITE = 101;

    public LKJSObject(Context mContxt) {
        this.mContxt = mContxt;
    }

    @JavascriptInterface
    public void getJSClass() {
        ToastUtils.getInstance().showToast(mContxt, TAG);
    }

    @JavascriptInterface
    public void createTip(String msg, int length) {
        // Any positive `length` gives a long toast and zero or less a short one: 3 gives
        // `LENGTH_LONG`, 0 gives `LENGTH_SHORT`.
        ToastUtils.getInstance().showToast(mContxt, msg, length > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void createAction(String msg) {
        try {
            // Expects an object with an `action` string, an optional `title` and an optional
            // `params` object; parse errors and a missing action end in the catch below with no
            // effect.
            JSONObject jsonObject = JSON.parseObject(msg);

            String action = jsonObject.getString("action");
            String title = jsonObject.getString("title");
            JSONObject params = jsonObject.getJSONObject("params");

            // Keys are matched without regard to case, and the first match in this chain wins; an
            // unknown action does nothing.
            if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_URL.getKey())) {
                if (params != null && params.get("link") != null) {
                    final String link = params.getString("link");
                    // Showing the page is posted to the handler because script-interface calls run
                    // off the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWebView.getInstance().setTitle(title).setUrl(link).show(mContxt);
                        }
                    });
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_PAY.getKey())) {
                mContxt.startActivity(new Intent(mContxt, RechargeActivity.class));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SOFT_UPGRADE.getKey())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PopLoading.getInstance().setText(mContxt.getString(R.string.check_tips)).show(mContxt);
                        // The cast requires the context to be an Activity; any other context
                        // throws and the error is caught below.
                        CheckUpdateVersionHelper.checkUpdateManual((Activity) mContxt);
                    }
                });
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_KF.getKey())) {
                if (params != null && params.get("id") != null) {
                    OtherUtils.openQQ(mContxt, params.getString("id"));
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())) {
                if (params != null && params.get("id") != null) {
                    Intent intent = new Intent(mContxt, HomepageActivity.class);
                    // `getIntValue` converts the id, so a string such as "42" arrives as the int
                    // 42.
                    intent.putExtra("uid", params.getIntValue("id"));
                    intent.putExtra("close", true);
                    mContxt.startActivity(intent);
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
                if (params != null && params.get("id") != null) {
                    // The id is read as a long and turned back into text, so 12345 or "12345" both
                    // become "12345".
                    RoomController.getInstance().startVoiceRoom(mContxt, String.valueOf(params.getLong("id")));
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_EXCHARGE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, ExchargeActivity.class));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_EDIT_PROFILE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, EditInformationActivity.class));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_IDENTIFY_AUTH.getKey())) {
                mContxt.startActivity(new Intent(mContxt, AuthNameActivity.class));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_PHOTO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, PhotoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_VIDEO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, VideoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_DYNAMIC_CREATE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, DynamicAddActivity.class));
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU.getKey())) {
                Intent intent = new Intent();
                intent.setClass(mContxt, ProtectChooseFriendActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU_OPEN.getKey())) {
                if (params != null && params.get("to_uid") != null && params.get("level") != null && params.get("number") != null && params.get("nickname") != null) {
                    // Every value must be a String; `level` and `number` are parsed as ints, so
                    // "2" becomes 2, and a non-numeric or non-string value throws into the catch.
                    new ProtectOpenView().updateProtectForNet(mContxt, (String) params.get("to_uid"), Integer.parseInt((String) params.get("level")), Integer.parseInt((String) params.get("number")), (String) params.get("nickname"));
                }
            } else if (action.equalsIgnoreCase(Clickable.ClickType.OPEN_USER_SHARE.getKey())) {
                // Only stores the share data; the dialog opens later, once the handler processes
                // its message.
                setShareInfo(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOutUrl(String url) {
        // `ACTION_VIEW` lets the system pick an app for the URL rather than loading it in a
        // WebView.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContxt.startActivity(in);
    }

    @JavascriptInterface
    public void close() {
        // Closing goes through the handler so that `MyWebView.hide` runs on the handler's thread.
        handler.sendEmptyMessage(0);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MyWebView.getInstance().hide(mContxt);
                    break;
                case MESSAGE_WHAT_INVITE:
                    showSharePopWindow();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All four share buttons go to one method, which chooses the target by view id.
        switch (v.getId()) {
            case R.id.ll_share_wechat:
            case R.id.ll_share_qq:
            case R.id.ll_share_qqzone:
            case R.id.ll_share_moments:
                sendInviteLink(v.getId());
                break;
        }
    }

    private void setShareInfo(JSONObject params) {
        try {
            // All four keys must be present, or nothing is stored and no dialog appears.
            if (params != null && params.get("link") != null && params.get("title") != null && params.get("intro") != null && params.get("image") != null) {
                // A new helper is made for each share request; `sendInviteLink` reads it through
                // `getQqLoginHelper`.
                qqLoginHelper = new QQLoginHelper((Activity) mContxt);
                link = params.getString("link");
                title = params.getString("title");
                intro = params.getString("intro");
                image = params.getString("image");
                // Fields are set before the message is sent, so the dialog and the later share
                // read the new values.
                handler.sendEmptyMessage(MESSAGE_WHAT_INVITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示分享窗口
    protected void showSharePopWindow() {
        if (mShare_window == null) {
            View root_view = LayoutInflater.from(mContxt).inflate(R.layout.room_share_popwindow_layout, null);
            LinearLayout mLl_wechat = (LinearLayout) root_view.findViewById(R.id.ll_share_wechat);
            LinearLayout mLl_qq = (LinearLayout) root_view.findViewById(R.id.ll_share_qq);
            LinearLayout mLl_qqzone = (LinearLayout) root_view.findViewById(R.id.ll_share_qqzone);
            LinearLayout mLl_moments = (LinearLayout) root_view.findViewById(R.id.ll_share_moments);

            // Tapping the background outside the buttons closes the dialog.
            root_view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShare_window.dismiss();
                }
            });

            mLl_wechat.setOnClickListener(this);
            mLl_qq.setOnClickListener(this);
            mLl_qqzone.setOnClickListener(this);
            mLl_moments.setOnClickListener(this);

            mShare_window = new Dialog(mContxt, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(root_view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // A drawable with a null bitmap leaves the window background transparent.
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(mContxt.getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }
        //防止窗口已经被销毁坐成的崩溃
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.show();
        }
    }

    private void sendInviteLink(int id) {
        // The dialog is only dismissed while the Activity is alive, but the reference is always
        // dropped so a new one is built next time.
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.dismiss();
        }
        mShare_window = null;
        String appName = mContxt.getResources().getString(R.string.app_name);
        // The third argument selects the share mode: 1 for the moments and qqzone targets, 0 for
        // the other two.
        switch (id) {

            case R.id.ll_share_moments:
                shareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 1, getShareInfo(true));
                break;
            case R.id.ll_share_qq:
                shareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 0, appName, getShareInfo(false));
                break;
            case R.id.ll_share_qqzone:
                shareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 1, appName, getShareInfo(false));
                break;
            case R.id.ll_share_wechat:
                shareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 0, getShareInfo(false));
                break;
        }
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    /**
     * Wraps the four stored share fields in a `ShareInfoBean` inside a `ShareInfo`.
     */
    private ShareInfo getShareInfo(boolean isMoment) {
        ShareInfo.ShareInfoBean shareInfo = new ShareInfo.ShareInfoBean();
        shareInfo.setTitle(title);
        shareInfo.setIntro(intro);
        shareInfo.setLink(link);
        shareInfo.setImage(image);

        ShareInfo shareInfo1 = new ShareInfo();
        shareInfo1.setShare_info(shareInfo);
        return shareInfo1;
    }
}
