/*
 * RecyclerView adapter for the task list. Each row shows a task's title, intro, reward and button
 * text, and the button is enabled only in state 1. A tap sends a task log request with the task's
 * id. On an ok answer the task object switches to state 2 with new button text, and the whole list
 * rebinds, which disables the button. clear and addAll don't notify.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TaskList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The task list: each task with its reward and its button. A done task (state 1) collects its
 * reward through the task log; a collected one (state 2) is shown done.
 */
public class WealthWomenAdapter extends RecyclerView.Adapter<WealthWomenAdapter.Holder> {
    /**
     * Values of a task's getState(); only STATE_DONE lets the button collect.
     */
    public static final int STATE_TODO = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_COLLECTED = 2;

    private final Context context;
    private final List<TaskList.TaskListBean> data = new ArrayList<>();

    public WealthWomenAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        data.clear();
    }

    public void addAll(List<TaskList.TaskListBean> list) {
        data.addAll(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.s_item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final TaskList.TaskListBean task = data.get(position);
        holder.title.setText(task.getTitle());
        holder.intro.setText(task.getIntro());
        holder.prize.setText(task.getPrize());
        holder.button.setText(task.getButton_text());
        // Any state other than 1, including unknown ones, disables the button.
        holder.button.setEnabled(task.getState() == STATE_DONE);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time: collect changes this same task object, so a tap that
                // lands after success but before the rebind does nothing.
                if (task.getState() == STATE_DONE) {
                    collect(task);
                }
            }
        });
    }

    private void collect(final TaskList.TaskListBean task) {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiTaskLogCreate("&task_id=" + task.getId()), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error code handled by showErrorCode, or a status other than ok, leaves the
                // task unchanged and its button enabled.
                if (!MySingleton.showErrorCode(context, response) && "ok".equals(response.optString("status"))) {
                    task.setState(STATE_COLLECTED);
                    task.setButton_text("已领取");
                    // Rebinds every row, since collect doesn't know the task's position.
                    notifyDataSetChanged();
                    ToastUtils.getInstance().showToast(context, "领取成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast, and the task can still be collected.
                ToastUtils.getInstance().showToast(context, context.getString(R.string.task_accept_award_faild));
            }
        });
        // No retries, so a timed-out collect is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView intro;
        final TextView prize;
        final TextView button;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.s_task_title);
            intro = (TextView) itemView.findViewById(R.id.s_task_intro);
            prize = (TextView) itemView.findViewById(R.id.s_task_prize);
            button = (TextView) itemView.findViewById(R.id.s_task_button);
        }
    }
}
