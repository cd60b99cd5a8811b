/*
 * Fills an ImageView with a circular avatar for a badge. A letters avatar built from the badge
 * name is shown when there is no icon, and it doubles as placeholder and error image while Picasso
 * loads the icon.
 */
package com.brivivel.android.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.transformation.CropSquareTransformation;
import com.brivivel.android.app.transformation.RoundedTransformation;
import com.brivivel.android.app.widget.LettersAvatar;
import com.squareup.picasso.Picasso;

/**
 * Round avatars of badges: the badge photo, or the initials of the name while there is none.
 */
public class AvatarUtils {

    public static void loadAvatarForAttendee(Context context, Attendee attendee, ImageView imageView, int size) {
        // A null attendee becomes a null badge, which still gives a letters avatar.
        loadAvatarForBadge(context, attendee == null ? null : attendee.badge, imageView, size);
    }

    public static void loadAvatarForBadge(Context context, Badge badge, ImageView imageView, int size) {
        if (imageView == null) return;
        LettersAvatar avatar = getDefaultAvatarForBadge(context, badge);
        avatar.setSize(size);
        avatar.setShape(LettersAvatar.SHAPE_CIRCLE);
        String icon = badge == null || badge.attrs == null ? null : badge.attrs.icon;
        if (TextUtils.isEmpty(icon)) {
            // Cancelling any earlier load on this view stops a stale download, as in a recycled
            // list row, from replacing the letters avatar.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(avatar);
        } else {
            // Cropping to a square and rounding with radius size / 2 and no margin gives a circle;
            // for size 96 the radius is 48.
            Picasso.with(context).load(icon)
                    .transform(new CropSquareTransformation())
                    .transform(new RoundedTransformation(size / 2, 0))
                    .resize(size, size)
                    .placeholder(avatar)
                    .error(avatar)
                    .into(imageView);
        }
    }

    public static LettersAvatar getDefaultAvatarForBadge(Context context, Badge badge) {
        String name = badge == null || badge.attrs == null ? null : badge.attrs.name;
        return new LettersAvatar(context, name);
    }
}
