package com.brivivel.android.app.model.requestademo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The stage's feedback settings from the builder: whether items can be rated, and which item
 * types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackSettings {
    public boolean enabled;
    public List<String> types;

    public FeedbackSettings() {
    }
}
