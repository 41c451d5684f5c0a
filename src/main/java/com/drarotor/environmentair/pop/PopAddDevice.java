/*
 * Full-screen popup asking for a device address and name. It shows itself from inside the
 * constructor, anchored to the bottom of the given view, and opens the soft keyboard on the
 * address field. Two text watchers turn the OK button blue with white text once both fields are
 * non-empty, and grey otherwise. Cancel and the out view dismiss it, while OK checks both fields,
 * wraps them in a PopAddDeviceBean and passes it to the subclass's onOkButtonClick, which decides
 * whether to dismiss.
 */
package com.drarotor.environmentair.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.bean.PopAddDeviceBean;

public abstract class PopAddDevice extends PopupWindow {
    /**
     * Used for the toasts and for loading the OK button's drawables and colors.
     */
    Context context;
    EditText edt_device_addr, edt_device_name;
    TextView tv_ok;
    /**
     * Must run on a thread with a Looper, since showSoft creates a Handler bound to the current
     * thread's Looper.
     */
    public PopAddDevice(final Activity context, View v) {
        this.context = context;
        Log.d("tag","PopAddDevice: init");
        View view = View.inflate(context, R.layout.pop_add_device, null);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
        view.startAnimation(animation);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The window is shown before its views are looked up and wired, and update() at the end
        // applies the final state to the window that is already showing.
        showAtLocation(v, Gravity.BOTTOM, 0, 0);

        edt_device_addr = view.findViewById(R.id.edt_device_addr);
        edt_device_name = view.findViewById(R.id.edt_device_name);

        tv_ok = view.findViewById(R.id.tv_ok);




        // clickListener is a field initializer, which Java runs before this constructor body, so
        // it is already set here.
        view.findViewById(R.id.out).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        tv_ok.setOnClickListener(clickListener);




        // The keyboard is requested twice: once now, and once from a runnable posted to the
        // message queue, which runs after the current message, and so this constructor, has
        // finished.
        showSoft(edt_device_addr);
        InputMethodManager im = (InputMethodManager) edt_device_addr.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(edt_device_addr, 0);

        edt_device_addr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles only when the name field already has text. For example, with name "A",
                // typing "1" here turns the button blue, and deleting it back to empty turns it
                // grey. When the name is empty nothing changes, and the button keeps its last
                // style.
                if (edt_device_name.getText() != null && edt_device_name.getText().length() > 0) {
                    if (s.length() > 0) {
                        tv_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_ok_blue));
                        tv_ok.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    } else {
                        tv_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_ok));
                        tv_ok.setTextColor(context.getResources().getColor(R.color.colorTextHuiRadio));
                    }
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_device_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the address watcher: clearing the name while the address has text
                // turns the button grey.
                if (edt_device_addr.getText() != null && edt_device_addr.getText().length() > 0) {
                    if (s.length() > 0) {
                        tv_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_ok_blue));
                        tv_ok.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    } else {
                        tv_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_ok));
                        tv_ok.setTextColor(context.getResources().getColor(R.color.colorTextHuiRadio));
                    }
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        update();

    }

    private void showSoft(final EditText editView){
        // A zero delay still defers the call to a later pass of this thread's message loop rather
        // than running it inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager im = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(editView, 0);
            }

        }, 0);
    }


    /**
     * Handles all three clickable views, but only cancel and out dismiss the popup.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.out:
                case R.id.tv_cancel: //取消
                    Log.d("tag","onClick:onAddClick cancel");
                    dismiss();
                    break;

                case R.id.tv_ok: //确定
                    // The button's style does not block a click, so both fields are checked again
                    // here; the first empty one shows a toast and stops, leaving the popup open.
                    if (edt_device_addr.getText() == null || edt_device_addr.getText().toString().isEmpty()) {
                        Toast.makeText(context, "请输入设备地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (edt_device_name.getText() == null || edt_device_name.getText().toString().isEmpty()) {
                        Toast.makeText(context, "请输入设备名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PopAddDeviceBean bean = new PopAddDeviceBean(edt_device_addr.getText().toString(),edt_device_name.getText().toString());
                    // The popup stays open after this call, so the subclass must call dismiss if
                    // it wants it closed.
                    onOkButtonClick(bean);
                    break;

                default:
                    break;
            }

        }
    };



    /**
     * Receives the entered address and name, both non-empty, in that order.
     */
    public abstract void onOkButtonClick(PopAddDeviceBean bean);
}
