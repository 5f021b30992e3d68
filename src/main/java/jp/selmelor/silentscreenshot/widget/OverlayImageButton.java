/*
 * Provides the overlay button view, where a long press starts dragging it to a new position.
 * onTouchEvent feeds every event to a GestureDetector, and its onLongPress callback records the
 * touch offset, the screen size, the current orientation and a fresh LayoutPreference, then pauses
 * OverlayWindow. While positionEditor is non-null, each move converts raw coordinates into
 * percentages and moves the window. Any other action ends the drag, saving the position only if
 * the orientation has not changed, then unpauses and refreshes the overlay.
 */
package jp.selmelor.silentscreenshot.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.display.DisplayInfo;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.widget.ToastHelper;

public class OverlayImageButton extends ImageButton implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private final GestureDetector gestureDetector;
    private Point screenSize;
    /**
     * Non-null only between a long press and the end of the drag, and acts as the drag-mode flag.
     */
    private LayoutPreference positionEditor;

    /**
     * Mirrors the vertical room subtracted in OverlayWindow, so percentages map back to the same
     * pixels.
     */
    private final int statusBarHeight =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? DisplayInfo.getStatusBarHeight() : 0;
    /**
     * Horizontal distance from the finger to the window's left edge at the long press, so the
     * button keeps its place under the finger. Vertically, the finger is taken as the button's
     * centre instead.
     */
    private float touchOffsetX = 0;
    private int lockedOrientation = Configuration.ORIENTATION_PORTRAIT;

    public OverlayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including outside drag mode, so a long press can be
        // recognised at all.
        gestureDetector.onTouchEvent(event);

        if (positionEditor != null) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                // If the device rotated during the drag, screenSize no longer matches the screen,
                // so the position is discarded.
                boolean locked = lockedOrientation == AppContextHolder.getContext()
                        .getResources().getConfiguration().orientation;

                if (locked) {
                    // Position as a percentage of the area the button can move in
                    int x = (int) ((event.getRawX() - touchOffsetX) /
                            (screenSize.x - getWidth()) * 100);
                    // The division is done in float because getRawY is a float. For example, rawY
                    // 1000, status bar 60, height 120 and screen height 2000 give
                    // (1000-60-60)/(2000-60-120)*100 ≈ 48.35, which becomes 48.
                    int y = (int) ((event.getRawY() - statusBarHeight - getHeight() / 2) /
                            (screenSize.y - statusBarHeight - getHeight()) * 100);

                    // Negative values are clamped to 0, but there is no upper clamp.
                    positionEditor.getLayout().setX(x < 0 ? 0 : x);
                    positionEditor.getLayout().setY(y < 0 ? 0 : y);
                    positionEditor.save();

                    if (AppPreferences.getBoolean(R.string.key_overlay_drag_notification, false))
                        ToastHelper.show(R.string.toast_overlay_drag_stop, false);
                } else {
                    if (AppPreferences.getBoolean(R.string.key_overlay_drag_notification, false))
                        ToastHelper.show(R.string.toast_overlay_drag_cancel, false);
                }

                // Clearing this ends drag mode, so later events go to the normal button handling.
                positionEditor = null;
                OverlayWindow.setPaused(false);

                OverlayWindow.refresh();
                setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
            } else {
                int x = (int) ((event.getRawX() - touchOffsetX) /
                        (screenSize.x - getWidth()) * 100);
                int y = (int) ((event.getRawY() - statusBarHeight - getHeight() / 2) /
                        (screenSize.y - statusBarHeight - getHeight()) * 100);

                // OverlayWindow multiplies the percentages back by the same room, so the round
                // trip loses only the fractions truncated by the int casts.
                OverlayWindow.updatePosition(x, y);
                OverlayWindow.updateWindow();
            }

            // All events are consumed in drag mode, so super.onTouchEvent never runs and releasing
            // the drag does not perform a click.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // With dragging disabled, a long press does nothing and normal click handling continues.
        if (AppPreferences.getBoolean(R.string.key_overlay_drag_enable, false)) {
            touchOffsetX = e.getRawX() - OverlayWindow.layoutParams.x;
            screenSize = DisplayInfo.getScreenSize();
            positionEditor = new LayoutPreference();
            lockedOrientation = AppContextHolder.getContext().getResources()
                    .getConfiguration().orientation;
            OverlayWindow.setPaused(true);

            if (AppPreferences.getBoolean(R.string.key_overlay_drag_notification, false))
                ToastHelper.show(R.string.toast_overlay_drag_start, false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing and return false; only the long press is acted
     * on.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
