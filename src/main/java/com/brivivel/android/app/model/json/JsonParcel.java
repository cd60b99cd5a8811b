/*
 * Writes a model into a Parcel as one JSON string and builds Creators that read it back with the
 * same ObjectMapper. A class round-trips only through what Jackson writes and reads, so any field
 * Jackson skips is not carried across. Serialization failures are rethrown as
 * IllegalStateException.
 */
package com.brivivel.android.app.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Parcels a model as its JSON text, so the models need no field-by-field parcel code.
 */
public final class JsonParcel {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonParcel() {
    }

    public static void write(Parcel dest, Object value) {
        try {
            dest.writeString(MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    return MAPPER.readValue(source.readString(), type);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // Reflection creates an array of the real class, since Java cannot create a
                // generic T[] directly.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
