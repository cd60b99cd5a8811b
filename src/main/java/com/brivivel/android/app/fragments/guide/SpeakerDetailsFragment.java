/*
 * Binds ContactItemDetailsFragment to speakers: the speaker travels as an argument and is matched
 * by id among SpeakersFeature items when the config loads.
 */
package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.items.Speaker;

/**
 * A speaker's details: photo, name, position and company, bio, contacts, documents and sessions.
 */
public class SpeakerDetailsFragment extends ContactItemDetailsFragment<Speaker> {

    public static SpeakerDetailsFragment newInstance(Speaker item) {
        return withItem(new SpeakerDetailsFragment(), item);
    }

    @Override
    protected Class<? extends Feature> getFeatureClass() {
        return SpeakersFeature.class;
    }

    @Override
    protected boolean isSpeaker() {
        // Unlike the exhibitor and sponsor screens, this one reports itself to the base class as a
        // speaker's.
        return true;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
