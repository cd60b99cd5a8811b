// Stands for the app builder's settings service (BuilderClient GETs) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;

final class BuilderRoutes {

    private BuilderRoutes() {
    }

    /** GET <server>/builder/{appId}/socialSettings|commonSettings, /builder/{appStageId}/feedbackSettings. */
    static void register(BackendServer s) {
        s.route("GET", "/builder/([^/]+)/(socialSettings|commonSettings|feedbackSettings)", 200,
                (m, body, state) -> {
                    JsonNode settings = state.obj(m.group(2)).get(m.group(1));
                    if (settings == null) {
                        throw RpcException.status(404);
                    }
                    return settings.deepCopy();
                });
    }
}
