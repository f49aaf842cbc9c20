/*
 * Opens a speed-dating screen and hosts one of two fragments, picked by the stored user gender
 * value. The static start method refuses to launch while a live room is open and otherwise
 * launches only after a permission check passes. onCreate sets the AVChatController speed-dating
 * flag for gender value 2, and onDestroy clears it under the same check. A wake lock is taken on
 * each resume and released on destroy. Back presses go to the hosted fragment, and closeActivity
 * is the path that actually finishes the screen.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.HeadLayout;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPullFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushFragment;

public class SpeedDatingActivity extends BaseActivity {
    private HeadLayout head;
	private static final String[] permissionManifest = new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private Fragment fragment;

	public static void start(BaseActivity context) {
		// A launch is blocked only when the controller instance is non-null, its room exists and
		// it is not closed. In that case a popup asks the user to leave the live room first, and
		// nothing starts.
		if(RoomController.getInstance()!=null &&RoomController.getInstance().isExistZegoRoom()&&!RoomController.getInstance().isClose()){
			PopConfirmView.getInstance().setTitle("提示")
					.setText("您当前在观看直播\n请先退出直播房间再速配")
					.show(context);
			return;
		}
		// The activity is started only when permissionCheck returns true for this permission list;
		// otherwise nothing is launched here.
		if (context.permissionCheck(permissionManifest, 4)) {
			Intent intent = new Intent(context, SpeedDatingActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The same gender check guards the reset in onDestroy, so the flag stays paired as long as
		// the stored gender does not change while the screen is open.
		if (PreferenceManager.getInstance().getUserGender() == 2) {
			AVChatController.getInstance().setSpeedDating(true);
		}
        setContentView(R.layout.activity_speed_dating);
		hideStatusBar();
		initView();

        // 初始化Fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		setHeadVisibility(View.GONE);
		//隐藏时状态栏
		setStatusBarStyle(R.color.white, false, true);
		// After recreation, the FragmentManager has already restored the fragment into the
		// container, so reusing it avoids adding a second copy on top.
		fragment = fragmentManager.findFragmentById(R.id.fragment_container);
		if(fragment!=null){
			// 已由FragmentManager恢复
		}else if(PreferenceManager.getInstance().getUserGender()==1){
			fragment = new SpeedDatingPullFragment();
			fragmentTransaction.add(R.id.fragment_container, fragment,"SpeedDatingPullFragment");
		}else{
			fragment = new SpeedDatingPushFragment();
			fragmentTransaction.add(R.id.fragment_container, fragment,"SpeedDatingPushFragment");
		}
		// The commit goes through even if state was already saved; such a transaction is then not
		// kept in that saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock is acquired on every resume but released only in onDestroy.
		acquireWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// Restarts the heartbeat when the static flag shows that none is running.
		if (!MyApplication.hasHeartBeat) {
			MyApplication.getInstance().postHeartBeat();
		}
		if (PreferenceManager.getInstance().getUserGender() == 2) {
			AVChatController.getInstance().setSpeedDating(false);
		}
	}

	private void initView() {
		head = (HeadLayout) findViewById(R.id.head);
		head.setBackClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}



	private void setHeadVisibility(int visibility) {
		if (head != null) {
			head.setVisibility(visibility);
		}
	}

	public void closeActivity() {
		// Calls the superclass directly, which skips the forwarding in the override below and
		// really closes the screen.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
    	// With no fragment, the screen closes at once. Otherwise the fragment's backPressed
    	// decides what happens, and the activity itself is not closed here.
    	if(fragment==null){
			closeActivity();
			return;
		}
		if (fragment instanceof SpeedDatingPushFragment) {
			((SpeedDatingPushFragment) fragment).backPressed();
		}
		if (fragment instanceof SpeedDatingPullFragment) {
			((SpeedDatingPullFragment) fragment).backPressed();
		}
	}


}
