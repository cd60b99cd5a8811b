package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.utils.AppStageInjectable;

import java.util.List;

/**
 * A sponsor's details: logo, name, description, contacts, documents and attached booths.
 */
public class SponsorDetailsFragment extends BaseDetailsFragment<Sponsor> implements AppStageInjectable {

    private static final String PARAM_ITEM = "SponsorDetailsFragment.PARAM_ITEM";

    private Sponsor item;

    public static SponsorDetailsFragment newInstance(Sponsor item) {
        final SponsorDetailsFragment fragment = new SponsorDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Sponsor getItem() {
        if (item == null) {
            item = getArguments().getParcelable(PARAM_ITEM);
        }
        return item;
    }

    @Override
    protected BaseDetailsFragment$ItemData<Sponsor> loadItemData(AppStageConfig appStageConfig) {
        final BaseDetailsFragment$ItemData<Sponsor> data =
                GuideItemDetails.find(appStageConfig, SponsorsFeature.class, getItem());
        item = data.item;
        return data;
    }

    @Override
    protected boolean isSpeaker() {
        return false;
    }

    @Override
    protected String getDescription(Sponsor item) {
        return item.description;
    }

    @Override
    protected List<FileItem> getDocuments(Sponsor item) {
        return item.files;
    }

    @Override
    protected String getWebsite(Sponsor item) {
        return item.website;
    }

    @Override
    protected String getPhone(Sponsor item) {
        return item.phone;
    }

    @Override
    protected String getEmail(Sponsor item) {
        return item.email;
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
