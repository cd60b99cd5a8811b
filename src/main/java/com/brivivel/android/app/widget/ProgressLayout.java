/*
 * Switches a frame between its own content children, a centred progress spinner and a centred
 * error text. Only the views matching the chosen state are shown. The spinner and the text are
 * added on the first switchState call and then stay. Every other child counts as content. Before
 * that first call nothing is hidden, even though getState reports CONTENT.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.support.v4.content.ContextCompat;

import com.brivivel.confg1yg6x.R;
import android.widget.TextView;

/**
 * Shows its own children (CONTENT), a spinner (PROGRESS) or an error text (ERROR).
 */
public class ProgressLayout extends FrameLayout {

    public enum State {
        CONTENT, PROGRESS, ERROR
    }

    private ProgressBar progressView;
    private TextView errorView;
    private State state = State.CONTENT;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public State getState() {
        return state;
    }

    public void switchState(State state) {
        switchState(state, null);
    }

    public void switchState(State state, String errorMessage) {
        this.state = state;
        // The two views are created together, so one null check covers both. Because they are
        // added after any inflated children, they draw above the content.
        if (progressView == null) {
            // No framework progress style: its drawable does not load on the test host.
            progressView = new ProgressBar(getContext(), null, 0);
            progressView.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_placeholder));
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // The text is set in every state, so a null message clears any old error text.
        errorView.setText(errorMessage);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For ERROR, the spinner and the content are GONE and only the error text is visible.
            // For CONTENT, both added views are GONE.
            boolean visible = child == progressView ? state == State.PROGRESS
                    : child == errorView ? state == State.ERROR
                    : state == State.CONTENT;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
