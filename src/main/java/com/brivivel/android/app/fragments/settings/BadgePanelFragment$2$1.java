package com.brivivel.android.app.fragments.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brivivel.config.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target for the badge photo. Each callback also toggles containerView between GONE (8)
 * and VISIBLE (0).
 */
class BadgePanelFragment$2$1 implements Target {
    final BadgePanelFragment$2 outer;
    final String url;

    BadgePanelFragment$2$1(BadgePanelFragment$2 badgePanelFragment$2, String str) {
        this.outer = badgePanelFragment$2;
        this.url = str;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.outer.fragment.photoView.setImageBitmap(bitmap);
        // After a successful load the photo replaces the add-photo overlay, so the overlay is
        // hidden.
        this.outer.fragment.containerView.setVisibility(8);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        this.outer.fragment.photoView.setImageDrawable(drawable);
        // On failure the overlay is shown again so the user can pick a photo.
        this.outer.fragment.containerView.setVisibility(0);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // A null url means there is no photo. The default icon and the overlay are shown instead
        // of the placeholder.
        if (this.url == null) {
            this.outer.fragment.photoView.setImageResource(R.drawable.bg_settings_icon);
            this.outer.fragment.containerView.setVisibility(0);
            return;
        }
        this.outer.fragment.photoView.setImageDrawable(drawable);
        this.outer.fragment.containerView.setVisibility(8);
    }
}
