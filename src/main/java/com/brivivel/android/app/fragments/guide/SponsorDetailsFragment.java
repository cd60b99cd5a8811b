/*
 * Binds ContactItemDetailsFragment to sponsors: the sponsor travels as an argument and is matched
 * by id among SponsorsFeature items when the config loads.
 */
package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.Sponsor;

/**
 * A sponsor's details: logo, name, description, contacts, documents and attached booths.
 */
public class SponsorDetailsFragment extends ContactItemDetailsFragment<Sponsor> {

    public static SponsorDetailsFragment newInstance(Sponsor item) {
        return withItem(new SponsorDetailsFragment(), item);
    }

    @Override
    protected Class<? extends Feature> getFeatureClass() {
        return SponsorsFeature.class;
    }

    @Override
    protected boolean isSpeaker() {
        // Tells the base details class that this screen is not a speaker's.
        return false;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Each concrete class needs its own Dagger inject overload.
        component.inject(this);
    }
}
