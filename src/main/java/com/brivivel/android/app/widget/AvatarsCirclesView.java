/*
 * Rebuilds a horizontal row of square image views from a badge list. Each view is sized and spaced
 * from dimension resources and filled by AvatarUtils.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.confg1yg6x.R;

import java.util.List;

/**
 * A row of small round avatars, one per badge, at most {@link #MAX_AVATARS}.
 */
public class AvatarsCirclesView extends LinearLayout {

    static final int MAX_AVATARS = 6;

    public AvatarsCirclesView(Context context) {
        super(context);
    }

    public AvatarsCirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarsBadges(List<Badge> badges) {
        // Clearing first makes each call replace the row rather than append to it. An empty list
        // leaves the row empty.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.like_avatar_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_small);
        // Stops at whichever limit comes first, so 9 badges give 6 views and 2 badges give 2.
        for (int i = 0; i < badges.size() && i < MAX_AVATARS; i++) {
            ImageView image = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // The margin is set on every view, including the last one.
            params.rightMargin = margin;
            addView(image, params);
            AvatarUtils.loadAvatarForBadge(getContext(), badges.get(i), image, size);
        }
    }
}
