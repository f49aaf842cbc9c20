/*
 * Fragment showing a task list loaded from task_list and letting the user claim a VIP gift.
 * initView wires the iv_receive click and the task RecyclerView, then calls lazyLoad, which always
 * calls initData; each response replaces the whole list. Tapping iv_receive sends the gift
 * request. A to_vip error opens a confirmation leading to RechargeActivity, a successful claim
 * opens a full-screen dialog listing the prizes, and a network failure shows a toast. The prize
 * dialog is created on the first successful claim and kept in popupWindow.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TaskList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;
import com.pelvonor.chat.modules.me.adapter.WealthWomenAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView mTaskRecyclerView;
    private WealthWomenAdapter adapter;
    private boolean isFirstLoad;
    private VipGiftAdaptor vipGiftAdaptor;
    /**
     * Prize dialog, created by showPopupWindow and reused; it stays null until a claim succeeds.
     */
    private Dialog popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_task, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.iv_receive).setOnClickListener(this); //领取VIP礼物点击事件
        mTaskRecyclerView = ((RecyclerView)rootView.findViewById(R.id.rv_task_list));
        mTaskRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WealthWomenAdapter(getContext());
        mTaskRecyclerView.setAdapter(adapter);

        // Loads right after wiring, since initData's callback fills the adapter created above.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() { //任务数据请求
        // There is no visibility or first-load check here, so every lazyLoad call sends a new
        // task_list request.
        initData();
    }

    private void initData() {
        if(isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }

        // Fixed query with no paging; ApiUtils.getApiUserInfo builds the full URL from it.
        String url = "task_list";
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //解析数据
                    PopLoading.getInstance().hide(getActivity());
                    TaskList mTaskList = new TaskList();
                    // response.get throws JSONException when task_list is missing; the catch then
                    // leaves the current rows unchanged.
                    mTaskList.setTask_list(JSON.parseArray(response.get("task_list").toString(), TaskList.TaskListBean.class));
                    // Clearing and then adding replaces the list; a null or empty task array
                    // leaves it empty.
                    adapter.clear();
                    if(mTaskList != null&& mTaskList.getTask_list() != null && mTaskList.getTask_list().size() != 0) {
                        adapter.addAll(mTaskList.getTask_list());
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure only the popup is hidden, and the previous list stays.
                PopLoading.getInstance().hide(getActivity());

            }
        });

        // 重试策略
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getVipGift() { //领取VIP礼物请求
        // The URL comes from its own helper rather than from getApiUserInfo.
        String url = ApiUtils.getApiUserGetVipPrize();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Matches only a non-ok status whose err_code is to_vip in any case, e.g.
                    // {"status":"fail","err_code":"TO_VIP"}; status ok or another err_code falls
                    // through.
                    if (response.has("status") && !response.getString("status").toString().equals("ok") && response.has("err_code") && response.getString("err_code").toString().equalsIgnoreCase("to_vip")) {
                        // A missing err_msg gives empty dialog text instead of an exception.
                        String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                        PopConfirmView.getInstance().setText(err_msg).setYesText("去开通VIP").setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent(getActivity(), RechargeActivity.class);
                                mIntent.putExtra("pagerPosition", 1);
                                startActivity(mIntent);
                            }
                        }).show(getActivity());
                    } else if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User_Vip_Gift mUser_Vip_Gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // A second status check: the dialog opens only for status ok, in any case.
                        if ("ok".equalsIgnoreCase(mUser_Vip_Gift.getStatus())) {
                            showPopupWindow(mUser_Vip_Gift.getPrize());//展示领取成功dialog
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure after the retries shows the task_accept_award_faild string as a short
                // toast.
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.task_accept_award_faild), Toast.LENGTH_SHORT).show();
            }
        });

        // 5000 ms first timeout and up to 3 retries; multiplier 1.0 makes Volley double the
        // timeout on each retry (5000, 10000, 20000, 40000 ms).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds the prize dialog on the first call and shows it; later calls show the existing dialog
     * again without refilling its list.
     */
    private void showPopupWindow(List<User_Vip_Gift.PrizeBean> award_infos) {
            if (popupWindow == null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.diaolog_get_vip_gift,null);
                // Both this button and the close icon below show the same toast and dismiss the
                // dialog.
                view.findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() { //领取按钮被点击
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),"领取成功",Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.iv_top_close).setOnClickListener(new View.OnClickListener() { //关闭弹出框
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),"领取成功",Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                });

                // Full-screen style; the no-title feature is requested before setContentView, as
                // Android requires.
                popupWindow = new Dialog(getActivity(),R.style.Dialog_Fullscreen);
                popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupWindow.setContentView(view);
                popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                popupWindow.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.black50));
                // Back press and outside touches don't close it, so the two buttons above are the
                // only way out.
                popupWindow.setCancelable(false);

                RecyclerView vipGiftRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_vip_gift);
                vipGiftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                vipGiftAdaptor = new VipGiftAdaptor(getActivity());
                vipGiftRecyclerView.setAdapter(vipGiftAdaptor);
                vipGiftAdaptor.clear();
                // A null or empty award_infos leaves the gift list with no rows.
                if(award_infos != null && award_infos.size() != 0) {
                    vipGiftAdaptor.addAll(award_infos);
                }
                vipGiftAdaptor.notifyDataSetChanged();
            }
        popupWindow.show();
    }

    @Override
    public void onClick(View v) { //领取VIP礼物点击事件
        // Only iv_receive is handled; other ids do nothing.
        switch (v.getId()){
            case R.id.iv_receive:
                getVipGift();
        }
    }
}
