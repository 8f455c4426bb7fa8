/*
 * Lets Room keep a clip's list of LoveInfo in one text column by turning it into JSON with Gson
 * and parsing it back. A null input gives null in both directions, while an empty list becomes the
 * text "[]".
 */
package com.velritro.android.Structure.allClipContent;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class DataLoveInfoConverter implements Serializable {

    @TypeConverter
    public String fromOptionValuesList(List<GetClipContentAll.AllClip.LoveInfo> optionValues) {
        if (optionValues == null) {
            return (null);
        }
        Gson gson = new Gson();
        // The TypeToken keeps the element type that generics erasure would drop, so Gson writes
        // and reads LoveInfo entries, not untyped objects.
        Type type = new TypeToken<List<GetClipContentAll.AllClip.LoveInfo>>() {}.getType();
        return gson.toJson(optionValues, type);
    }

    @TypeConverter
    public List<GetClipContentAll.AllClip.LoveInfo> toOptionValuesList(String optionValuesString) {
        if (optionValuesString == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<GetClipContentAll.AllClip.LoveInfo>>() {}.getType();
        return gson.fromJson(optionValuesString, type);
    }
}
