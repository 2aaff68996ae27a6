// Stand-in for TourGuide (tourguide.tourguide.TourGuide): an overlay with a pointer and a tooltip over one view.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    /**
     * Only Click exists here, whereas TourGuide's Technique also offers swipe gestures such as
     * HorizontalLeft and VerticalUpward.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Technique technique;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private FrameLayout frame;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** Shows the overlay over the activity; a tap on the target falls through to it, a tap elsewhere closes. */
    public TourGuide playOn(final View target) {
        if (target == null) {
            return this;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        frame = new FrameLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (targetBounds(target).contains((int) event.getRawX(), (int) event.getRawY())) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && technique == Technique.Click) {
                    cleanUp();
                }
                return true;
            }
        };
        // The tint is one flat colour over the whole screen, target included, whereas TourGuide's
        // overlay cuts a hole around the target so it stays clear.
        frame.setBackgroundColor(overlay != null ? overlay.backgroundColor : Color.TRANSPARENT);
        Rect bounds = targetBounds(target);
        if (pointer != null) {
            // The pointer here is a still 60-pixel circle, whereas TourGuide animates its pointer.
            View dot = new View(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(pointer.color);
            dot.setBackground(circle);
            int size = 60;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.leftMargin = bounds.centerX() - size / 2;
            params.topMargin = bounds.centerY() - size / 2;
            frame.addView(dot, params);
        }
        if (toolTip != null) {
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            box.setPadding(24, 16, 24, 16);
            if (toolTip.title != null) {
                TextView title = new TextView(activity);
                title.setText(toolTip.title);
                title.setTextColor(Color.BLACK);
                box.addView(title);
            }
            if (toolTip.description != null) {
                TextView description = new TextView(activity);
                description.setText(toolTip.description);
                description.setTextColor(Color.DKGRAY);
                box.addView(description);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Math.max(0, bounds.left);
            params.topMargin = bounds.bottom;
            frame.addView(box, params);
        }
        decor.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Removes the overlay; safe to call more than once. */
    public void cleanUp() {
        if (frame != null && frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame = null;
    }

    private static Rect targetBounds(View target) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return new Rect(location[0], location[1],
                location[0] + target.getWidth(), location[1] + target.getHeight());
    }
}
