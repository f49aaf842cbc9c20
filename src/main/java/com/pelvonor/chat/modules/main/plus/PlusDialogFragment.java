/*
 * A bottom-anchored dialog of shortcut buttons lets the user post a dynamic, start a live or voice
 * room, or open the current user's photo or video list. onCreateView builds the view once, wires
 * every button to onClick and sets up a spring chain that slides the children of root_rl up into
 * place. onStart styles the dialog window each time the dialog is shown. onClick dismisses the
 * dialog first and then acts on the clicked view's id.
 */
package com.pelvonor.chat.modules.main.plus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.facebookrebound.SimpleSpringListener;
import com.pelvonor.chat.customview.facebookrebound.Spring;
import com.pelvonor.chat.customview.facebookrebound.SpringChain;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import java.util.List;

public class PlusDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Kept for the fragment's lifetime; because the same View is returned again, it must be
     * detached from any earlier parent before reuse, since Android throws when a view that already
     * has a parent is added to another.
     */
    private View rootView;
    private RelativeLayout root_rl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so the spring animation runs only on the first
        // onCreateView, not on later ones. The window setup is in onStart, for each new dialog.
        if (rootView == null) {
            Window window = getDialog().getWindow();
            // The window's content view only supplies layout parameters here; attachToRoot is
            // false, so the dialog attaches the returned view itself.
            rootView = inflater.inflate(R.layout.main_dialog_fragment_plus, (ViewGroup) window.findViewById(android.R.id.content), false);

            initView();
            // Must follow initView, which assigns the root_rl that the animation reads.
            setRadioButtonAnimation();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A color of 0 is fully transparent, so only the inflated layout shows and the default
        // dialog frame does not.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the full-width, wrap-content size below, this pins the dialog to the
        // bottom edge as a sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // Dialog大小
        window.setWindowAnimations(R.style.AnimationFloatingActionButton);
    }

    private void initView() {
        rootView.findViewById(R.id.btn_live).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voice_room).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dynamic).setOnClickListener(this);
        rootView.findViewById(R.id.btn_private_photo).setOnClickListener(this);
        rootView.findViewById(R.id.btn_private_video).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);

        root_rl = (RelativeLayout) rootView.findViewById(R.id.root_rl);
    }

    private void setRadioButtonAnimation() {

        final SpringChain springChain = SpringChain.create(30, 5, 50, 7);

        // One spring is added per child of root_rl, in child order, so spring i moves child i
        // along Y.
        int childCount = root_rl.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = root_rl.getChildAt(i);
            springChain.addSpring(new SimpleSpringListener() {

                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    view.setTranslationY(value);
                }
            });
        }

        List<Spring> springs = springChain.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            // Every spring starts at 400, so each child first sits 400 pixels below its laid-out
            // position.
            springs.get(i).setCurrentValue(400);
        }

        // The first spring becomes the control spring; setting its end value to 0 starts the
        // chain, and the children settle back to a translation of 0.
        Spring spring = springChain.setControlSpringIndex(0).getControlSpring();
        spring.setEndValue(0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // btn_close has no case, so for it the dismiss above is the whole action.
        switch (v.getId()) {
            case R.id.btn_dynamic://发布动态
                Intent intent = new Intent(getContext(), DynamicAddActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_live:
                FragmentActivity activity = getActivity();
                // A room starts only when the host is MainActivity, which checkPushPermissions
                // needs, and only when that check returns true; otherwise the click just closes
                // the dialog.
                if (activity instanceof MainActivity) {
                    if (RoomController.checkPushPermissions((MainActivity) activity))
                        RoomController.getInstance().startLiveRoom(activity);
                }
                break;
            case R.id.btn_voice_room:
                FragmentActivity activity1 = getActivity();
                if (activity1 instanceof MainActivity) {
                    if (RoomController.checkPushPermissions((MainActivity) activity1))
                        RoomController.getInstance().startVoiceRoom(activity1);
                }
                break;
            case R.id.btn_private_photo:
                Intent intent1 = new Intent(getContext(), PhotoListActivity.class);
                // The logged-in user's id is passed as uid, so the list opens on the user's own
                // photos; the video case below does the same.
                intent1.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent1);
                break;
            case R.id.btn_private_video:
                Intent intent2 = new Intent(getContext(), VideoListActivity.class);
                intent2.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent2);
                break;
        }
    }
}
