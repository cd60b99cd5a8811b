package com.brivivel.android.app.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to a login: whether the server created a new account or logged into an existing one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {
    public enum Action {
        register, login
    }

    public Action action;
}
