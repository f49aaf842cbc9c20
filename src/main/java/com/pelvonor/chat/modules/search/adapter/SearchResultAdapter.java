/*
 * Shows user search results as rows with avatar, nickname, location, last-online text, id, age and
 * gender badge, plus either a room-status label or a call button. Results arrive in pages through
 * addAll and are wiped with clear. Tapping a row opens that user's HomepageActivity. The status
 * label joins the user's current voice room through RoomController, and the call button starts a
 * video chat through AVChatController, ending any speed-dating session first.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    private List<User> mData = new ArrayList<>();
    /**
     * Public and never filled in this class; clear empties it together with the results.
     */
    public ArrayList<User> selectedItems = new ArrayList<>();
    private Context context;
    private NearConfig nearConfig;
    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setNearConfig(NearConfig nearConfig) {
        this.nearConfig = nearConfig;
    }

    /**
     * Both lists are emptied before the single full refresh.
     */
    public void clear() {

        if (mData != null) {
            selectedItems.clear();
            mData.clear();
        }

        notifyDataSetChanged();
    }

    public void addAll(List<User> list) {
        // The start index is read before appending, so 10 rows plus 5 users notifies positions 10
        // to 14 as inserted. An empty page makes addAll return false, so no notification is sent.
        int lastIndex = this.mData.size();
        if (this.mData.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position) {
        // The user is captured as final, so every listener set below acts on the user bound to
        // this position.
        final User user = mData.get(position);
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_name.setText(user.getNickname());


        // With no province this is just the city. A null city counts as "", so the row
        // is hidden only when the province is null and the city is null or "".
        String location = (user.getProvince() != null ? user.getProvince() + " " : "") + (user.getCity() != null ? user.getCity() : "");
        if (location.isEmpty()) {
            holder.tv_location.setVisibility(View.GONE);
        } else {
            holder.tv_location.setVisibility(View.VISIBLE);
        }
        holder.tv_location.setText(location);

        String distance_time = "";
        // A null value leaves the text empty.
        if (user.getLast_online_at_text() != null)
            distance_time += user.getLast_online_at_text();
        holder.tv_distance_time.setText(distance_time);

        // The search_id string resource is used as a format pattern, with the uid as its argument.
        holder.tv_id.setText(String.format(context.getResources().getString(R.string.search_id), user.getUid()));

        holder.tv_status.setText(user.getIn_room_text());
        // An in_room value of exactly "0" means the user is in no room, so the call button
        // replaces the status label. Any other value shows the status and hides the call button.
        // getIn_room() must be non-null here.
        if (user.getIn_room().equals("0")) {
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_call.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_call.setVisibility(View.GONE);
        }

        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                // The in_room string is parsed to a Long and printed back, so "0012" becomes "12",
                // and a non-numeric value throws NumberFormatException. Both covers are set on
                // RoomController before the room is started.
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(user.getIn_room())));
            }
        });

        // Gender 2 gets the girl background and icon; every other value gets the boy styling.
        if (user.getGender() == 2) {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_man);
        }

        holder.tv_age.setText(String.valueOf(user.getAge()));

        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With SpeedDatingState at 0 the chat starts at once. Otherwise the current date
                // is ended first, and the chat is started only from the endDatingSuccess callback.
                if (MyApplication.SpeedDatingState == 0)
                    AVChatController.getInstance().startVideoChat(context, String.valueOf(user.getUid()), CreateInType.AVCHAT.getValue(), null);
                else
                    SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            AVChatController.getInstance().startVideoChat(context, String.valueOf(user.getUid()), CreateInType.AVCHAT.getValue(), null);
                        }
                    });
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The profile screen receives the user id under the "uid" extra.
                intent.putExtra("uid", user.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Views are looked up once per inflated item_search_result row and kept for reuse.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_age;
        public SimpleDraweeView civ_avatar;
        public ImageView iv_gender;
        public TextView tv_location;
        public TextView tv_status;
        private TextView tv_id;
        public ImageView iv_chat;
        public TextView tv_distance_time;
        public LinearLayout ll_gender_box;
        public Button tv_call;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.textView_nickname);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_distance_time = (TextView) itemView.findViewById(R.id.tv_distance_time);
            ll_gender_box = (LinearLayout) itemView.findViewById(R.id.ll_gender_box);
            iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_id = (TextView) itemView.findViewById(R.id.search_id);
            tv_call = (Button) itemView.findViewById(R.id.tv_call);
            iv_chat = (ImageView) itemView.findViewById(R.id.iv_chat);
        }
    }
}
