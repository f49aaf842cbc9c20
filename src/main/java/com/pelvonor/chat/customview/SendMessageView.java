/*
 * Shows a non-cancelable full-screen dialog for typing one message to several users. The message
 * is sent through the group endpoint, and the server's content is then relayed as a custom text
 * message to each recipient the server confirms. show builds the dialog once and rebinds the field
 * and buttons on each call, showDialog displays it, and sendGroup runs when send is tapped with
 * non-empty text. Only users passed to show can receive the relayed message.
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageView {
    private Context context;
    private Dialog mDialog;
    private EditText et_message;
    private TextView textView_send;

    public SendMessageView(Context context) {
        this.context = context;
    }

    /**
     * showDialog needs the dialog this builds, so show must come first; each call attaches one
     * more TextWatcher to the same field.
     */
    public Dialog show(final String uids, final List<User> userList) {
        if (mDialog == null) {
            final ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.send_message_dialog_layout, null);
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(rootView);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();

            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Back and outside taps cannot close it, so cancel and send are the only ways out.
            mDialog.setCancelable(false);
        }
        et_message = (EditText) mDialog.findViewById(R.id.et_message);
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds at least one character;
                // until the first edit, its state comes from the layout.
                if(s.toString()!=null && s.toString().length()>0){
                    textView_send.setEnabled(true);
                }else{
                    textView_send.setEnabled(false);
                }
            }
        });

        mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // textView_send is assigned after the watcher is attached, which works because the watcher
        // only runs on a later text change.
        textView_send = (TextView) mDialog.findViewById(R.id.yes);
        textView_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_message.getText().toString();
                if(TextUtils.isEmpty(s)){
                    ToastUtils.getInstance().showToast(context,"消息内容不能为空");
                }else{
                    // The dialog closes as soon as the request is started, not when it succeeds.
                    // onError only shows a toast, unless the server's error was already shown.
                    sendGroup(uids,s,userList);
                    mDialog.dismiss();
                }
            }
        });

        return mDialog;
    }

    public void showDialog() {
        mDialog.show();
    }


    private void sendGroup(String uids,String myContent,final List<User> userList) {
        // uids is appended as given; the text is URL-encoded.
        String params = "&to_uid=" + uids +"&content="+encodeParam(myContent);
        String url = ApiUtils.getApiCoinGroup(params);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String error) {
                // Code 6 means showErrorCode has already told the user.
                if (code != 6) {
                    ToastUtils.getInstance().showToast(context, "消息发送失败");
                }
            }
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The reply's to_uid is parsed as a JSON array of uid strings, such as
                    // ["5","9"].
                    List<String> list = JSON.parseArray(response.getString("to_uid"), String.class);
                    if (list != null && list.size() > 0) {
                        String message = response.getString("content");
                        // Users are matched on the string form of their uid. With list ["5","9"]
                        // and users 5, 7 and 9, only 5 and 9 get the message, and it carries the
                        // server's content rather than the typed text.
                        for (User mUser : userList) {
                            if (list.contains(String.valueOf(mUser.getUid()))) {
                                Integer mUid = mUser.getUid();
                                LKMessageSend.getInstance().sendCustomTextMessage(context, message, mUid, mUser.getNickname(), mUser.getAvatar());
                            }
                        }
                        // Success is reported whenever the reply lists at least one uid, even if
                        // none of those uids is in userList.
                        ToastUtils.getInstance().showToast(context, "消息发送成功");

                    }
                } catch (JSONException e) {
                    // A missing to_uid or content key ends here with no toast.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses form encoding in UTF-8, so a space becomes "+", and "hi there" becomes "hi+there"; the
     * fallback that returns the raw value is not reached, because every Java platform supports
     * UTF-8.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
