package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.model.features.items.Sponsor;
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
        if (item instanceof Speaker) {
            final Speaker speaker = (Speaker) item;
            photo = speaker.photo;
            name = speaker.name;
            position = speaker.position;
            company = speaker.company;
        } else if (item instanceof Sponsor) {
            photo = ((Sponsor) item).logo;
            name = ((Sponsor) item).name;
        } else if (item instanceof Exhibitor) {
            photo = ((Exhibitor) item).logo;
            name = ((Exhibitor) item).name;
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
