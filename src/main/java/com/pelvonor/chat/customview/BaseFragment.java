package com.pelvonor.chat.customview;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain (not lazily loaded) fragments.
 */
public class BaseFragment extends Fragment {
}
