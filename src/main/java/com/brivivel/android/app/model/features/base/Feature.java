/*
 * Base type of the menu features. Jackson picks the subclass from the "type" property and falls
 * back to Feature itself when the type is missing or unmapped. ConfigDetails later calls
 * postParseValidate on each feature so that list subclasses can clean their items.
 */
package com.brivivel.android.app.model.features.base;

import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.WebViewFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.CompaniesFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.guide.list.StaffFeature;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.guide.page.InteractiveMapFeature;
import com.brivivel.android.app.model.features.guide.page.NewsFeature;
import com.brivivel.android.app.model.features.guide.page.TwitterFeature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One entry of the app or event menu, typed by {@code type}; unknown types stay plain features.
 * {@code sorting} orders the feature's items ("manual", "priority" or "alphabetical").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true, defaultImpl = Feature.class)
@JsonSubTypes({
        // Each name here must equal the JSON "type" string; a feature whose type is not listed
        // still parses, but as a plain Feature with only the base fields, since its other
        // properties are ignored.
        @JsonSubTypes.Type(value = ScheduleFeature.class, name = "feature-schedule"),
        @JsonSubTypes.Type(value = MapFeature.class, name = "feature-maps"),
        @JsonSubTypes.Type(value = WebViewFeature.class, name = "feature-webview"),
        @JsonSubTypes.Type(value = SpeakersFeature.class, name = "feature-speakers"),
        @JsonSubTypes.Type(value = StaffFeature.class, name = "feature-staff"),
        @JsonSubTypes.Type(value = SponsorsFeature.class, name = "feature-sponsors"),
        @JsonSubTypes.Type(value = ExhibitorsFeature.class, name = "feature-exhibitors"),
        @JsonSubTypes.Type(value = CompaniesFeature.class, name = "feature-companies"),
        @JsonSubTypes.Type(value = AboutFeature.class, name = "feature-about"),
        @JsonSubTypes.Type(value = NewsFeature.class, name = "feature-news"),
        @JsonSubTypes.Type(value = TwitterFeature.class, name = "feature-twitter"),
        @JsonSubTypes.Type(value = ExhibitMapFeature.class, name = "feature-exhibitmap"),
        @JsonSubTypes.Type(value = InteractiveMapFeature.class, name = "feature-interactivemap")
})
public class Feature {
    // This is the value ConfigDetails.getFeatureById matches and the one the list features copy
    // onto each of their items.
    public String id;
    public String name;
    public String icon;
    public String type;
    public String sorting;

    /**
     * Called once after the config is parsed; subclasses link and sort their items here.
     */
    public void postParseValidate() {
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and no items, e.g. "SpeakersFeature{id=f1,
        // name=Speakers, type=feature-speakers}".
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", type=" + type + "}";
    }
}
