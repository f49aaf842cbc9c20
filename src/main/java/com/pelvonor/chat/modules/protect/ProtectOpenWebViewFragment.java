package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.webview.ProtectOpenWebView;

/**
 * The guard ("ward") page in a fragment: from "me" it is the page for opening a guard, from
 * "other" the guard page of user_id (a user, or a room when type is "room").
 */
public class ProtectOpenWebViewFragment extends BaseFragment {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_TYPE = "type";
    private static final String ARG_FROM = "from";

    private ProtectOpenWebView protectOpenWebView;
    private View rootView;

    public static ProtectOpenWebViewFragment newInstance(String user_id, String type, String from) {
        ProtectOpenWebViewFragment fragment = new ProtectOpenWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, user_id);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            String userId = args.getString(ARG_USER_ID);
            protectOpenWebView = ProtectOpenWebView.getInstance(getContext());
            rootView = protectOpenWebView.initView(getContext(), args.getString(ARG_TYPE, ""),
                    userId == null ? "0" : userId, args.getString(ARG_FROM, "me"));
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Empties and frees the page's web view; its host calls this when it closes.
     */
    public void destroy() {
        if (protectOpenWebView != null) {
            protectOpenWebView.onDestory();
            protectOpenWebView = null;
        }
        rootView = null;
    }
}
