/*
 * Concrete full-screen popup holding a horizontal progress bar. It shows itself on construction
 * with outside touch turned off, and callers feed it values through setProgress and close it with
 * dismiss.
 */
package com.drarotor.environmentair.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.drarotor.environmentair.R;

public class PopProgress extends PopupWindow {
    Context context;
    ProgressBar progressBar;

    public PopProgress(Context context, View v) {
        this.context = context;
        View view = View.inflate(context, R.layout.pop_progress, null);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
        view.startAnimation(animation);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
        progressBar = view.findViewById(R.id.progress_bar_h);
        update();

    }

    /**
     * ProgressBar keeps the value between 0 and the bar's max, so 150 on a bar with max 100 shows
     * a full bar.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
