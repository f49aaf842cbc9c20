/*
 * Lists the current room's keepers in a bottom dialog. onCreateDialog builds the list around the
 * fragment's keepers field, shows what that field already holds, then calls loadKeepers, whose
 * response showKeepers copies in. Because keepers lives on the fragment, a dialog that the same
 * fragment creates again first shows the previous result until the new one arrives.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomAdmin;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomKeeperAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The live anchor's list of the room's keepers (admins), fetched from the server each time the
 * dialog opens.
 */
public class RoomKeeperFragment extends DialogFragment {

    private static final String TAG = RoomKeeperFragment.class.getSimpleName();

    private LiveRoomPresenter liveRoomPresenter;
    /**
     * This field survives dialog creations; the adapter is built on this same list, and
     * showKeepers is the only code that writes it.
     */
    private final List<User> keepers = new ArrayList<>();
    private RoomKeeperAdapter adapter;
    private View tvEmpty;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = ConnectDialogFragment.bottomDialog(getActivity(), R.layout.r_dialog_room_keeper);
        tvEmpty = dialog.findViewById(R.id.tv_keeper_empty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_keeper_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RoomKeeperAdapter(getActivity(), keepers);
        recyclerView.setAdapter(adapter);
        // Passing the field itself skips the copy and only refreshes the rows and the empty label
        // from what is already held.
        showKeepers(keepers);
        loadKeepers();
        return dialog;
    }

    private void loadKeepers() {
        // The room id is read from RoomController when the request is built, so the list follows
        // whichever room is current at that moment.
        String params = "room_admin&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiUserInfo(params);
        FastJsonRequest<RoomAdmin> request = new FastJsonRequest<>(url, RoomAdmin.class, new HttpListenerWithHeaders<RoomAdmin>() {
            @Override
            public void onResponse(RoomAdmin roomAdmin, Map<String, String> headers) {
                // A null response body shows the empty state.
                showKeepers(roomAdmin != null ? roomAdmin.getRoom_admin() : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure is only logged, and the shown keepers stay unchanged.
                Log.e(TAG, "loadKeepers: " + volleyError);
            }
        });
        // Up to four attempts, with timeouts of 5, 10, 20 and 40 s, because the multiplier of 1
        // doubles each one.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showKeepers(List<User> list) {
        // When handed keepers itself, clearing it first would empty the source before the copy, so
        // the copy is skipped.
        if (list != keepers) {
            keepers.clear();
            if (list != null) {
                keepers.addAll(list);
            }
        }
        // These guards make the method leave the views alone until onCreateDialog has built them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(keepers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
