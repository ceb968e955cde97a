// Stand-in for an outside library that no registry serves here (see README): not the real library.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Hands out one token per sender and scope until it is deleted. */
public class InstanceID {
    private static InstanceID instance;
    private final Map<String, String> tokens = new HashMap<String, String>();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null)
            instance = new InstanceID();
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        if (!tokens.containsKey(key))
            tokens.put(key, UUID.randomUUID().toString());
        return tokens.get(key);
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.remove(authorizedEntity + "/" + scope);
    }
}
