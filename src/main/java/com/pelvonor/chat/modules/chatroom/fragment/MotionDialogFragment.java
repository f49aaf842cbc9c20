/*
 * Shows the motion picker as a bottom dialog. onCreateDialog builds the window, gives the
 * MotionPickerView a reference back to this fragment, shows the view and loads the motion list.
 * The list is fetched over Volley once per fragment instance and kept in motionItemList. Each
 * later dialog creation redraws the grid from that copy instead of asking again. Request failures
 * are reported through MySingleton with the application context.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.session.motion.MotionPickerView;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MotionDialogFragment extends DialogFragment {
    public long length;
    public long motionTime;
    private MotionPickerView motionPickerView;
    private boolean isDataInitialized = false;
    /**
     * Starts as an empty list, but the response can replace it with null, which the display checks
     * allow for.
     */
    private List<MotionList.MotionItem> motionItemList = new ArrayList<>();
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_motion);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // getWindow can return null, so all window settings are guarded.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            window.setBackgroundDrawableResource(R.color.transparent);
            window.getAttributes().windowAnimations = R.style.beautyDialogAnim;
        }
        motionPickerView = (MotionPickerView) dialog.findViewById(R.id.motion_picker_view);
        motionPickerView.measure(0, 0);
        // The view gets its reference to the fragment before show is called on it.
        motionPickerView.setMotionDialogFragment(this);
        motionPickerView.show();
        // Called on every dialog creation. Only the first successful response causes a network
        // request to be skipped later.
        initData();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Showing while already added is ignored instead of adding the fragment a second time.
        if (!isAdded()){
            super.show(manager, tag);
        }
    }
    private void initData() {
        if (isDataInitialized) {
            if (getMotionItemList() != null && getMotionItemList().size() > 0 && null != motionPickerView.getMotionView()) {
                motionPickerView.getMotionView().showMotionGridView(getMotionItemList());
            }
        } else {
            // Unlike the gift list, the request carries no room parameters, so the same list
            // applies everywhere.
            String params = MotionList.REQUEST_CODE;
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String json = jsonObject.toString();
                        MotionList motionList = JSON.parseObject(json, MotionList.class);
                        motionItemList = motionList.getMotion_list();
                        // Set before the emptiness check, so an empty or null list also counts as
                        // loaded and is not fetched again.
                        isDataInitialized = true;
                        if (motionItemList != null && motionItemList.size() > 0 && null != motionPickerView.getMotionView()) {
                            motionPickerView.getMotionView().showMotionGridView(motionItemList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the application context, which stays valid even if the fragment has
                    // detached before the error arrives.
                    MySingleton.showVolleyError(MyApplication.applicationContext, error);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    public List<MotionList.MotionItem> getMotionItemList() {
        return motionItemList;
    }
}
