/*
 * Drives the drift-bottle screen: onCreate styles the top bar and picks day or night drawables,
 * and initData loads mBottle, the throw and pick-up counters and the background. A pick-up tap
 * plays the fishing animation; its listener then calls pickUpOneBottle, which requests a bottle,
 * shows it or an error, and restores the views through setPickUpViewState. throwOneBottleAnimation
 * locks the bottom buttons until throwListener unlocks them. Both animations build URLs from
 * mBottle, so initData must have succeeded first; one Handler carries the delayed steps.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Bottle;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleThrowDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

/**
 * 漂流瓶
 */
public class DriftBottleActivity extends BaseActivity {

    private ImageView mImageBg; // 背景图
    private LinearLayout mBottomLayout;
    private ImageView mBottomSeat; // 底座
    /**
     * Besides showing the counts, the two counters' text is read back on click: a counter showing
     * "0" opens the no-chance dialog instead of acting.
     */
    private TextView throw_number;
    private TextView pick_up_number;
    private RelativeLayout throw_layout;
    private RelativeLayout pick_up_layout;
    /**
     * Set once in onCreate and used everywhere below to choose between the white and the night
     * asset URLs.
     */
    private boolean isDayTime;
    private SimpleDraweeView pickUpAnimation;
    private SimpleDraweeView throwAnimation;
    private RelativeLayout pickUpAnimationLayout;
    private ImageView pick_up_img;
    private LinearLayout my_bottle_layout;
    /**
     * Null until initData gets an "ok" reply; replaced on each later successful reload.
     */
    private Bottle mBottle;
    /**
     * Runs the timed ends of the pick-up and throw animations; onDestroy drops what is still
     * pending.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle);
        hideStatusBar();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.drift_bottle));
        title.getPaint().setFakeBoldText(true);
        View line = findViewById(R.id.floatTop);
        // From API 19 the top bar's height becomes 44 dp, converted by dpToPx, plus the status-bar
        // height, so the bar also spans the status-bar strip.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line.getLayoutParams();
            params.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            line.setLayoutParams(params);
        }
        findViewById(R.id.head_line).setVisibility(View.GONE);
        findViewById(R.id.floatTop).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_left_back_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_right_img).setVisibility(View.INVISIBLE);
        TextView manage = (TextView) findViewById(R.id.top_right_text);
        manage.setText(getResources().getString(R.string.drift_bottle_manage));
        manage.setTextColor(getResources().getColor(R.color.black3));

        findViewById(R.id.backBtn).setOnClickListener(listener);
        my_bottle_layout = (LinearLayout) findViewById(R.id.rightBtn);
        my_bottle_layout.setOnClickListener(listener);
        pickUpAnimationLayout = (RelativeLayout) findViewById(R.id.imageView_ani_pickup_layout);
        pickUpAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_pickup);
        throwAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_throw);
        pick_up_img = (ImageView) findViewById(R.id.pick_up_img);
        mBottomLayout = (LinearLayout) findViewById(R.id.piaoliuping_bottom_layout);
        mBottomSeat = (ImageView) findViewById(R.id.piaoliuping_disebg);
        mImageBg = ((ImageView) findViewById(R.id.bg));
        throw_number = (TextView) findViewById(R.id.throw_number);
        pick_up_number = (TextView) findViewById(R.id.pick_up_number);
        throw_layout = (RelativeLayout) findViewById(R.id.throw_layout);
        pick_up_layout = (RelativeLayout) findViewById(R.id.pick_up_layout);
        throw_layout.setOnClickListener(listener);
        pick_up_layout.setOnClickListener(listener);
        // This branch fixes isDayTime. Only the night branch swaps the back icon, text colours and
        // button images; daytime keeps the layout's own images and the black3 colour set above.
        if (OtherUtils.getTimeState()) { // 白天
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.bai_diban));
            isDayTime = true;
        } else { // 夜晚
            isDayTime = false;
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.ye_diban));
            ((ImageView) findViewById(R.id.top_left_back_img)).setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            title.setTextColor(getResources().getColor(R.color.white));
            manage.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.throw_img).setBackgroundResource(R.drawable.icon_wanrengping);
            pick_up_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_wan_laowang));
        }
        // Counters and background are filled asynchronously, so mBottle is still null when
        // onCreate returns.
        initData();
    }

    /**
     * One listener serves the back, manage, throw and pick-up buttons, dispatching on the view id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.rightBtn:
                    Intent intentMy = new Intent(DriftBottleActivity.this, DriftBottleMyBottleActivity.class);
                    intentMy.putExtra("isDaytime", isDayTime);
                    // The background URL is the asset host plus the day or night webp, or null
                    // while mBottle has not loaded.
                    intentMy.putExtra("bg", mBottle != null ? ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()) : null);
                    startActivity(intentMy);
                    break;
                case R.id.throw_layout:
                    // A non-zero throw count only opens DriftBottleThrowDialog here; no animation
                    // starts from this click.
                    if (!"0".equals(throw_number.getText().toString())) {
                        new DriftBottleThrowDialog(DriftBottleActivity.this, isDayTime, mBottle != null ? ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()) : null).show();
                    } else {
                        new DriftBottleErrorDialog(DriftBottleActivity.this, getResources().getString(R.string.drift_bottle_no_chance)).show();
                    }
                    break;
                case R.id.pick_up_layout:
                    if (!"0".equals(pick_up_number.getText().toString())) {
                        pickUpOneBottleAnimation();
                    } else {
                        new DriftBottleErrorDialog(DriftBottleActivity.this, getResources().getString(R.string.drift_bottle_no_chance)).show();
                    }
                    break;
            }
        }
    };

    public void initData() {
        String url = ApiUtils.getApiBottleIndex();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status "ok" updates anything. Any other status, an exception or a
                    // network error leaves the counters, mBottle and the background as they were.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        mBottle = JSON.parseObject(response.toString(), Bottle.class);
                        DriftBottleActivity.this.throw_number.setText(String.valueOf(mBottle.getData().getSend()));
                        pick_up_number.setText(String.valueOf(mBottle.getData().getFishing()));
                        // The background is loaded only while the image view is empty, so the
                        // reloads after each pick-up do not fetch it again.
                        if (mImageBg.getDrawable() == null)
                            OtherUtils.displayImage(DriftBottleActivity.this, ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()), mImageBg, R.color.transparent);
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
        // Volley's DefaultRetryPolicy with 5000 ms, 3 retries and multiplier 1 doubles the timeout
        // on each retry, so the attempts wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Undoes the view changes made by pickUpOneBottleAnimation and reloads the index so the
     * counters reflect the pick-up. An "ok" reply, an "err" reply with err_msg, an exception, a
     * network error and a failed animation load all come here.
     */
    public void setPickUpViewState() {
        pickUpAnimationLayout.setVisibility(View.GONE);
        pick_up_img.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomSeat.setVisibility(View.VISIBLE);
        initData();
    }

