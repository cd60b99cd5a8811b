package com.brivivel.android.app.model.features.guide.page;

import com.brivivel.android.app.model.features.base.Feature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An interactive venue map, opened by feature id and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractiveMapFeature extends Feature {
}
