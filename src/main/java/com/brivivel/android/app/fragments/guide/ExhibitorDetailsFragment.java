package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.utils.AppStageInjectable;

import java.util.List;

/**
 * An exhibitor's details: logo, name, description, contacts, documents and attached booths.
 */
public class ExhibitorDetailsFragment extends BaseDetailsFragment<Exhibitor> implements AppStageInjectable {

    private static final String PARAM_ITEM = "ExhibitorDetailsFragment.PARAM_ITEM";

    private Exhibitor item;

    public static ExhibitorDetailsFragment newInstance(Exhibitor item) {
        final ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Exhibitor getItem() {
        if (item == null) {
            item = getArguments().getParcelable(PARAM_ITEM);
        }
        return item;
    }

    @Override
    protected BaseDetailsFragment$ItemData<Exhibitor> loadItemData(AppStageConfig appStageConfig) {
        final BaseDetailsFragment$ItemData<Exhibitor> data =
                GuideItemDetails.find(appStageConfig, ExhibitorsFeature.class, getItem());
        item = data.item;
        return data;
    }

    @Override
    protected boolean isSpeaker() {
        return false;
    }

    @Override
    protected String getDescription(Exhibitor item) {
        return item.description;
    }

    @Override
    protected List<FileItem> getDocuments(Exhibitor item) {
        return item.files;
    }

    @Override
    protected String getWebsite(Exhibitor item) {
        return item.website;
    }

    @Override
    protected String getPhone(Exhibitor item) {
        return item.phone;
    }

    @Override
    protected String getEmail(Exhibitor item) {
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
