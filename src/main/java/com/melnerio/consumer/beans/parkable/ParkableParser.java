/*
 * Copies name and currency from a JSON object into a Parkable, and sets operator only when that
 * key exists and is not JSON null.
 */
package com.melnerio.consumer.beans.parkable;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

abstract public class ParkableParser {
    public void loadParkableObjects(Parkable o, JsonObject obj) {
        o.name = obj.get("name").getAsString();
        o.currency = obj.get("currency").getAsString();
		if (obj.has("operator")) {
			JsonElement j = obj.get("operator");
            if (!(j instanceof JsonNull))
                o.operator = obj.get("operator").getAsString();
        }
    }
}
