package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.ContactItem;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * The first header page of a details screen: photo or logo, name, position and company. Bound with
 * ButterKnife.bind(holder, page).
 */
public class BaseDetailsFragment$InfoPageViewHolder {
    RoundedImageView mPhotoImageView;
    TextView mNameTextView;
    TextView mPositionTextView;
    TextView mCompanyTextView;
    int avatarSize;
    Drawable placeholderDrawable;

    public void bindItem(Object item, Context context, boolean isSpeaker) {
        String photo = null;
        String name = null;
        String position = null;
        String company = null;
        if (item instanceof ContactItem) {
            photo = ((ContactItem) item).image;
            name = ((ContactItem) item).name;
        }
        if (item instanceof Speaker) {
            position = ((Speaker) item).position;
            company = ((Speaker) item).company;
        }

        mNameTextView.setText(name);
        Utils.setValueOrHide(position, mPositionTextView);
        Utils.setValueOrHide(company, mCompanyTextView);

        if (!TextUtils.isEmpty(photo)) {
            Picasso.with(context)
                    .load(photo)
                    .resize(avatarSize, avatarSize)
                    .centerInside()
                    .placeholder(isSpeaker ? context.getResources().getDrawable(R.drawable.speaker_placeholder)
                            : placeholderDrawable)
                    .into(mPhotoImageView);
        }
    }
}
