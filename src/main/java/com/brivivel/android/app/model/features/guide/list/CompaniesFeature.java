package com.brivivel.android.app.model.features.guide.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Companies at the event, listed like exhibitors (JSON key "exhibitors").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompaniesFeature extends ExhibitorsFeature {
}
