// Stand-in for the Spotlight library (com.wooplr.spotlight), written for this project.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

/**
 * A one-time tour overlay: a full-screen mask with a heading and a subheading. A tap removes it,
 * clicks the target if asked to and tells the listener. No animations are played.
 */
public class SpotlightView extends FrameLayout {

    private final Builder builder;

    SpotlightView(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
        // The mask is a plain full-screen background with no cut-out over the target, unlike the
        // library, which spotlights the target's area.
        setBackgroundColor(builder.maskColor);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(newTextView(activity, builder.headingColor, builder.headingSize, builder.headingText));
        texts.addView(newTextView(activity, builder.subHeadingColor, builder.subHeadingSize, builder.subHeadingText));
        // The texts are centred on screen instead of being placed beside the target, and no arc or
        // line leads to the target.
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static TextView newTextView(Context context, int color, int sizeSp, CharSequence text) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        view.setText(text);
        return view;
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (builder.performClick && builder.target != null) {
            builder.target.performClick();
        }
        if (builder.listener != null) {
            builder.listener.onUserClicked(builder.usageId);
        }
    }

    public static class Builder {
        private final Activity activity;
        private boolean performClick;
        private int headingColor;
        private int headingSize;
        private CharSequence headingText;
        private int subHeadingColor;
        private int subHeadingSize;
        private CharSequence subHeadingText;
        private int maskColor;
        private View target;
        private String usageId;
        private SpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder performClick(boolean performClick) {
            this.performClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            this.headingColor = color;
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            this.headingSize = sizeSp;
            return this;
        }

        public Builder headingTvText(CharSequence text) {
            this.headingText = text;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            this.subHeadingColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            this.subHeadingSize = sizeSp;
            return this;
        }

        public Builder subHeadingTvText(CharSequence text) {
            this.subHeadingText = text;
            return this;
        }

        public Builder maskColor(int color) {
            this.maskColor = color;
            return this;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        // Animation, line and dismissal settings are accepted and ignored: nothing is animated,
        // and a tap always dismisses.

        public Builder introAnimationDuration(long millis) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder fadeinTextDuration(long millis) {
            return this;
        }

        public Builder lineAnimDuration(long millis) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        /**
         * Adds the overlay to the activity's decor view unless this usage id was shown before,
         * and remembers the id in the "spotlight" preferences.
         */
        public SpotlightView show() {
            SpotlightView view = new SpotlightView(activity, this);
            SharedPreferences shown = activity.getSharedPreferences("spotlight", Context.MODE_PRIVATE);
            if (!shown.getBoolean(usageId, false)) {
                shown.edit().putBoolean(usageId, true).commit();
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return view;
        }
    }
}
