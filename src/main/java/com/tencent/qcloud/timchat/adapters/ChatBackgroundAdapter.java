/*
 * Shows a grid of chat background images. When one is tapped, it saves that choice for the current
 * user through a GET request and then closes the hosting screen with a success result. The adapter
 * keeps its own list, filled by addAll and reset by clear. Each holder records its bound position
 * so its click handler can look the image up again. The context must be the background-picking
 * activity, because the click handler casts it to read the setting key.
 */
package com.tencent.qcloud.timchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.huakui.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBackgroundAdapter extends RecyclerView.Adapter<ChatBackgroundAdapter.ViewHoder> {
    /**
     * Backing list. It starts empty and is never reassigned, so getItemCount works before any data
     * arrives.
     */
    private List<Image> mDatas = new ArrayList<>();
    private Context context;

    public ChatBackgroundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends at the end and notifies only the new range: with 10 items held and 5 added, it
     * reports an insert at 10 of 5. An empty list makes addAll return false, so no notice is sent.
     */
    public void addAll(List<Image> list) {
        int lastIndex = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public Image getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHoder(View.inflate(context, R.layout.item_chat_background, null));
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, int position) {
        // Stores the position so the click handler built in the holder's constructor reads the
        // item currently shown in this cell.
        holder.setPos(position);
        OtherUtils.displayImage(context, getItem(position).getFilename(), holder.img);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHoder extends RecyclerView.ViewHolder {
        private ImageView img;
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ViewHoder(View view) {
            super(view);
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    return true;
                }
            });
            img = view.findViewById(R.id.img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query carries the user id, the setting key read from the activity, and
                    // the chosen image's file name as the value.
                    String params = "&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + ((ChatBackgroundActivity) context).getType() + "&value=" + getItem(pos).getFilename();

                    String url = ApiUtils.getApiUserSet(params);

                    JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(context);
                                // Only the picking activity is finished with RESULT_OK, so the
                                // screen that opened it learns that a background was set.
                                if (context instanceof ChatBackgroundActivity) {
                                    ((ChatBackgroundActivity) context).setResult(Activity.RESULT_OK);
                                    ((ChatBackgroundActivity) context).finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the popup is hidden, and the screen stays open so
                            // another image can be tapped.
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // Volley adds timeout times multiplier on each retry, so a multiplier of 1
                    // doubles the timeout: 5000, 10000, 20000, then 40000 ms over the 3 retries.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));

                    // Goes onto the shared request queue, and the listeners above run when it
                    // completes or gives up.
                    MySingleton.getInstance().getRequestQueue().add(stringRequest);
                }
            });

        }
    }
}
