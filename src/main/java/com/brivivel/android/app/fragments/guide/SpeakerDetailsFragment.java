package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.utils.AppStageInjectable;

import java.util.List;

/**
 * A speaker's details: photo, name, position and company, bio, contacts, documents and sessions.
 */
public class SpeakerDetailsFragment extends BaseDetailsFragment<Speaker> implements AppStageInjectable {

    private static final String PARAM_ITEM = "SpeakerDetailsFragment.PARAM_ITEM";

    private Speaker speaker;

    public static SpeakerDetailsFragment newInstance(Speaker speaker) {
        final SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_ITEM, speaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Speaker getItem() {
        if (speaker == null) {
            speaker = getArguments().getParcelable(PARAM_ITEM);
        }
        return speaker;
    }

    @Override
    protected BaseDetailsFragment$ItemData<Speaker> loadItemData(AppStageConfig appStageConfig) {
        final BaseDetailsFragment$ItemData<Speaker> data =
                GuideItemDetails.find(appStageConfig, SpeakersFeature.class, getItem());
        speaker = data.item;
        return data;
    }

    @Override
    protected boolean isSpeaker() {
        return true;
    }

    @Override
    protected String getDescription(Speaker item) {
        return item.description;
    }

    @Override
    protected List<FileItem> getDocuments(Speaker item) {
        return item.files;
    }

    @Override
    protected String getWebsite(Speaker item) {
        return item.website;
    }

    @Override
    protected String getPhone(Speaker item) {
        return item.phone;
    }

    @Override
    protected String getEmail(Speaker item) {
        return item.email;
    }

    @Override
    protected String getTwitterLink(Speaker item) {
        return item.twitter;
    }

    @Override
    protected String getGooglePlusLink(Speaker item) {
        return item.googlePlus;
    }

    @Override
    protected String getFacebookLink(Speaker item) {
        return item.facebook;
    }

    @Override
    protected String getLinkedInLink(Speaker item) {
        return item.linkedin;
    }

    @Override
    public String getTitle(Context context) {
        return getItem().name;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
