/*
 * Full-screen popup that shows itself on construction with the given version text and has no out
 * view. Both cancel and OK pass the clicked view's id to the subclass's onOkButtonClick, so the
 * subclass tells R.id.tv_cancel from R.id.tv_ok and handles any dismissing itself.
 */
package com.drarotor.environmentair.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarotor.environmentair.R;

public abstract class PopUpVersion extends PopupWindow {
    Context context;


    TextView tv_ok, tv_content;

    public PopUpVersion(Context context, View v, String versionInfo) {
        this.context = context;
        View view = View.inflate(context, R.layout.pop_upversion, null);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
        view.startAnimation(animation);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        showAtLocation(v, Gravity.BOTTOM, 0, 0);


        tv_ok = view.findViewById(R.id.tv_ok);
        tv_content = view.findViewById(R.id.tv_content);
        // Concatenating with an empty string shows a null versionInfo as the text "null".
        tv_content.setText(""+versionInfo);
        view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        tv_ok.setOnClickListener(clickListener);
        update();

    }

    @SuppressLint("NewApi")
    View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // Every click lands here, since the listener does no filtering by id.
            onOkButtonClick(v.getId());
        }
    };

    public abstract void onOkButtonClick(int viewId);
}
