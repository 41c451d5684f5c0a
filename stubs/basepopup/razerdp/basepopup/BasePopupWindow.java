/*
 * Stand-in for razerdp's BasePopupWindow (support-library era API), which no registry serves at the
 * API the app calls. A small working replacement: a real PopupWindow over the activity, holding the
 * subclass's content view at the chosen gravity, with its show and dismiss animations.
 */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final View contentView;
    private final FrameLayout container;
    private final PopupWindow popupWindow;

    public BasePopupWindow(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        contentView = onCreateContentView();
        container.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public abstract View onCreateContentView();

    public View getContentView() {
        return contentView;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    /** Dims the activity behind the popup. */
    public BasePopupWindow setBlurBackgroundEnable(boolean enable) {
        // Only lays a translucent black tint over the full-window container. The razerdp library's
        // setBlurBackgroundEnable instead blurs a copy of the activity behind the popup.
        container.setBackgroundColor(enable ? 0x99000000 : 0);
        return this;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = gravity;
        return this;
    }

    protected Animation getDefaultAlphaAnimation(boolean in) {
        Animation animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        return animation;
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public void showPopupWindow() {
        if (popupWindow.isShowing()) return;
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) contentView.startAnimation(animation);
    }

    public void dismiss() {
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            popupWindow.dismiss();
            return;
        }
        contentView.startAnimation(animation);
        new Handler(Looper.getMainLooper()).postDelayed(popupWindow::dismiss, animation.getDuration());
    }
}
