/*
 * Shows the gift picker as a bottom dialog with three tabs: gifts, bag and actions. Callers set
 * the presenter and the starting tab before calling show, which also stores the recipient's uid,
 * nickname and avatar. When the dialog appears, giftShow runs after a 200 ms delay. It registers
 * the picker view with RoomGiftsManager, passes it the recipient, loads the gift list and switches
 * to the requested tab. The gift list is fetched over Volley once per fragment instance and kept
 * in giftItemList, so later showings redraw the grid from that copy.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerDialogFragment extends DialogFragment {
    private static final String TAG = GiftPickerDialogFragment.class.getSimpleName();
    /**
     * These tab values are also passed to the view's setRadioBtnChecked, so they must match the
     * view's tab numbering.
     */
    public static final int SHOW_Gift_Picker_GIFT = 1;
    public static final int SHOW_Gift_Picker_BAG = 2;
    public static final int SHOW_Gift_Picker_ACTION = 3;
    /**
     * Read only when the dialog appears, so showGiftBag must be called before show to take effect.
     */
    private int showGift = SHOW_Gift_Picker_GIFT;
    private ARoomPresenter roomPresenter;
    private GiftPickerView giftPickerView;

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    /**
     * Stays -1 until onCreateDialog has measured the picker view.
     */
    private int mHeight = -1;
    private long uid;
    private String nick_name;
    private String avator;
    public List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    /**
     * Set only after a response parses. A failed or unanswered request leaves it false, so the
     * next showing asks again.
     */
    private boolean isDataInitialized = false;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Waits 200 ms after the dialog appears before filling it. The Handler posts to
                // the looper of the thread that runs onShow.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giftShow();
                    }
                },200);
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_gift_popwindow);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.giftDialogAnim;

        giftPickerView = (GiftPickerView) dialog.findViewById(R.id.giftPickView);
        // The presenter is handed over only here, so setRoomPresenter must be called before the
        // dialog is created to reach the view.
        giftPickerView.setRoomPresenter(roomPresenter);
        // measure(0, 0) means no size limits in either direction, so mHeight is the view's natural
        // height, not its on-screen size.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();
        return dialog;
    }

    private void giftShow() {
        RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        if (null != giftPickerView){
            giftPickerView.show(uid,nick_name,avator);
        }
        initData();
        // The gift tab needs no call here. Any value other than the bag or action constant leaves
        // the view on its default tab.
        if (showGift == SHOW_Gift_Picker_BAG) {
            if (null != giftPickerView){
                giftPickerView.selectBag();
                giftPickerView.setRadioBtnChecked(SHOW_Gift_Picker_BAG);
            }
        } else if ( showGift == SHOW_Gift_Picker_ACTION) {
            if (null != giftPickerView){
                giftPickerView.selectAction();
                giftPickerView.setRadioBtnChecked(SHOW_Gift_Picker_ACTION);
            }
        }
    }


    /**
     * Clears the recipient to uid 0 with empty name and avatar.
     */
    public void init(){
        setData(0,"","");
    }

    public void show(FragmentManager manager, String tag,long uid,String nick_name,String avator) {
        // A uid of 0 keeps the recipient stored earlier. For example, after setData(42, ...),
        // show(..., 0, ...) still targets 42.
        if (uid != 0){
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }

        // Prevents adding the fragment twice. If it is already added, the recipient fields still
        // change, but no new giftShow runs to push them to the view.
        if (!isAdded()){
            show(manager, tag);
        }
    }

    public void setData(long uid,String nick_name,String avator){
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }

    public void showGiftBag(int showpage) {
        showGift = showpage;
    }

    public void updateMycoins(long coins, long updated_at) {
        if (null != giftPickerView) {
            // Skips the update when the view or its context is missing, for example before the
            // dialog has been created.
            Context context = giftPickerView.getContext();
            if (null != context){
                giftPickerView.updateMycoins(coins,updated_at);
            }
        }
    }

    public int getDialogHeight() {
        return mHeight;
    }

    private void initData() {
        if (isDataInitialized) {
            if (giftItemList != null && giftItemList.size() > 0 && null != giftPickerView.getGiftView()) {
                giftPickerView.getGiftView().showGiftGridView(giftItemList);
            }
        } else {
            // Asks for the gift list of the current room. This depends on RoomController already
            // holding a RoomManager.
            String params = GiftList.REQUEST_CODE + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String json = jsonObject.toString();
                        GiftList giftList = JSON.parseObject(json, GiftList.class);
                        giftItemList = giftList.getGift_list();

                        // Set before the emptiness check, so an empty list also counts as loaded
                        // and is not requested again.
                        isDataInitialized = true;
                        if (giftItemList != null && giftItemList.size() > 0 && null != giftPickerView.getGiftView()) {
                            giftPickerView.getGiftView().showGiftGridView(giftItemList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }
}
