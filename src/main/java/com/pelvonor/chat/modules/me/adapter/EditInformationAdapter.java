/*
 * Drives a profile-editing list: a RecyclerView adapter whose rows are fixed by position, with row
 * labels from a string-array resource and current values from a parallel list of strings supplied
 * through updateApter. getItemViewType maps each position to one of five layouts (progress,
 * section title, plain data, large text, tag grid). onCreateViewHolder wires a click on every row
 * except the progress row to startItemActiviy, and onBindViewHolder fills each row from the label
 * array, the value list and the tag list. startItemActiviy turns a clicked position into an action
 * on the owning EditInformationActivity: either one of its picker methods or
 * startActivityForResult, usually with the position constant as the request code. Until the list
 * overload of updateApter supplies values, binding shows labels only and clicks return early.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.EditInformationEditorActivity;
import com.pelvonor.chat.modules.me.EditInformationJobActivity;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.pelvonor.chat.modules.me.EditInformationNicknameActivity;
import com.pelvonor.chat.modules.me.EditInformationPhoneActivity;
import com.pelvonor.chat.modules.me.EditInformationProvinceActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Label array, value list and tag list are all indexed by adapter position. Once the value list is
 * non-empty it must have an entry for every position up to the label array length, or
 * get(position) during binding throws IndexOutOfBoundsException.
 */
