package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the discovery tests read off the screens: fragments, shown texts, list rows. */
final class ScreenViews {

    private ScreenViews() {
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The first fragment of this kind, at any depth, that the test accepts, once it has its view. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> kind, Predicate<T> accept)
            throws InterruptedException {
        List<T> found = new ArrayList<>();
        AppHost.waitFor("a " + kind.getSimpleName(), () -> {
            found.clear();
            collect(activity.getSupportFragmentManager(), kind, accept, found);
            return !found.isEmpty();
        }, 20000);
        return found.get(0);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> kind, Predicate<T> accept, List<T> into) {
        for (Fragment f : fm.getFragments()) {
            if (kind.isInstance(f) && f.getView() != null && accept.test(kind.cast(f))) {
                into.add(kind.cast(f));
            }
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), kind, accept, into);
            }
        }
    }

    /** The texts of the shown text views with this id (any id when 0) under root, in order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView v : textViews(root, id)) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<TextView> textViews(View root, int id) {
        List<TextView> found = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView && (id == 0 || root.getId() == id)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The shown text view with this id (any when 0) and text under root, or null. */
    static View find(View root, int id, String text) {
        for (TextView v : textViews(root, id)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** The list row holding this view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
