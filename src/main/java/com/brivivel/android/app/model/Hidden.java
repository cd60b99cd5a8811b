package com.brivivel.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The soft-delete marker carried by briefcases, likes, tags and polls: {"status": true} hides it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hidden {
    public boolean status;

    public Hidden() {
    }

    public Hidden(boolean status) {
        this.status = status;
    }
}
