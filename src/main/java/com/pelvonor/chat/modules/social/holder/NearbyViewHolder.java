/*
 * Holds references to the views of one nearby-user row, resolved once from the row view so binding
 * code can set them through public fields without repeated findViewById calls.
 */
package com.pelvonor.chat.modules.social.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;

public class NearbyViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView civ_avatar;

    public TextView tv_name;
    public ImageView iv_level;
    public ImageView iv_gender;
    public LinearLayout ll_gender_box;
    public TextView tv_age;

    public TextView tv_location;
    public TextView tv_distance_time;

    public TextView tv_job;
    public TextView tv_status;
    public TextView tv_sign;
    /**
     * Declared as Button, so the view under R.id.tv_call must be a Button or a subclass of it, or
     * the cast in the constructor throws.
     */
    public Button tv_call;
    public ImageView iv_chat;

    public NearbyViewHolder(View itemView) {
        super(itemView);
        civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);

        // This field reads R.id.textView_nickname, not an id that matches its own name.
        tv_name = (TextView) itemView.findViewById(R.id.textView_nickname);
        iv_level = (ImageView) itemView.findViewById(R.id.iv_level);
        ll_gender_box = (LinearLayout) itemView.findViewById(R.id.ll_gender_box);
        iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);

        tv_location = (TextView) itemView.findViewById(R.id.tv_location);
        tv_distance_time = (TextView) itemView.findViewById(R.id.tv_distance_time);

        tv_job = (TextView) itemView.findViewById(R.id.tv_job);
        tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        tv_sign = (TextView) itemView.findViewById(R.id.tv_sign);
        tv_call = (Button) itemView.findViewById(R.id.tv_call);
        iv_chat = (ImageView) itemView.findViewById(R.id.iv_chat);
    }
}
