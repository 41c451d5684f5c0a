/*
 * Full-screen popup that shows itself on construction and displays the given phone number with
 * dashes. Tapping OK or the number itself calls the subclass's onOkButtonClick, while cancel and
 * the out view dismiss it.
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

public abstract class PopBaoXiu extends PopupWindow {
    Context context;


    TextView tv_ok, tv_content;

    public PopBaoXiu(Context context, View v, String phoneNumber) {
        this.context = context;
        View view = View.inflate(context, R.layout.pop_baoxiu, null);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
        view.startAnimation(animation);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(v, Gravity.BOTTOM, 0, 0);


        tv_ok = view.findViewById(R.id.tv_ok);
        tv_content = view.findViewById(R.id.tv_content);
        String  pNumber = "";
        // Numbers starting with "400" are split 3-3-4 and need at least 10 characters, so
        // "4001234567" gives "400-123-4567". Any other number is split 3-4-4 and needs at least
        // 11, so "13812345678" gives "138-1234-5678". Shorter input makes substring throw, a null
        // number throws too, and characters beyond those counts are dropped.
        if("400".equals(phoneNumber.substring(0, 3))){
            pNumber = "400"+"-"+phoneNumber.substring(3,6)+"-"+phoneNumber.substring(6,10);
        } else {
            pNumber = phoneNumber.substring(0, 3)+"-"+phoneNumber.substring(3,7)+"-"+phoneNumber.substring(7,11);
        }
        tv_content.setText(pNumber);
        view.findViewById(R.id.out).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        tv_ok.setOnClickListener(clickListener);
        tv_content.setOnClickListener(clickListener);
        update();

    }

    /**
     * This is a field initializer, so it is set before the constructor body wires the views to it.
     */
    @SuppressLint("NewApi")
    View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.out:
                case R.id.tv_cancel: //取消
                    dismiss();
                    break;

                case R.id.tv_ok: //确定
                case R.id.tv_content: //确定
                    // The popup is not dismissed here; closing it is left to onOkButtonClick.
                    onOkButtonClick();
                    break;

                default:
                    break;
            }

        }
    };

    public abstract void onOkButtonClick();
}
