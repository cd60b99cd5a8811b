/*
 * Holds a stage's menu of features and picks the concrete subclass from the "type" field. After
 * parsing, postParseValidate cleans the feature list and lets each feature set itself up, and the
 * lookup methods then search that list. The abstract flags let callers ask single-event and
 * ticketing questions without checking which subclass they hold.
 */
package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.features.base.Feature;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The content of a stage, typed by {@code type}: "app" (the app itself) or "event" (one event).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AppConfigDetails.class, name = "app"),
        @JsonSubTypes.Type(value = EventConfigDetails.class, name = "event")
})
public abstract class ConfigDetails {
    public String id;
    public String type;
    // Starts empty, but a JSON null can replace it, which postParseValidate and both lookups
    // handle.
    public List<Feature> features = new ArrayList<>();

    /**
     * True for an app that is a single event.
     */
    public abstract boolean isSingle();

    /**
     * True inside an event, or in a single-event app.
     */
    @JsonIgnore
    public abstract boolean isEventOrSingleEvent();

    public abstract boolean hasEventbrite();

    public void postParseValidate() {
        // Restores an empty list when the JSON sent null, so the loop below and later callers can
        // iterate.
        if (features == null) {
            features = new ArrayList<>();
        }
        // Removing through the iterator drops null entries in place without a
        // ConcurrentModificationException, e.g. [f1, null, f2] becomes [f1, f2], and only the
        // remaining features are set up.
        for (Iterator<Feature> it = features.iterator(); it.hasNext(); ) {
            Feature feature = it.next();
            if (feature == null) {
                it.remove();
            } else {
                feature.postParseValidate();
            }
        }
    }

    public Feature getFeatureById(String featureId) {
        // A null list or a null id both give null; if ids repeat, the first feature in menu order
        // wins.
        if (features == null || featureId == null) {
            return null;
        }
        for (Feature feature : features) {
            if (featureId.equals(feature.id)) {
                return feature;
            }
        }
        return null;
    }

    // Returns a new list, in menu order, of features that are instances of clazz including
    // subclasses, e.g. asking for ExhibitorsFeature also returns CompaniesFeature entries.
    public <T> List<T> getFeaturesByClass(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (features != null) {
            for (Feature feature : features) {
                if (clazz.isInstance(feature)) {
                    result.add(clazz.cast(feature));
                }
            }
        }
        return result;
    }
}
