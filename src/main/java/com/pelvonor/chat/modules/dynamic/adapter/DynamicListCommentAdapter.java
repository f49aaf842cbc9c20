/*
 * Lays out one dynamic as an optional head row, followed by its comments, and tells the two apart
 * by comparing a position with head(). The context comes from the hosting fragment's getActivity()
 * on each use, so it can be null once the fragment is detached. Tapping the head's comment count
 * or a comment row opens a CustomInputTextDialog, and any non-blank text goes to sendComment. When
 * the server accepts it, the parsed comment goes to the front of the comments, right under the
 * head row, and the dynamic's comment count goes up by one.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.DynamicDetailFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one dynamic: the dynamic itself in the first row, then its comments. A comment
 * is answered by tapping it; comment() writes a comment on the dynamic.
 */
public class DynamicListCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 is TYPE_DYNAMIC only while a dynamic is set; every other row is TYPE_COMMENT.
     */
    private static final int TYPE_DYNAMIC = 1;
    private static final int TYPE_COMMENT = 2;

    /**
     * The fragment is kept rather than its activity, so context() is looked up fresh on each use;
     * showInputDialog checks it for null before opening anything.
     */
    private final DynamicDetailFragment fragment;
    private final List<Comment> comments = new ArrayList<>();
    private Dynamic dynamic;

    public DynamicListCommentAdapter(DynamicDetailFragment fragment) {
        this.fragment = fragment;
    }

    private Context context() {
        return fragment.getActivity();
    }

    /**
     * Drops both the head row and all comments, so every position changes and a full refresh is
     * needed.
     */
    public void clear() {
        dynamic = null;
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Setting a dynamic where there was none adds the head row and pushes every comment down one
     * position, which is why the whole list is refreshed.
     */
    public void setDynamicData(Dynamic dynamic) {
        this.dynamic = dynamic;
        notifyDataSetChanged();
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void addAll(List<Comment> list) {
        // start comes from getItemCount(), so it counts the head row. With a dynamic and 3
        // comments, 5 new comments are reported at positions 4 to 8. A null or empty list reports
        // nothing, because addAll then returns false.
        int start = getItemCount();
        if (list != null && comments.addAll(list)) {
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Writes a comment on the dynamic.
     */
    public void comment() {
        showInputDialog("评论", null);
    }

    private int head() {
        // Either 1 or 0; every position-to-index conversion subtracts this.
        return dynamic != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With no dynamic, head() is 0, so no position is below it and every row is a comment.
        return position < head() ? TYPE_DYNAMIC : TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        return head() + comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DYNAMIC) {
            return new DynamicHolder(inflater.inflate(R.layout.s_item_dynamic_head, parent, false));
        }
        return new CommentHolder(inflater.inflate(R.layout.s_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Comment rows map back by subtracting the head row: with a dynamic set, position 3 reads
        // comments.get(2).
        if (holder instanceof DynamicHolder) {
            bindDynamic((DynamicHolder) holder);
        } else {
            bindComment((CommentHolder) holder, comments.get(position - head()));
        }
    }

    private void bindDynamic(DynamicHolder holder) {
        // This only runs when a dynamic is set, since the head row exists only then. With no
        // author, the avatar, the nickname and the avatar's click are left untouched.
        final User author = dynamic.getCreated_by_user();
        if (author != null) {
            OtherUtils.displayImage(context(), author.getAvatar(), holder.avatar, R.drawable.customer_avatar);
            holder.nickname.setText(author.getNickname());
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHomepage(author.getUid());
                }
            });
        }
        holder.time.setText(dynamic.getCreated_at_text());
        holder.content.setText(MoonUtil.makeSpannableStringTags(context(), dynamic.getContent() == null ? "" : dynamic.getContent(), 0.4f, 0));
        // Photos win over videos, and only the first entry of either list is shown; with neither,
        // the picture is hidden.
        if (dynamic.getPhoto_list() != null && !dynamic.getPhoto_list().isEmpty()) {
            holder.picture.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context(), dynamic.getPhoto_list().get(0).getFilename(), holder.picture, R.drawable.nim_image_default);
        } else if (dynamic.getVideo_list() != null && !dynamic.getVideo_list().isEmpty()) {
            holder.picture.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context(), dynamic.getVideo_list().get(0).getCover(), holder.picture, R.drawable.nim_image_default);
        } else {
            holder.picture.setVisibility(View.GONE);
        }
        holder.commentCount.setText("评论 " + dynamic.getComment_count());
        // Tapping the count writes a comment on the dynamic itself, the same as comment().
        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });
    }

    private void bindComment(CommentHolder holder, final Comment comment) {
        final User from = comment.getCreated_by_user();
        // A missing author or nickname gives an empty name, so the colored prefix is empty.
        String fromName = from != null && from.getNickname() != null ? from.getNickname() : "";
        OtherUtils.displayImage(context(), from != null ? from.getAvatar() : null, holder.avatar, R.drawable.customer_avatar);
        String prefix = fromName;
        // The prefix becomes a reply form only when the comment names a target user with a
        // nickname. From "A" to "B" with content "hi", the text is "A 回复 B: hi".
        if (comment.getTo_user() != null && comment.getTo_user().getNickname() != null) {
            prefix = fromName + " 回复 " + comment.getTo_user().getNickname();
        }
        SpannableString text = MoonUtil.makeSpannableStringTags(context(), prefix + ": " + (comment.getContent() == null ? "" : comment.getContent()), 0.4f, 0);
        // The color covers exactly the prefix. It does not cover the ": " or the content.
        text.setSpan(new ForegroundColorSpan(context().getResources().getColor(R.color.color_blue_comment_nickname)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(text);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from != null) {
                    openHomepage(from.getUid());
                }
            }
        });
        // Tapping a comment answers its author, whose uid is passed on as to_uid; a comment
        // without an author does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from != null) {
                    showInputDialog("回复" + from.getNickname() + "：", String.valueOf(from.getUid()));
                }
            }
        });
    }

    private void openHomepage(int uid) {
        Intent intent = new Intent(context(), HomepageActivity.class);
        intent.putExtra("uid", uid);
        context().startActivity(intent);
    }

    /**
     * Blank input is ignored. toUid names the user answered, or null for a comment on the dynamic.
     */
    private void showInputDialog(String hint, final String toUid) {
        // Nothing opens without a dynamic, since sendComment needs its id, or without an attached
        // activity.
        if (dynamic == null || context() == null) {
            return;
        }
        CustomInputTextDialog inputText = new CustomInputTextDialog(context());
        inputText.setHint(hint);
        inputText.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog inputTextDialog, CharSequence content) {
                String s = content.toString();
                // Whitespace-only input is dropped, but non-blank text is sent untrimmed.
                if (!s.trim().isEmpty()) {
                    sendComment(s, toUid);
                }
            }
        });
        inputText.show();
    }

    private void sendComment(String content, String toUid) {
        String encoded;
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to raw text is
            // not expected to run.
            encoded = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = content;
        }
        // For dynamic 42, the text "hi there" and a reply to user 7, this builds
        // "&created_in=dynamic&created_in_id=42&content=hi+there&to_uid=7". URLEncoder turns the
        // space into "+".
        String params = "&created_in=dynamic&created_in_id=" + dynamic.getId() + "&content=" + encoded;
        if (toUid != null && !toUid.isEmpty()) {
            params += "&to_uid=" + toUid;
        }
        // The context is captured once, so the toasts use the activity from the time of sending.
        final Context context = context();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCommentCreate(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The reply counts as success only when showErrorCode reports no error for it.
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        // The new comment is parsed from the whole response object.
                        Comment comment = JSON.parseObject(jsonObject.toString(), Comment.class);
                        if (dynamic != null) {
                            dynamic.setComment_count(dynamic.getComment_count() + 1);
                        }
                        // Index 0 of the comments is shown at position head(), right under the
                        // dynamic.
                        comments.add(0, comment);
                        // A full refresh covers both the inserted row and the head row's changed
                        // comment count.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // 5000 ms timeout with zero retries: each comment is tried once, and a timeout shows the
        // failure toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Views of the head row, looked up once when it is inflated.
     */
    static class DynamicHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView time;
        final TextView content;
        final ImageView picture;
        final TextView commentCount;

        DynamicHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.s_dynamic_avatar);
            nickname = (TextView) itemView.findViewById(R.id.s_dynamic_nickname);
            time = (TextView) itemView.findViewById(R.id.s_dynamic_time);
            content = (TextView) itemView.findViewById(R.id.s_dynamic_content);
            picture = (ImageView) itemView.findViewById(R.id.s_dynamic_picture);
            commentCount = (TextView) itemView.findViewById(R.id.s_dynamic_comment);
        }
    }

    /**
     * Views of a comment row; the author's name and the text share the single content view.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView content;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.s_comment_avatar);
            content = (TextView) itemView.findViewById(R.id.s_comment_content);
        }
    }
}
