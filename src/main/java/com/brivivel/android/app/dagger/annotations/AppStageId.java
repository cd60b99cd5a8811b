package com.brivivel.android.app.dagger.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Event id, or "s_" + app id for the app stage.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppStageId {
}
