package com.brivivel.android.app.model.rating;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A guide item's rating as the server keeps it: the user's own stars (0 = not rated), the average
 * and the number of ratings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemRating {
    public int rating;
    public double average;
    public int count;
}
