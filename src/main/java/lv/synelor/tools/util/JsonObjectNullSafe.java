/*
 * Wraps a Gson JsonObject, which may be null, and reads its members by name, giving defaults
 * instead of exceptions when the object or the member is missing. Each typed getter goes through
 * getJsonElement and converts only JSON primitives; anything else gives null, 0 or false.
 */
package lv.synelor.tools.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonObjectNullSafe {

    private JsonObject mJsonObject = null;

    public JsonObjectNullSafe(JsonObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public final String getString(String memberString) {
        String refValue = null;
        JsonElement je = getJsonElement(memberString);
        if (je != null && je.isJsonPrimitive()) {
            refValue = je.getAsString();
        }

        return refValue;
    }

    public final int getInt(String memberString) {
        int refValue = 0;
        JsonElement je = getJsonElement(memberString);
        // A member holding JSON null, an array or an object fails isJsonPrimitive and yields 0,
        // but a non-numeric string primitive still reaches getAsInt.
        if (je != null && je.isJsonPrimitive()) {
            refValue = je.getAsInt();
        }

        return refValue;
    }

    public final boolean getBoolean(String memberString) {
        boolean refValue = false;
        JsonElement je = getJsonElement(memberString);
        if (je != null && je.isJsonPrimitive()) {
            refValue = je.getAsBoolean();
        }
        return refValue;
    }

    public final JsonElement getJsonElement(String memberString) {
        JsonElement refValue = null;
        if (mJsonObject != null && mJsonObject.has(memberString)) {
            refValue = mJsonObject.get(memberString);
        }

        return refValue;
    }
}
