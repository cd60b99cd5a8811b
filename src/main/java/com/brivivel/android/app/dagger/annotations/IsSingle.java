package com.brivivel.android.app.dagger.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * True when the app is a single-event app.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface IsSingle {
}
