/*
 * Converts a list of integers to JSON text and back with Gson, so [1, 2] becomes "[1,2]" and back
 * again. Null maps to null in both directions, and an empty list maps to "[]".
 */
package com.velritro.android.Structure.VelriTroContentGroup.contentData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class IntegetListConverter implements Serializable {

    public String fromOptionValuesList(List<Integer> optionValues) {
        if (optionValues == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        return gson.toJson(optionValues, type);
    }

    public List<Integer> toOptionValuesList(String optionValuesString) {
        if (optionValuesString == null) {
            return (null);
        }
        Gson gson = new Gson();
        // The TypeToken keeps the elements as Integer; with a raw List, Gson would parse the
        // numbers as Double.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        return gson.fromJson(optionValuesString, type);
    }
}
