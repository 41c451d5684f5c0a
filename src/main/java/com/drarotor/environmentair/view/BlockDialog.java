/*
 * Fixed-size, centred dialog built by default from layout_block_dialog and Theme_dialog. Every
 * other constructor chains to the five-argument one, which sets the content and converts the dp
 * width and height to window pixels. showBlockDialog posts show to the context's main looper, so
 * it can be called from any thread; any exception from show is logged instead of propagating.
 */
package com.drarotor.environmentair.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarotor.environmentair.R;

public class BlockDialog extends Dialog {
    /**
     * Sizes in dp; the five-argument constructor converts them to pixels.
     */
    private static int default_width = 160; //默认宽度
    private static int default_height = 120;//默认高度
    Context context;
    TextView message;
    String hintString = "";
    View view;

    public BlockDialog(Context context) {
        this(context, default_width, default_height, R.layout.layout_block_dialog, R.style.Theme_dialog);
        this.context=context;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Inflates the layout a second time and replaces the content set by the chained constructor,
     * so that it holds a reference to the message TextView.
     */
    public BlockDialog(Context context, String hintString) {
        this(context, default_width, default_height, R.layout.layout_block_dialog, R.style.Theme_dialog);
        view = LayoutInflater.from(context).inflate(R.layout.layout_block_dialog, null, false);
        setContentView(view);
        message= view.findViewById(R.id.message);
        this.hintString=hintString;
        message.setText(hintString);
        this.context=context;
        setCanceledOnTouchOutside(false);
    }

    /**
     * flag decides whether a touch outside cancels the dialog; the other shorthand constructors
     * set this to false.
     */
    public BlockDialog(Context context, boolean flag) {
        this(context, default_width, default_height, R.layout.layout_block_dialog, R.style.Theme_dialog);
        this.context=context;
        setCanceledOnTouchOutside(flag);
    }

    public BlockDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        setContentView(layout);
        
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 宽度、高度的单位为dp，必须转为px
        float density = getDensity(context);
        // With density 2.0, the default 160×120 dp becomes 320×240 px; the int cast truncates any
        // fraction.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.context = context;
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void showBlockDialog(Context ctx, final BlockDialog mDialog) {
        // Handler bound to the main looper, so show runs on the UI thread.
        Handler mHandler = new Handler(ctx.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDialog.show();
                } catch (Exception e) {
                    Log.e("tag"," Exception.....",e);
                }
            }
        });
    }
}