    //捞漂流瓶
    private void pickUpOneBottleAnimation() {
        // INVISIBLE rather than GONE keeps the pick-up image's space in the layout while the
        // animation layout is shown.
        pick_up_img.setVisibility(View.INVISIBLE);
        pickUpAnimationLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mBottomSeat.setVisibility(View.GONE);
        // Reads mBottle directly, so mBottle must already have been set by a successful initData.
        String book_url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getFishing_white_webp() : mBottle.getData().getFishing_night_webp());
        // setOldController lets Fresco reuse the view's existing controller; pickUpListener takes
        // over once the animated image is set.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(book_url)).setControllerListener(pickUpListener).setOldController(pickUpAnimation.getController()).build();
        pickUpAnimation.setController(controller);
    }

    //捞漂流瓶(二次请求接口请求数据)
    private void pickUpOneBottle() {
        String url = ApiUtils.getApiBottleFind();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String result_data = response.getString("status");
                    if (result_data.equalsIgnoreCase("ok")) {
                        // The whole response is parsed with fastjson into DriftBottle and handed
                        // to the open dialog together with the background URL.
                        DriftBottle bottle = JSON.parseObject(response.toString(), DriftBottle.class);
                        new DriftBottleOpenBottleDialog(DriftBottleActivity.this, isDayTime, bottle, mBottle == null ? null : ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp())).show();
                        DriftBottleActivity.this.setPickUpViewState();
                    } else if (result_data.equalsIgnoreCase("err")) {
                        if (response.has("err_msg")) {
                            new DriftBottleErrorDialog(DriftBottleActivity.this, response.getString("err_msg")).show();
                            DriftBottleActivity.this.setPickUpViewState();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DriftBottleActivity.this.setPickUpViewState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure after all retries shows no message and only restores the
                // views.
                DriftBottleActivity.this.setPickUpViewState();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    // 扔出一个动画
    public void throwOneBottleAnimation() {
        throwAnimation.setVisibility(View.VISIBLE);
        setBottomLayoutAble(false);
        // Like pick-up, this needs mBottle. The clickable lock set just above is lifted only by
        // throwListener.
        String book_url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_send_webp() : mBottle.getData().getNight_send_webp());
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(book_url).setControllerListener(throwListener).setOldController(throwAnimation.getController()).build();
        throwAnimation.setController(controller);
    }

    /**
     * Blocks throw, pick-up and manage taps while the throw animation runs.
     */
    private void setBottomLayoutAble(boolean isClickAble) {
        throw_layout.setClickable(isClickAble);
        pick_up_layout.setClickable(isClickAble);
        my_bottle_layout.setClickable(isClickAble);
    }

    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // A null Animatable means the loaded image is not animated: there is nothing to wait
            // for, so the bottle is fetched at once.
            if (anim != null) {
                anim.start();
                // The animation runs for 3000 ms before it is stopped and the bottle is requested,
                // so the reply comes after the fishing sequence. Posting through handler lets
                // onDestroy cancel a pending request.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                        pickUpOneBottle();
                    }
                }, 3000);
            } else {
                pickUpOneBottle();
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            // If the animation cannot load, the views are restored without requesting a bottle.
            setPickUpViewState();
        }
    };
    private ControllerListener throwListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            if (anim != null) {
                anim.start();
                // The send animation plays for 1900 ms before the overlay is hidden and the
                // buttons become clickable again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                        throwAnimation.setVisibility(View.GONE);
                        setBottomLayoutAble(true);
                    }
                }, 1900);
            } else {
                throwAnimation.setVisibility(View.GONE);
                setBottomLayoutAble(true);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            // A failed load unlocks the buttons at once so they do not stay disabled.
            throwAnimation.setVisibility(View.GONE);
            setBottomLayoutAble(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume with the day flag, so the style returns after the manage screen
        // or any other activity is left.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending callback and message on this handler, so both delayed
        // animation endings are dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
