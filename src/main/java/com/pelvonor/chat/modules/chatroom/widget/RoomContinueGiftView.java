/*
 * Shows one sender's gift banner: avatar, nickname, recipient, VIP badge, gift picture or animated
 * effect, and an "xN" count. start fills the views and slides the banner in. When the slide ends,
 * playSendAnim pops the count, and onceMore replays that pop for later messages of the same combo.
 * showForOnce shows a single gift without a count and hides it after a delay. playSendAnim
 * restarts a 3500 ms hide timer on the class-wide handler. hide slides the banner up and fades it,
 * then reset clears the model and leaves the view invisible.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.EasingType;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.ElasticInterpolator;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomContinueGiftView extends CustomBaseViewRelative {
    /**
     * Shared by all instances. Each view removes only its own runnable, so one banner's timer
     * never cancels another's.
     */
    private static Handler handler = new Handler();
    /**
     * Current message. It is null before start, after reset and after showForOnce, so isSelft then
     * returns false.
     */
    private GiftModel giftModel;
    private TextView strokeTextView;
    private ScaleAnimation scaleAnimation;
    private AnimationSet anim_count;
    private ARoomPresenter roomPresenter;
    /**
     * Driven by the listener that initNumAnim puts on the scale animation. onceMore reads it to
     * cut off a pop that is still running.
     */
    private boolean isContinueNumAnimating = false;
    private AnimationSet anim_hide = null;
    private Animation anim_left_in = null;
    private SimpleDraweeView img_creator_icon;
    private ImageView img_gift_icon;
    private TextView txt_gift_nickname;
    private TextView txt_to_nickname;
    private ImageView iv_vip_level;
    private SimpleDraweeView sdv_gift_webp;

    /**
     * Read from styleable index 0 in init, defaulting to 0. A value of 0 selects the chat-room
     * layout and any other value the voice-room one.
     */
    private int mRoomType;

    public RoomContinueGiftView(Context context) {
        super(context);
    }

    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray t = this.getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftView);
        this.mRoomType = t.getInt(0, 0);
        t.recycle();
    }

    public void setRoomPresenter(ARoomPresenter aRoomPresenter) {
        this.roomPresenter = aRoomPresenter;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * Merges the incoming message into the current one, shows its seq as the count, replays the
     * pop and restarts the hide timer. Removing before posting keeps a single pending hide, so
     * each combo step pushes the hide back by the full 3500 ms.
     */
    private void playSendAnim(Animation animation, GiftModel giftModel) {
        if (giftModel != null) {
            checkGiftModel(giftModel);
            replaceRefreshGiftMsg(this.giftModel,giftModel);
            setContinueTime(this.giftModel.getSeq());
            if (strokeTextView != null)
                strokeTextView.startAnimation(animation);
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3500L);
        }
    }

    /**
     * Different objects created less than 5 units apart keep the higher seq. For example, old seq
     * 7 at 100 and new seq 5 at 102 keeps the old one, so the count stays x7. A tie, the same
     * object or a wider gap takes the new message.
     */
    private void replaceRefreshGiftMsg( GiftModel oldMsg, GiftModel newMsg){
        if(oldMsg != newMsg && Math.abs(oldMsg.getCreated_at() - newMsg.getCreated_at()) < 5){
            // 时间相近时保留连送序号较大的那条
            if(oldMsg.getSeq() > newMsg.getSeq()) {
                giftModel = oldMsg;
            } else {
                giftModel = newMsg;
            }
        } else {
            giftModel = newMsg;
        }
    }

    /**
     * 检查服务器交付的Model是不是重复或者又换礼物了
     *
     * @param giftModel
     */
    private void checkGiftModel(GiftModel giftModel) {
        // A different gift id adopts the new message and redraws the gift picture. A different
        // recipient only rewrites the recipient text and keeps the current message.
        if (giftModel != null && this.giftModel != null) {
            boolean toChanged = giftModel.getTo_uid() != this.giftModel.getTo_uid();
            // 过滤重复礼物
            if (giftModel.getGift_id() != this.giftModel.getGift_id()) {
                this.giftModel = giftModel;
                setGiftModel(giftModel);
            }
            //检查是否是连送转发 如果 转发 完整对象使用该对象 否者切换 to_uid
            if (toChanged) {
                setGiftToNickName(giftModel);

            }
        }
    }

    /**
     * Posted by playSendAnim and removed by onceMore and reset.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * The animation is loaded once and kept at its end state, but its listener is replaced on each
     * call so the end action follows this call's flag. A combo pops the count, and a single gift
     * starts the one-off countdown.
     */
    private void show(final boolean isContinuous) {
        if (anim_left_in == null) {
            anim_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_left_in.setFillAfter(true);
        }

        anim_left_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    //连送用的 在原有的基础上
                    playSendAnim(anim_count, giftModel);
                } else {
                    startCountDownForOnce();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        img_gift_icon.startAnimation(anim_left_in);
        startAnimation(anim_left_in);
    }

    /**
     * When the sender is the logged-in user, the avatar comes from local preferences rather than
     * the message. Tapping the avatar opens the sender's popup through the presenter, so
     * setRoomPresenter must be called first. The VIP badge is only touched when VIP data is
     * present.
     */
    private void setData(final GiftModel giftModel) {
        // 设置数据
        this.giftModel = giftModel;
        // 用户昵称
        txt_gift_nickname.setText(giftModel.getFrom_nickname());
        String avatar=giftModel.getFrom_avatar();
        if(giftModel.getFrom_uid()==PreferenceManager.getInstance().getUserId()) {
            avatar=PreferenceManager.getInstance().getUserAvatar();
        }
        img_creator_icon.setImageURI(OtherUtils.getFileUrl(avatar));

        try {
            // 送礼对象是否添加
            txt_to_nickname.setVisibility(View.VISIBLE);
            txt_to_nickname.setText("送给 " + giftModel.getTo_nickname());

            img_creator_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showUserInfoPopWindow(giftModel.getFrom_uid(), giftModel.getFrom_nickname(), giftModel.getFrom_avatar());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (giftModel.getUser_vip_data() != null) {
            showVipLevel(giftModel.getUser_vip_data().getLevel());
        }
        setGiftModel(giftModel);
    }

    /**
     * 显示用户vip等级
     *
     * @param level
     */
    private void showVipLevel(String level) {
        // A null level leaves the badge unchanged. "0" hides it, and any other level shows the
        // image ImageRes maps it to.
        if (level == null) {
            return;
        }
        if (!"0".equalsIgnoreCase(level)) {
            iv_vip_level.setImageResource(ImageRes.getVipLevel(level));
            iv_vip_level.setVisibility(View.VISIBLE);
        } else {
            iv_vip_level.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化连送效果
     */
    private void initNumAnim() {
        // Built once. The count shrinks from three times its size to normal around its centre
        // while fading in, over 1500 ms with an elastic ease-out, and keeps its end state.
        if (scaleAnimation == null) {
            //3.0f缩小比例
            scaleAnimation = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }


        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim_count.addAnimation(anim);
            anim_count.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.0f, 0.3f));
            anim_count.setDuration(1500);
            anim_count.setFillAfter(true);
        }
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Posted on the view itself, not on the shared handler, so reset and onceMore do not remove
     * it.
     */
    private void startCountDownForOnce() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3500L);
    }

    private void hide() {
        if (anim_hide == null) {
            // Built on first use, so the upward distance is the view height at that moment. The
            // end listener on the translate part calls reset.
            TranslateAnimation animationSet = new TranslateAnimation(0, 0, 0, -getHeight());
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(animationSet);
            anim_hide.addAnimation(alphaAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reset();
                }
            });
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    private void setContinueTime(int num) {
        // For example, 12 becomes "x12 ".
        String num_str = "x" + num + " ";
        strokeTextView.setText(num_str);
    }

    private void setGiftModel(GiftModel giftModel) {
        // A non-empty effect picture replaces the static icon with the animated drawee view.
        // Otherwise the static image is loaded and the drawee view is hidden. getEffect_pic must
        // not return null.
        if (!giftModel.getEffect_pic().isEmpty()) {
            img_gift_icon.setImageDrawable(null);
            img_gift_icon.setVisibility(View.GONE);
            if (sdv_gift_webp != null) {
                String uri = OtherUtils.getFileUrl(giftModel.getEffect_pic());
                this.setSdvGiftURI(uri);
            }
        } else {
            OtherUtils.displayImage(getContext(), giftModel.getGift_img(), img_gift_icon,R.color.transparent);
            sdv_gift_webp.setVisibility(View.GONE);
            img_gift_icon.setVisibility(View.VISIBLE);
        }
    }

    public void setSdvGiftURI(String uri) {
        if (sdv_gift_webp != null) {
            // Clears the previous image first. Reusing the old controller lets Fresco swap
            // requests on the same view, and auto-play starts an animated image once it loads.
            sdv_gift_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_gift_webp.getHierarchy().reset();
            sdv_gift_webp.setVisibility(View.VISIBLE);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(uri))
                    .setOldController(sdv_gift_webp.getController())
                    .build();
            sdv_gift_webp.setController(controller);
        }
    }

    private void setGiftToNickName(GiftModel giftModel) {
        try {
            if (txt_to_nickname != null) {
                txt_to_nickname.setVisibility(View.VISIBLE);
                txt_to_nickname.setText("送给 " + giftModel.getTo_nickname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void initView() {
        strokeTextView = (TextView) findViewById(R.id.txt_times);
        img_creator_icon = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        iv_vip_level = (ImageView) findViewById(R.id.iv_vip_level);
        txt_gift_nickname = (TextView) findViewById(R.id.txt_gift_nickname);
        img_gift_icon = (ImageView) findViewById(R.id.img_gift_icon);
        txt_to_nickname = (TextView) findViewById(R.id.textView_to_nickname);
        sdv_gift_webp = (SimpleDraweeView) findViewById(R.id.sdv_gift_webp);
        img_gift_icon.setVisibility(View.GONE);
    }

    /**
     * 连送使用
     */
    public void onceMore(GiftModel giftModel) {
        // Needs a current message, and older messages are ignored. For a newer one, pending and
        // running hides are cancelled so the banner stays up, and a pop in progress is cut off.
        // The flag is always false after that block, so the replay always runs.
        if (this.giftModel.getCreated_at() <= giftModel.getCreated_at()) {
            //正在显示的时候推出了一个相同的 禁止掉所有隐藏事件
            handler.removeCallbacks(runnable);
            //控件结束隐藏的动画
            if (anim_hide != null && anim_hide == getAnimation()) {
                anim_hide.cancel();
            }
            if (isContinueNumAnimating) {
                anim_count.cancel();
                isContinueNumAnimating = false;

            }
            if (!isContinueNumAnimating)
                //连送控件放大
                playSendAnim(anim_count, giftModel);
        }
    }

    /**
     * The model is cleared after the views are filled, so isSelft returns false for this banner.
     * show(false) ends in the one-off countdown rather than a count pop.
     */
    public void showForOnce(GiftModel giftModel) {
        setVisibility(View.VISIBLE);
        strokeTextView.setText("");
        setData(giftModel);
        this.giftModel = null;
        show(false);

    }


    /**
     * 连送第一次初始化的时候用
     *
     * @param giftModel
     */
    public void start(final GiftModel giftModel) {
        // The count starts at the message's number, and playSendAnim later replaces it with the
        // seq.
        setVisibility(View.VISIBLE);
        strokeTextView.setText("");
        img_gift_icon.setVisibility(View.INVISIBLE);
        setData(giftModel);
        setContinueTime(giftModel.getNumber());
        initNumAnim();
        show(true);
    }

    /**
     * 判断是不是当前控件在处理的送礼人
     *
     * @param giftModel
     * @return
     */
    public boolean isSelft(GiftModel giftModel) {
        // Matches on sender uid alone. A uid of 0 or no current message never matches.
        return giftModel != null && giftModel.getFrom_uid() != 0 && this.giftModel != null && giftModel.getFrom_uid() == this.giftModel.getFrom_uid();
    }

    /**
     * Cancels only animations that are mid-run, hides the view and drops the pending combo hide.
     * The zero-alpha animation replaces any animation still held at its end state on the view.
     */
    public void reset() {
        giftModel = null;

        if (anim_count != null) {
            if (anim_count.hasStarted() && !anim_count.hasEnded()) {
                anim_count.cancel();
            }
        }
        if (anim_hide != null) {
            if (anim_hide.hasStarted() && !anim_hide.hasEnded()) {
                anim_hide.cancel();
            }
        }
        if (anim_left_in != null) {
            if (anim_left_in.hasStarted() && !anim_left_in.hasEnded()) {
                anim_left_in.cancel();
            }
        }

        setVisibility(View.INVISIBLE);
        handler.removeCallbacks(runnable);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
        startAnimation(alphaAnimation);
    }

    @Override
    protected int getLayoutId() {
        return mRoomType == 0 ? R.layout.room_continue_gift_item : R.layout.voice_room_continue_gift_item;
    }

    public void showUserInfoPopWindow(long userid, String nick_name, String avator) {
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(userid, nick_name, avator);
    }

}
