/*
 * Makes Gson skip each field whose name matches one of the given keys, never whole classes; a null
 * array or null key throws while checking.
 */
package com.sylarel.mallbase.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class JsonKit implements ExclusionStrategy {
    String keys[];

    public JsonKit(String key[]) {
        this.keys=key;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        for (String key:keys){
            if (key.equals(f.getName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
