// Stands for the app's backend: transactionBegin/Commit/Rollback (SocialProvider.inTransaction) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

/**
 * Begin keeps a copy of the whole data (root.transactions[session]); rollback puts it back (the
 * sessions stay as they are now); commit drops the copy. Each answers true.
 */
final class TransactionHandlers {

    private TransactionHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("transactionBegin", TransactionHandlers::begin);
        s.rpc("transactionCommit", call -> {
            call.state.obj("transactions").remove(key(call));
            return BooleanNode.TRUE;
        });
        s.rpc("transactionRollback", TransactionHandlers::rollback);
    }

    private static String key(RpcCall call) {
        return call.session == null ? "" : call.session;
    }

    private static JsonNode begin(RpcCall call) {
        ObjectNode copy = call.state.root().deepCopy();
        copy.remove("transactions");
        copy.remove("sessions");
        call.state.obj("transactions").set(key(call), copy);
        return BooleanNode.TRUE;
    }

    private static JsonNode rollback(RpcCall call) {
        ObjectNode root = call.state.root();
        JsonNode copy = call.state.obj("transactions").remove(key(call));
        if (copy == null) {
            throw new RpcException(409, "No transaction");
        }
        Iterator<String> names = root.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            if (!name.equals("sessions") && !name.equals("transactions")) {
                names.remove();
            }
        }
        Iterator<Map.Entry<String, JsonNode>> it = copy.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            root.set(e.getKey(), e.getValue());
        }
        return BooleanNode.TRUE;
    }
}
