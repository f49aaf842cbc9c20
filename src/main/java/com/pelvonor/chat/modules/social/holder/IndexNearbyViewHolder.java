/*
 * Caches the child views of one nearby-list row, so binding code can fill them through public
 * fields instead of searching the view tree on every bind. The constructor resolves every
 * reference once, by resource id, from the row view passed in. The fields come in two parallel
 * sets: one around big_layout (nick, avatar, locate, status, sign, gender and age) and one around
 * small_layout (nickname, avatar, location, distance, gender and age). The call, chat and
 * live-status views sit beside these two sets.
 */
package com.pelvonor.chat.modules.social.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;

/**
 * Fields are public and mutable. They are assigned only in the constructor, and callers read or
 * change them directly when binding a row.
 */
public class IndexNearbyViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_item_nearby;
    public RelativeLayout big_layout;
    public View leftLine;
    public TextView tv_item_nearby_nick;
    public SimpleDraweeView iv_item_nearby_avatar;
    public TextView tv_item_nearby_locate;
    public TextView tv_item_nearby_status;
    public TextView tv_item_nearby_sign;
    public LinearLayout ll_gender_box_big;
    public ImageView iv_gender_big;
    public TextView tv_age_big;
    public View rightLine;
    public RelativeLayout small_layout;
    public SimpleDraweeView civ_avatar;
    public TextView tv_nickname;
    public TextView tv_location;
    public TextView tv_distance_time;
    public LinearLayout ll_gender_box;
    public ImageView iv_gender;
    public TextView tv_age;
    /**
     * Typed as plain View, so whatever widget the layout uses for this id is accepted without a
     * cast.
     */
    public View ll_live_status;
    public TextView tv_status;
    public TextView tv_call;
    public ImageView iv_chat;
    /**
     * Same object as itemView, kept under its own name so lookups and callers can refer to it.
     */
    public View root;

    public IndexNearbyViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        // Each lookup runs once per holder. An id missing from the layout leaves its field null. A
        // view of another type under an id throws ClassCastException here, at construction rather
        // than at bind time.
        big_layout = (RelativeLayout) root.findViewById(R.id.big_layout);
        tv_item_nearby_nick = (TextView) root.findViewById(R.id.tv_item_nearby_nick);
        iv_item_nearby_avatar = (SimpleDraweeView) root.findViewById(R.id.iv_item_nearby_avatar);
        tv_item_nearby_locate = (TextView) root.findViewById(R.id.tv_item_nearby_locate);
        tv_item_nearby_status = (TextView) root.findViewById(R.id.tv_item_nearby_status);
        tv_item_nearby_sign = (TextView) root.findViewById(R.id.tv_item_nearby_sign);
        ll_gender_box_big = (LinearLayout) root.findViewById(R.id.ll_gender_box_big);
        iv_gender_big = (ImageView) root.findViewById(R.id.iv_gender_big);
        tv_age_big = (TextView) root.findViewById(R.id.tv_age_big);
        // The divider views and ll_live_status are taken as View, so no cast can fail for them.
        leftLine = root.findViewById(R.id.leftLine);
        rightLine = root.findViewById(R.id.rightLine);
        ll_item_nearby = (LinearLayout) root.findViewById(R.id.ll_item_nearby);
        small_layout = (RelativeLayout) root.findViewById(R.id.small_layout);
        civ_avatar = (SimpleDraweeView) root.findViewById(R.id.civ_avatar);
        tv_nickname = (TextView) root.findViewById(R.id.tv_nickname);
        tv_location = (TextView) root.findViewById(R.id.tv_location);
        tv_distance_time = (TextView) root.findViewById(R.id.tv_distance_time);
        ll_gender_box = (LinearLayout) root.findViewById(R.id.ll_gender_box);
        iv_gender = (ImageView) root.findViewById(R.id.iv_gender);
        tv_age = (TextView) root.findViewById(R.id.tv_age);
        ll_live_status = root.findViewById(R.id.ll_live_status);
        tv_status = (TextView) root.findViewById(R.id.tv_status);
        tv_call = (TextView) root.findViewById(R.id.tv_call);
        iv_chat = (ImageView) root.findViewById(R.id.iv_chat);
    }
}