public class EditInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = EditInformationAdapter.class.getSimpleName();

    /**
     * These numbers are adapter positions and must stay in step with both the label array order
     * and the hard-coded positions in getItemViewType and onBindViewHolder. startItemActiviy also
     * reuses most of them as request codes, so renumbering one changes which result the activity
     * receives.
     */
    public static final int EDIT_INFORMATION_ITEM_PROGRESS = 0; // 资料完整度
    public static final int EDIT_INFORMATION_ITEM_PERSONAL = 1;
    public static final int EDIT_INFORMATION_ITEM_HEAD_PORTRAIT = 2; // 头像
    public static final int EDIT_INFORMATION_ITEM_COVER_MAP = 3; // 封面图片
    public static final int EDIT_INFORMATION_ITEM_COVER_BG = 4;
    public static final int EDIT_INFORMATION_ITEM_NICKNAME = 5; // 昵称
    public static final int EDIT_INFORMATION_ITEM_SEX = 6; // 性别
    public static final int EDIT_INFORMATION_ITEM_AGE = 7; // 年龄
    public static final int EDIT_INFORMATION_ITEM_HEIGHT = 8; // 身高
    public static final int EDIT_INFORMATION_ITEM_WEIGHT = 9; // 体重
    public static final int ME_EDIT_LABEL = 10; // 个性标签
    public static final int EDIT_INFORMATION_ITEM_FRIEND = 11;
    public static final int EDIT_INFORMATION_ITEM_JOB = 12; // 职业
    public static final int EDIT_INFORMATION_ITEM_LOCATION = 13; // 常驻位置
    public static final int EDIT_INFORMATION_ITEM_PHONE = 14; // 手机号
    public static final int EDIT_INFORMATION_ITEM_SIGN = 15; // 个性签名
    public static final int EDIT_INFORMATION_ITEM_SELF_INTRODUCTION = 16; // 自我介绍
    public static final int EDIT_INFORMATION_ITEM_LOOCKED = 17;
    public static final int EDIT_INFORMATION_ITEM_EMOTION = 18;
    public static final int EDIT_INFORMATION_ITEM_LOVE = 19;
    public static final int EDIT_INFORMATION_ITEM_SEXS = 20;
    public static final int EDIT_INFORMATION_ITEM_REQUIRE = 21;
    public static final int EDIT_INFORMATION_ITEM_SPEEK_BG = 22;

    /**
     * The activity is kept for startActivityForResult and its picker methods. The application
     * context is used for resources and for building intents.
     */
    private EditInformationActivity activity;
    private Context mContext;
    private List<String> mEditInformationUser;
    /**
     * Final only as a reference. Binding row 3 can overwrite element 4 in place, so the labels can
     * change after construction.
     */
    private final String[] mEditInformationList;
    /**
     * This same list object is handed to each EditInformationLabelAdapter and read by the span
     * lookup. updateApter replaces the reference, so adapters created before the replacement keep
     * the old list.
     */
    private ArrayList<Tag> mEditInformationLabel = new ArrayList<>();
    private User user;

    /**
     * Private view types returned by getItemViewType. They are distinct from the public position
     * constants above, even though some share numbers.
     */
    private static final int EDIT_INFORMATION_PROGRESS = 0;
    private static final int EDIT_INFORMATION_TITLE = 1;
    private static final int EDIT_INFORMATION_DATA = 2;
    private static final int EDIT_INFORMATION_DATA_LARGE = 3;
    private static final int EDIT_INFORMATION_DATA_LABEL = 4;

    /**
     * Item count comes straight from the resource array. The value list starts empty, so the first
     * layout pass shows labels only until updateApter supplies data.
     */
    public EditInformationAdapter(EditInformationActivity context, User user) {
        mContext = context.getApplicationContext();
        activity = context;
        mEditInformationList = mContext.getResources().getStringArray(R.array.edit_information_item);
        this.mEditInformationUser = new ArrayList<>();
        this.user = user;

    }

    /**
     * Any position not listed here is a plain data row. For example, position 0 is the progress
     * row, 10 the tag grid, 1, 11 and 17 section titles, 15, 16, 19, 20 and 21 large text rows,
     * and 12 a data row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = EDIT_INFORMATION_DATA;
        if (position == 0) {
            type = EDIT_INFORMATION_PROGRESS;
        } else if (position == 10){
            type = EDIT_INFORMATION_DATA_LABEL;
        } else if (position == 1 || position == 11 || position == 17){
            type = EDIT_INFORMATION_TITLE;
        } else if (position == 15 || position == 16 || position == 19 || position == 20 || position == 21) {
            type = EDIT_INFORMATION_DATA_LARGE;
        }
        return type;
    }

    /**
     * Click listeners are attached once per holder and read getAdapterPosition at click time, so a
     * recycled holder always reports its current row instead of the row it was created for.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case EDIT_INFORMATION_PROGRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_information_item_progress, parent, false);
                holder = new ProgressViewHolder(view);
                break;
            case EDIT_INFORMATION_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_information_item_title, parent, false);
                final TitleViewHolder titleHolder = new TitleViewHolder(view);
                holder = titleHolder;
                // Title rows are clickable, but startItemActiviy has no case for positions 1, 11
                // or 17, so a click on them does nothing.
                titleHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(titleHolder.getAdapterPosition());
                    }
                });
                break;
            case EDIT_INFORMATION_DATA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_information_item_data, parent, false);
                final DataViewHolder dataHolder = new DataViewHolder(view);
                dataHolder.dataView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(dataHolder.getAdapterPosition());
                    }
                });
                holder = dataHolder;
                break;
            case EDIT_INFORMATION_DATA_LARGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_information_item_data_large, parent, false);
                final DataViewLargeHolder dataLargeHolder = new DataViewLargeHolder(view);
                dataLargeHolder.dataLargeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(dataLargeHolder.getAdapterPosition());
                    }
                });
                holder = dataLargeHolder;
                break;
            case EDIT_INFORMATION_DATA_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_information_item_data_label, parent, false);
                final LabelViewHolder labelHolder = new LabelViewHolder(view);
                labelHolder.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(labelHolder.getAdapterPosition());
                    }
                });
                holder = labelHolder;
                break;
            // The five private view types are the only values getItemViewType returns, so this
            // branch is reached only if that mapping changes. The method then returns a null
            // holder.
            default:
                Log.e(TAG, "-----------onCreateViewHolder--------------view == null");
                break;
        }
        return holder;
    }

    /**
     * Each row type resets every property it touches (visibility, height, text, icon), because
     * holders are recycled and would otherwise keep state set for another position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mEditInformationList != null && mEditInformationUser!= null) {
            switch (getItemViewType(position)) {
                case EDIT_INFORMATION_PROGRESS:
                    // The progress row is always given a height of zero, so its text and bar are
                    // filled in but take no space on screen.
                    ViewGroup.LayoutParams layoutParams2 = ((ProgressViewHolder)holder).progressView.getLayoutParams();
                    layoutParams2.height = OtherUtils.dpToPx(0);
                    ((ProgressViewHolder)holder).progressView.setLayoutParams(layoutParams2);

                    if (mEditInformationUser.size() == 0) {
                        ((ProgressViewHolder)holder).progressText.setText(mEditInformationList[position]);
                    } else {
                        // The value at position 0 must parse as an integer, or Integer.parseInt
                        // throws. The percentage assumes a maximum of 20: for example, 15 gives 15
                        // / 20.0 * 100 = 75, while the bar is set to the raw 15.
                        int progress = Integer.parseInt(this.mEditInformationUser.get(position));
                        ((ProgressViewHolder)holder).progressText.setText(mContext.getString(R.string.edit_information_item_data_perfection, (int)(progress / 20.0 * 100)));
                        ((ProgressViewHolder)holder).progressBar.setProgress(progress);
                    }
                    break;
                case EDIT_INFORMATION_TITLE: {
                    // Title rows show the label until values arrive, then the string stored at the
                    // same position in the value list.
                    if (mEditInformationUser.size() == 0) {
                        ((TitleViewHolder)holder).titleText.setText(this.mEditInformationList[position]);
                    } else {
                        ((TitleViewHolder)holder).titleText.setText(this.mEditInformationUser.get(position));
                    }
                    break;
                }
                // Data rows start from a known state: subtitle and image hidden, value text and
                // row visible, default arrow icon. Later branches then switch on only what a given
                // position needs.
                case EDIT_INFORMATION_DATA:
                    ((DataViewHolder)holder).subTitle.setVisibility(View.GONE);
                    ((DataViewHolder)holder).simpleDraweeView.setVisibility(View.GONE);
                    ((DataViewHolder)holder).titleEdit.setVisibility(View.VISIBLE);
                    ((DataViewHolder)holder).dataView.setVisibility(View.VISIBLE);
                    ((DataViewHolder)holder).arrows.setImageResource(R.drawable.jinruxiaojiantou);
                    // Positions 2 to 4 are image rows at 63dp that show a SimpleDraweeView instead
                    // of value text. All other data rows use 44dp.
                    if (position > 1 && position < 5){
                        ViewGroup.LayoutParams layoutParams = ((DataViewHolder)holder).dataView.getLayoutParams();
                        layoutParams.height = OtherUtils.dpToPx(63);
                        ((DataViewHolder)holder).dataView.setLayoutParams(layoutParams);
                        ((DataViewHolder)holder).simpleDraweeView.setVisibility(View.VISIBLE);
                        ((DataViewHolder)holder).titleEdit.setVisibility(View.GONE);
                        // An empty string is skipped so no image request is made. The stored value
                        // goes through OtherUtils.getFileUrl to build the URI.
                        if (mEditInformationUser.size() != 0 && (!mEditInformationUser.get(position).equals(""))) {
                            if (position == 3 ){
                                ((DataViewHolder)holder).simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mEditInformationUser.get(position)));
                            } else {
                                ((DataViewHolder)holder).simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mEditInformationUser.get(position)));
                            }
                        }
                        // Row 3 is collapsed to zero height and hidden only when the stored gender
                        // preference is 1 and the user's is_show is 0. The user field must be
                        // non-null by then, since getIs_show is called on it directly.
                        if (position == 3) {
                            if (PreferenceManager.getInstance().getUserGender() == 1){
                                 if (user.getIs_show() == 0) {
                                    ViewGroup.LayoutParams layoutParams1 = ((DataViewHolder)holder).dataView.getLayoutParams();
                                    layoutParams1.height = OtherUtils.dpToPx(0);
                                    ((DataViewHolder)holder).dataView.setLayoutParams(layoutParams1);
                                     ((DataViewHolder)holder).dataView.setVisibility(View.GONE);
                                    // The label for position 4 is replaced in the shared array.
                                    // Row 4 shows the new label only when it is bound after this
                                    // point, so its title depends on binding order.
                                    mEditInformationList[4] = mContext.getResources().getString(R.string.edit_information_item_boy_speek_bg);
                                }
                            }
                        }
                    } else {
                        // Re-sets the 44dp height explicitly, because a recycled holder may carry
                        // 63dp or zero from an image row.
                        ViewGroup.LayoutParams layoutParams = ((DataViewHolder)holder).dataView.getLayoutParams();
                        layoutParams.height = OtherUtils.dpToPx(44);
                        ((DataViewHolder)holder).dataView.setLayoutParams(layoutParams);
                    }
                    ((DataViewHolder)holder).titleName.setText(this.mEditInformationList[position]);
                    // Null, empty, the placeholder 秘密 and "0" all count as unset. For example, a
                    // stored weight of "0" shows the default-select prompt instead of the number.
                    if (mEditInformationUser.size() == 0 || mEditInformationUser.get(position) == null || mEditInformationUser.get(position).equals("") || mEditInformationUser.get(position).equals("秘密") || mEditInformationUser.get(position).equals("0")) {
                        // The image rows 2 to 4 show no prompt text when unset. Position 14 shows
                        // the add prompt, and every other unset row shows the select prompt.
                        if (position < 5) {
                            ((DataViewHolder)holder).titleEdit.setText("");
                        } else {
                            if (position == 14) {
                                ((DataViewHolder)holder).titleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_add));
                            } else {
                                ((DataViewHolder)holder).titleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultselect));
                            }
                        }
                    } else {
                        ((DataViewHolder)holder).titleEdit.setText(this.mEditInformationUser.get(position));
                    }
                    // Position 6 is display-only. Its text is cleared, a not-editable subtitle is
                    // shown, and startItemActiviy has no case for it.
                    if (position == 6) {
                        ((DataViewHolder)holder).subTitle.setVisibility(View.VISIBLE);
                        ((DataViewHolder)holder).subTitle.setText(mContext.getString(R.string.edit_information_item_sex_notedit));
                        ((DataViewHolder)holder).titleEdit.setText("");
                        // The arrow slot shows a gender icon instead: the woman icon when the
                        // stored value is exactly "2", the man icon for any other loaded value.
                        if (mEditInformationUser.size() != 0 ) {
                            ((DataViewHolder)holder).arrows.setImageResource(mEditInformationUser.get(position).equals("2") ? R.drawable.user_home_zhuye_woman_icon : R.drawable.user_home_zhuye_man_icon);
                        }
                    }
                    break;
                // Large rows show the label in the title and switch layout depending on whether a
                // value is set.
                case EDIT_INFORMATION_DATA_LARGE:
                    ((DataViewLargeHolder)holder).largeTitleName.setText(this.mEditInformationList[position]);
                    // When unset (null, empty or "0"), the row is 44dp with the sub-content hidden
                    // and an edit prompt in the value field.
                    if (mEditInformationUser.size() == 0 || mEditInformationUser.get(position) == null || mEditInformationUser.get(position).equals("") || mEditInformationUser.get(position).equals("0")) {
                            ViewGroup.LayoutParams layoutParams = ((DataViewLargeHolder)holder).dataLargeView.getLayoutParams();
                            layoutParams.height = OtherUtils.dpToPx(44);
                            ((DataViewLargeHolder)holder).dataLargeView.setLayoutParams(layoutParams);
                            ((DataViewLargeHolder)holder).subContent.setVisibility(View.GONE);
                        ((DataViewLargeHolder)holder).largeTitleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultedit));
                    } else {
                        // When set, the row grows to 73dp and the full text goes into the
                        // sub-content view, with the value field blank.
                        ViewGroup.LayoutParams layoutParams = ((DataViewLargeHolder)holder).dataLargeView.getLayoutParams();
                        layoutParams.height = OtherUtils.dpToPx(73);
                        ((DataViewLargeHolder)holder).dataLargeView.setLayoutParams(layoutParams);
                        ((DataViewLargeHolder)holder).largeTitleEdit.setText("");
                        ((DataViewLargeHolder)holder).subContent.setVisibility(View.VISIBLE);
                        ((DataViewLargeHolder)holder).subContent.setText(this.mEditInformationUser.get(position));
                    }
                    break;
                case EDIT_INFORMATION_DATA_LABEL:
                    ((LabelViewHolder)holder).labelText.setText(this.mEditInformationList[position]);
                        // A fresh adapter and layout manager are created on every bind of the tag
                        // row. Both read mEditInformationLabel as it stands at that moment.
                        EditInformationLabelAdapter labelAdapter = new EditInformationLabelAdapter(mContext, this.mEditInformationLabel, activity);
                        // The grid has 25 spans, and each tag claims a width from its name length
                        // so shorter names pack more per line.
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,25);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // The lookup's position parameter shadows the outer one and
                                // indexes the tag list. A name of length n takes n + 2 spans,
                                // except length 5, which takes 6. For example, 3 characters give 5
                                // spans, and 4 or 5 characters both give 6.
                                int length = mEditInformationLabel.get(position).getName().length();
                                return  length == 5 ? (length - 1 + 2) : (length + 2);
                            }
                        });
                        ((LabelViewHolder)holder).labelGrildView.setLayoutManager(gridLayoutManager);
                        ((LabelViewHolder)holder).labelGrildView.setAdapter(labelAdapter);
                    // The tag row's prompt depends only on the tag list, not the value list: the
                    // select prompt when it has no tags, otherwise the modify prompt.
                    if (mEditInformationLabel.size() == 0) {
                        ((LabelViewHolder)holder).labelEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultselect));
                    } else {
                        ((LabelViewHolder)holder).labelEdit.setText(mContext.getResources().getString(R.string.edit_information_item_fix));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row count is fixed by the label array and does not depend on how many values have loaded.
     */
    @Override
    public int getItemCount() {
        return mEditInformationList.length;
    }

    /**
     * The title holder keeps the whole item view as the click target.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        View titleView;
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.edit_information_item_title);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        View progressView;
        ProgressBar progressBar;
        TextView progressText;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            this.progressView = itemView;
            this.progressText = (TextView) itemView.findViewById(R.id.data_perfection);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.data_perfection_progress);
        }
    }

    /**
     * Holds every view a data row may switch between, such as value text for plain rows and a
     * drawee image for rows 2 to 4.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {

        View dataView;
        ImageView arrows;
        SimpleDraweeView simpleDraweeView;
        TextView titleName;
        TextView titleEdit;
        TextView subTitle;

        public DataViewHolder(View itemView) {
            super(itemView);
            dataView = itemView;
            titleName = (TextView) itemView.findViewById(R.id.edit_information_item_name);
            titleEdit = (TextView) itemView.findViewById(R.id.edit_information_item_edit);
            subTitle = (TextView) itemView.findViewById(R.id.edit_information_item_subtitle);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.edit_information_item_image_cicle);
            arrows = (ImageView) itemView.findViewById(R.id.edit_information_item_arrow);
            
        }
    }

    static class DataViewLargeHolder extends RecyclerView.ViewHolder {

        View dataLargeView;
        TextView largeTitleName;
        TextView largeTitleEdit;
        TextView subContent;

        public DataViewLargeHolder(View itemView) {
            super(itemView);
            dataLargeView = itemView;
            largeTitleName = (TextView) itemView.findViewById(R.id.edit_information_item_large_name);
            largeTitleEdit = (TextView) itemView.findViewById(R.id.edit_information_item_large_edit);
            subContent = (TextView) itemView.findViewById(R.id.edit_information_item_large_subcontent);
            
        }
    }

    
    /**
     * Holds the nested RecyclerView that shows the tag grid inside the single tag row.
     */
    static class LabelViewHolder extends RecyclerView.ViewHolder {

        View labelView;
        TextView labelText;
        TextView labelEdit;
        RecyclerView labelGrildView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelView = itemView;
            labelText = (TextView) itemView.findViewById(R.id.edit_information_item_label_name);
            labelEdit = (TextView) itemView.findViewById(R.id.edit_information_item_label_edit);
            labelGrildView = (RecyclerView) itemView.findViewById(R.id.edit_information_item_label_grild);
        }
    }

    /**
     * Maps a clicked adapter position to an editing action. Most cases hand the current value to
     * the editor and use the position constant as the request code.
     */
    private void startItemActiviy(int position) {
        // Clicks are ignored until values have loaded. A position of -1 from getAdapterPosition
        // passes this check but matches no case below.
        if (mEditInformationUser == null || mEditInformationUser.size() == 0 || position >= mEditInformationList.length || activity == null) {
            Log.e(TAG, "-------------------startItemActiviy ---------------------mEditInformationList = null || activity = null");
            return;
        }

        // Positions with no case (0, 1, 6, 11, 17, 22) do nothing when clicked.
        switch (position){
            case EDIT_INFORMATION_ITEM_HEAD_PORTRAIT:
                activity.uploadAvatar();
                break;
            case EDIT_INFORMATION_ITEM_COVER_MAP:
                activity.uploadCover();
                break;
            case EDIT_INFORMATION_ITEM_COVER_BG:
                // The background picker is started with request code 22, the same number as
                // EDIT_INFORMATION_ITEM_SPEEK_BG, not with this row's own constant 4.
                Intent intents = new Intent(mContext, ChatBackgroundActivity.class);
                intents.putExtra("type","speek");
                activity.startActivityForResult(intents, 22);
                break;
            case EDIT_INFORMATION_ITEM_NICKNAME:
                Intent intent = new Intent(mContext, EditInformationNicknameActivity.class);
                // The current value is passed so the editor opens pre-filled. The same pattern is
                // used for job, phone and the text editors.
                intent.putExtra("nickname", mEditInformationUser.get(position));
                activity.startActivityForResult(intent, EDIT_INFORMATION_ITEM_NICKNAME);
                break;
                
            // Age, height, weight and emotion are edited through picker methods on the activity,
            // not through a separate screen.
            case EDIT_INFORMATION_ITEM_AGE:
                activity.showBirthdayWindow();
                break;
            case EDIT_INFORMATION_ITEM_HEIGHT:
                activity.showUserHeightRange(mEditInformationUser.get(position));
                break;
            case EDIT_INFORMATION_ITEM_WEIGHT:
                activity.showUserWeightRange(mEditInformationUser.get(position));
                break;
            case ME_EDIT_LABEL:
                Intent intents1 = new Intent(mContext, EditInformationLabelActivity.class);
                intents1.putExtra("label", mEditInformationLabel);
                // The current tag list is passed so the
                // editor starts from it.
                activity.startActivityForResult(intents1, ME_EDIT_LABEL);
                break;
            case EDIT_INFORMATION_ITEM_JOB:
                Intent intent2 = new Intent(mContext, EditInformationJobActivity.class);
                intent2.putExtra("job", mEditInformationUser.get(position));
                activity.startActivityForResult(intent2, EDIT_INFORMATION_ITEM_JOB);
                break;
            // The location editor receives no current value.
            case EDIT_INFORMATION_ITEM_LOCATION:
                Intent intent3 = new Intent(mContext, EditInformationProvinceActivity.class);
                activity.startActivityForResult(intent3, EDIT_INFORMATION_ITEM_LOCATION);
                break;
            case EDIT_INFORMATION_ITEM_PHONE:
                Intent intent4 = new Intent(mContext, EditInformationPhoneActivity.class);
                intent4.putExtra("editphone", mEditInformationUser.get(position));
                // The gift id is added only when a user is set. It is read through getPhone_gift
                // without a null check on its result.
                if (user != null)
                    intent4.putExtra("giftphone",user.getPhone_gift().getId());
                activity.startActivityForResult(intent4, EDIT_INFORMATION_ITEM_PHONE);
                break;
            case EDIT_INFORMATION_ITEM_SIGN:
                // One editor activity serves five text fields. The editor_type extra selects the
                // field, and the value travels under a key equal to that type string.
                Intent intent5 = new Intent(mContext, EditInformationEditorActivity.class);
                intent5.putExtra("editor_type", "editor_sign");
                intent5.putExtra("editor_sign", mEditInformationUser.get(position));
                activity.startActivityForResult(intent5, EDIT_INFORMATION_ITEM_SIGN);
                break;
            case EDIT_INFORMATION_ITEM_SELF_INTRODUCTION:
                Intent intent6 = new Intent(mContext, EditInformationEditorActivity.class);
                intent6.putExtra("editor_type", "editor_introduction");
                intent6.putExtra("editor_introduction", mEditInformationUser.get(position));
                activity.startActivityForResult(intent6, EDIT_INFORMATION_ITEM_SELF_INTRODUCTION);
                break;
            case EDIT_INFORMATION_ITEM_EMOTION:
                activity.showUserEmotionRange(mEditInformationUser.get(position));
                break;
            case EDIT_INFORMATION_ITEM_LOVE:
                Intent intent8 = new Intent(mContext, EditInformationEditorActivity.class);
                intent8.putExtra("editor_type","editor_love");
                intent8.putExtra("editor_love",mEditInformationUser.get(position));
                activity.startActivityForResult(intent8, EDIT_INFORMATION_ITEM_LOVE);
                break;
            case EDIT_INFORMATION_ITEM_SEXS:
                Intent intent9 = new Intent(mContext, EditInformationEditorActivity.class);
                intent9.putExtra("editor_type", "editor_sexs");
                intent9.putExtra("editor_sexs", mEditInformationUser.get(position));
                activity.startActivityForResult(intent9, EDIT_INFORMATION_ITEM_SEXS);
                break;
            case EDIT_INFORMATION_ITEM_REQUIRE:
                Intent intent10 = new Intent(mContext, EditInformationEditorActivity.class);
                intent10.putExtra("editor_type", "editor_require");
                intent10.putExtra("editor_require", mEditInformationUser.get(position));
                activity.startActivityForResult(intent10, EDIT_INFORMATION_ITEM_REQUIRE);
                break;
        }

    }

    /**
     * Replaces values, user and, when the user is non-null, the tag list, then redraws every row.
     * This is the only overload that notifies the RecyclerView.
     */
    public void updateApter(List<String> mUserList, User user) {
        // Clearing happens on the previously held list object before the reference is swapped, so
        // a list passed in an earlier call is emptied.
        this.mEditInformationUser.clear();
        this.mEditInformationUser = mUserList;
        this.user = user;
        if (user != null)
        this.mEditInformationLabel = user.getTag_list();
        notifyDataSetChanged();
    }

    /**
     * Only swaps the user. No redraw is triggered, so rows that depend on the user change on the
     * next bind.
     */
    public void updateApter(User user) {
        this.user = user;
    }

    /**
     * Overwrites one value in place without notifying. The caller must trigger a rebind for it to
     * appear, and the position must already exist in the list.
     */
    public void updateApter(int position, String values) {
        this.mEditInformationUser.set(position, values);
    }

    /**
     * Replaces the tag list reference without notifying. The tag row shows the new tags only after
     * it is rebound, when a new label adapter is built from this list.
     */
    public void updateApter(ArrayList<Tag> values) {
        this.mEditInformationLabel = values;
    }



}
