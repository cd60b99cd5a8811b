package com.brivivel.android.app.dagger.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * API key sent to the hub.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiKey {
}
