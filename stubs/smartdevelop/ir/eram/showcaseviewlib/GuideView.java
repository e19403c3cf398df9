/*
 * Stand-in for the GuideView showcase library (not served here): a dimmed overlay over the
 * activity's window with a box that shows a title and a text below the target view. It goes away on
 * a touch as its DismissType says. Only the builder members the app calls.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, the dim covers the whole window with no cutout or pointer around the target,
 * and the box is only placed below it.
 */
public class GuideView extends FrameLayout {

    public enum DismissType { outside, anywhere, targetView }

    private final View target;
    private final DismissType dismissType;
    private final LinearLayout box;

    private GuideView(Context context, Builder builder) {
        super(context);
        target = builder.targetView;
        dismissType = builder.dismissType == null ? DismissType.anywhere : builder.dismissType;
        setBackgroundColor(0xB0000000);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(24, 24, 24, 24);
        box.addView(text(context, builder.title, builder.titleTypeface, builder.titleTextSize));
        box.addView(text(context, builder.contentText, builder.contentTypeface, builder.contentTextSize));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, String value, Typeface typeface, int size) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.BLACK);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        if (size > 0) {
            view.setTextSize(size);
        }
        return view;
    }

    private Rect targetRect() {
        Rect rect = new Rect();
        if (target != null) {
            target.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public void show() {
        Activity activity = activity(getContext());
        if (activity == null) {
            return;
        }
        ((LayoutParams) box.getLayoutParams()).topMargin = targetRect().bottom;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the overlay at once, with no animation and no listener call as the library offers.
     */
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onTarget = targetRect().contains((int) event.getRawX(), (int) event.getRawY());
            if (dismissType == DismissType.anywhere
                    || (dismissType == DismissType.targetView && onTarget)
                    || (dismissType == DismissType.outside && !onTarget)) {
                dismiss();
            }
        }
        return true;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private DismissType dismissType;
        private View targetView;
        private Typeface titleTypeface;
        private Typeface contentTypeface;
        private int titleTextSize;
        private int contentTextSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeface) {
            this.titleTypeface = typeface;
            return this;
        }

        public Builder setContentTypeFace(Typeface typeface) {
            this.contentTypeface = typeface;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
