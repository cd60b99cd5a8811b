/*
 * Binds ContactItemDetailsFragment to exhibitors: newInstance stores the exhibitor as an argument,
 * and config loads look it up by id among ExhibitorsFeature items.
 */
package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.items.Exhibitor;

/**
 * An exhibitor's details: logo, name, description, contacts, documents and attached booths.
 */
public class ExhibitorDetailsFragment extends ContactItemDetailsFragment<Exhibitor> {

    public static ExhibitorDetailsFragment newInstance(Exhibitor item) {
        return withItem(new ExhibitorDetailsFragment(), item);
    }

    @Override
    protected Class<? extends Feature> getFeatureClass() {
        return ExhibitorsFeature.class;
    }

    @Override
    protected boolean isSpeaker() {
        // Tells the base details class that this screen is not a speaker's.
        return false;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Dagger fills the injected fields, and each concrete class needs its own inject overload
        // on the component.
        component.inject(this);
    }
}
