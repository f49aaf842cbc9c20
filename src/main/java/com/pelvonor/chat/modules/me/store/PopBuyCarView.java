/*
 * One shared popup shows a single store item and lets the user buy it. Callers pass the item to
 * setData and then call show, which rebuilds the Dialog for the given context when it can. show
 * then fills the picture, name, price and intro from the item, and shows the dialog while the
 * Activity is alive. The buy button sends a gift-log/create request for gift items and closes the
 * popup, and the close button only dismisses it. Because the instance is static, the item, the
 * dialog and its views carry over from one call to the next.
 */
package com.pelvonor.chat.modules.me.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class PopBuyCarView {
    public static final String TAG = PopBuyCarView.class.getSimpleName();

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static PopBuyCarView _instance;
    private Dialog win;
    /**
     * Replaced by setData. show reads each displayed value through its getData().
     */
    private MallData.MallDataBean.ItemsBean mData = new MallData.MallDataBean.ItemsBean();
    private ImageView iv_car_pic;
    private TextView tv_car_name;
    private TextView tv_car_price;
    private TextView tv_car_intro;

    public static PopBuyCarView getInstance() {
        if (_instance == null) {
            _instance = new PopBuyCarView();
        }
        return _instance;
    }

    public PopBuyCarView setData(MallData.MallDataBean.ItemsBean itemsBean) {
        this.mData = itemsBean;
        // Returns the static instance so that setData(...).show(...) can be chained.
        return _instance;
    }

    public void show(final Context context) {
        // An existing dialog is dropped whenever the context is an Activity that is not finishing,
        // so each show builds a new dialog whose click handlers capture the current context. For a
        // non-Activity or finishing context, the old dialog is kept and only its views are
        // refilled.
        if ((win != null) && (context instanceof Activity)
                && (!((Activity) context).isFinishing())
                && (win != null) && (win.getContext() != null)) {
            win.dismiss();
            this.win = null;
        }
        if (win == null) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.customview_popbuycar_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(rootView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            win.findViewById(R.id.btn_car_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is queued before the popup closes, and its callbacks use the
                    // captured context rather than the dialog.
                    doBuy(context);
                    dismiss(context);
                }
            });
            win.findViewById(R.id.iv_car_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses and clears win. The next show() rebuilds.
                    win.dismiss();
                    win = null;
                }
            });

            // The views are looked up only when the dialog is built; when the old dialog is kept,
            // the refill below reuses them.
            iv_car_pic = win.findViewById(R.id.iv_car_pic);
            tv_car_name = win.findViewById(R.id.tv_car_name);
            tv_car_price = win.findViewById(R.id.tv_car_price);
            tv_car_intro = win.findViewById(R.id.tv_car_intro);
        }

        OtherUtils.displayImage(context, mData.getData().getFilename(), iv_car_pic);
        tv_car_name.setText(mData.getData().getName());
        // The price string is parsed as a long; for example, "1200" passes 1200 to format3Num, and
        // the coin unit text is appended after it. A null or non-numeric price throws
        // NumberFormatException out of show.
        String text = OtherUtils.format3Num(Long.valueOf(mData.getData().getPrice()));
        tv_car_price.setText(text + context.getString(R.string.text_coin));
        // A null or empty intro hides the intro view instead of leaving a blank line.
        if (mData.getData().getIntro() != null && !mData.getData().getIntro().isEmpty()) {
            tv_car_intro.setText(mData.getData().getIntro());
            tv_car_intro.setVisibility(View.VISIBLE);
        } else {
            tv_car_intro.setVisibility(View.GONE);
        }

        // Shown only for a live Activity; otherwise the dialog stays built but hidden.
        if ((context instanceof Activity) && !((Activity) context).isFinishing() && (!win.isShowing())) {
            win.show();
        }
    }

    private void dismiss(Context context){
        if ((context instanceof Activity) && !((Activity) context).isFinishing() && win != null && win.isShowing()) {
            win.dismiss();
        }
        // win is cleared even when it was not dismissed, so the next show builds a new dialog.
        win = null;
    }

    private void doBuy(final Context context) {
        // Only items whose action is gift-log/create, in any case, send a request. For any other
        // action the buy button just closes the popup.
        if ("gift-log/create".equalsIgnoreCase(mData.getAction())) {
            // For example, id 7 and number 1 give
            // &gift_id=7&to_uid=0&roomid=0&number=1&created_in=<MALL value>&created_in_id=0.
            String params = "&gift_id=" + mData.getParams().getId() +
                    "&to_uid=0&roomid=0&number=" + mData.getParams().getNumber() +
                    "&created_in=" + CreateInType.MALL.getValue() +
                    "&created_in_id=0";
            String url = ApiUtils.getApiGiftLogCreate(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // coin_log is read only when showErrorCode returns false.
                        if (!MySingleton.showErrorCode(context, jsonObject)) {
                            // A missing coin_log throws and is caught below, so no toast appears.
                            // A coin_log with an absent or empty msg also shows nothing.
                            JSONObject coin_log = jsonObject.getJSONObject("coin_log");
                            if (coin_log != null && coin_log.has("msg")
                                    && !coin_log.getString("msg").isEmpty()) {
                                ToastUtils.getInstance().showToast(context, coin_log.getString("msg"));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(context, volleyError);
                }
            });
            // No retries: the purchase is sent once, and a timeout after 5 s goes to the error
            // listener without resending.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }
}
