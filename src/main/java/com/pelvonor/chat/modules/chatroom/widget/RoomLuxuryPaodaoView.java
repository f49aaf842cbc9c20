/*
 * Shows one gift banner. setChatEntity casts the entity, fills in sender, recipient, gift image
 * and gift name, then plays an entrance animation that is cached after its first load. doJump
 * hands off to the entity, and destroy cancels the animation if it was ever loaded.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomLuxuryPaodaoView extends CustomBaseViewRelative {

    private TextView mSender;
    private TextView mSender_to;
    private ImageView mGiftImage;
    private TextView mGift_name;
    private RoomRoadEntity roomRoadEntity;
    private Animation anim_in;

    public RoomLuxuryPaodaoView(Context context) {
        super(context);
    }

    public RoomLuxuryPaodaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mSender = (TextView) findViewById(R.id.room_luxury_paodao_sender);
        mSender_to = (TextView) findViewById(R.id.room_luxury_paodao_to);
        mGiftImage = (ImageView) findViewById(R.id.room_luxury_paodao_imge);
        mGift_name = (TextView) findViewById(R.id.room_luxury_paodao_gift_name);
    }

    public void setChatEntity(Context context, ChatEntity chatEntity){
        // Only a RoomRoadEntity is accepted; any other ChatEntity subtype throws
        // ClassCastException.
        roomRoadEntity = (RoomRoadEntity) chatEntity;
        // Called before the PaoDao getters below; its return value is discarded.
        roomRoadEntity.getSpannableString(context,null);
        mSender.setText(roomRoadEntity.getPaoDaoNickName());
        mSender_to.setText(roomRoadEntity.getPaoDaoToNickName());
        OtherUtils.displayImage(getContext(),roomRoadEntity.getImgUrl(),mGiftImage);
        mGift_name.setText(roomRoadEntity.getPaoDaoGiftName());
        show();
    }

    public void doJump(Activity activity) {
        // Does nothing if no entity has been set yet.
        if (roomRoadEntity != null) {
            roomRoadEntity.doJump(activity);
        }
    }
    public void destroy() {
        if(anim_in != null){
            anim_in.cancel();
        }
    }
    private void show(){
        // The animation resource is loaded once and reused for every later show.
        if (anim_in == null) {
            anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show_hide);
        }
        // Renders the view on a hardware layer for the animation.
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        startAnimation(anim_in);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_luxury_paodao;
    }
}
