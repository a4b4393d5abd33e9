/*
 * Shows a draggable ball in a transparent, full-screen overlay window. getInstance always
 * dismisses any current ball and returns a new one. show makes it the instance and posts
 * addToWindow to the UI thread, which adds the window and binds the touch handler. Dragging moves
 * the ball inside the window; on release its centre goes to the PositionListener in screen
 * coordinates and the ball removes itself. setPosition places the centre on a point, and
 * hideWithAnimation hides the instructions and fades the ball before dismissing it. The chainable
 * methods return the static instance.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valsarel.assistant.R;
import app.support.Logger;
import app.support.StatusBarUtil;

public class FloatingBall {

    @SuppressLint("StaticFieldLeak")
    public static volatile FloatingBall instance;
    public boolean showing = false;

    /**
     * Read in addToWindow and used to convert between screen y and the window's y in onTouch and
     * setPosition.
     */
    public int statusBarHeight;
    public View floatView;
    public Activity activity;
    public WindowManager windowManager;
    public ViewGroup rootView;
    public int lastRawX;
    public int lastRawY;

    /**
     * With a listener, releasing the ball reports its centre and dismisses it; without one, the
     * ball stays where it was dropped.
     */
    public PositionListener positionListener;

    public CountDownTimer countDownTimer;

    /**
     * Every call removes any ball on screen, so call it only when a new ball is wanted.
     */
    public static FloatingBall getInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
        instance = new FloatingBall();
        return instance;

    }

    private boolean onTouch(RelativeLayout.LayoutParams rp, View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Removing the rules fixes the view's layout position, so setX and setY values
                // stay measured from a fixed point rather than from a spot the rules would
                // recompute.
                rp.removeRule(RelativeLayout.BELOW);
                rp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                int differenceX = currentX - lastRawX;
                int differenceY = currentY - lastRawY;
                // Example: a finger move from rawX 200 to 215 adds 15 to the view's x; the window
                // itself stays put because it fills the screen.
                floatView.setX(floatView.getX() + differenceX);
                floatView.setY(floatView.getY() + differenceY);
                lastRawX = currentX;
                lastRawY = currentY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (positionListener != null) {
                    // The ball's centre is reported, as setPosition takes it. The status bar height
                    // is added back so the reported y is in screen coordinates; setPosition
                    // subtracts it again.
                    var x = floatView.getX() + floatView.getWidth() / 2f;
                    var y = floatView.getY() + statusBarHeight + floatView.getHeight() / 2f;
                    positionListener.onPositionChanged(x, y);
                    dismiss();
                }

                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the later move and up events arrive at this view.
        return true;
    }

    private void attachOnUiThread() {
        addToWindow(activity);
    }

    public FloatingBall hideWithAnimation() {
        try {
            if (rootView != null) {
                // Hides the instructions and clears the panel's backdrop, so only the ball stays
                // visible while it fades.
                rootView.findViewById(R.id.instructionArea).setVisibility(View.GONE);
                rootView.findViewById(R.id.panel).setBackgroundColor(Color.TRANSPARENT);
            }

            if (floatView != null) {
                var animator = ObjectAnimator.ofFloat(floatView, "alpha", 1f, 0f);
                animator.setDuration(300);
                // With one repeat the fade from 1 to 0 plays twice, about 600 ms in all, and only
                // then does onAnimationEnd dismiss the ball.
                animator.setRepeatCount(1);
                animator.start();
                // Added right after start; the end callback arrives on a later frame, so it is not
                // missed.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dismiss();
                    }
                });
            }
        } catch (Exception ignored) {

        }
        // Returns the static instance, which is not this object if another ball has replaced it
        // since.
        return instance;
    }

    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (rootView != null && windowManager != null) {
            windowManager.removeView(rootView);
            // Removed once: a second dismiss (the fade's end after 重新设置 replaced this ball) finds
            // nothing to remove.
            rootView = null;
        }
        // Clears the static reference even when this ball is no longer the current instance.
        instance = null;
        showing = false;
    }

    public final void bindTouchListener() {
        floatView = rootView.findViewById(R.id.float_view);
        // The same params object is captured once and changed in place by onTouch on every
        // ACTION_DOWN.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) floatView.getLayoutParams();
        floatView.setOnTouchListener((v, event) -> onTouch(rp, v, event));
    }

    /**
     * (x, y) is the ball centre in screen coordinates. Half the view size and the status bar
     * height are subtracted. For example, x 500 with width 100 gives setX(450). A zero in either
     * coordinate counts as "no position" and keeps the layout default. The size comes from the
     * layout params, so the centre lands on the point before layout too.
     */
    public FloatingBall setPosition(float x, float y) {
        try {
            if (floatView != null) {
                if (x == 0 || y == 0) {
                    return instance;
                }
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) floatView.getLayoutParams();
                rp.removeRule(RelativeLayout.BELOW);
                rp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                // Integer halving: width 101 gives an offset of 50, so x 500 sets 450.
                floatView.setX(x - rp.width / 2);
                floatView.setY(y - statusBarHeight - rp.height / 2);
            }
        } catch (Exception ignored) {

        }
        return instance;
    }

    public boolean isShowing() {
        return showing;
    }


    public FloatingBall setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
        // Returns the static instance, which right after getInstance is this ball.
        return instance;
    }

    public FloatingBall show(Activity activity) {
        try {
            // Only one ball is kept: the previous one's window is removed before this one is added
            // on the UI thread.
            if (instance != null) {
                instance.dismiss();
            }
            instance = this;
            this.activity = activity;
            // With a null or destroyed activity, instance is still set but no window is added.
            if (activity != null && !activity.isDestroyed()) {
                this.activity.runOnUiThread(this::attachOnUiThread);
            }
        } catch (Exception ex) {
            Logger.error("pop window报错: " + ex.toString());
        }

        return instance;
    }


    @SuppressLint("ClickableViewAccessibility")
    public final void addToWindow(Context context) {
        // Read before the window is added, so onTouch and setPosition already have it when the
        // first touch arrives.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }

        // The transparent window matches the screen, so the ball can be dragged anywhere on it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // The type depends on the API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 uses
            // TYPE_PHONE, and 24 and below use TYPE_TOAST.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lu_floating_ball, null);
        windowManager.addView(rootView, layoutParams);

        // If the binding fails, the ball is still shown and counted as showing, but cannot be
        // dragged.
        try {
            bindTouchListener();
        } catch (Exception ex) {

        }
        showing = true;
    }


    /**
     * Receives the ball centre in screen coordinates, the same form setPosition takes.
     */
    public interface PositionListener {
        void onPositionChanged(float x, float y);
    }


}
