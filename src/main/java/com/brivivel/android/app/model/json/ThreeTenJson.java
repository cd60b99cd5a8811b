/*
 * Jackson deserializers for the threetenbp date and zone types. Each one reads the JSON value as
 * text and hands it to that type's ISO parser. TextDeserializer holds the shared step, so each
 * subclass only supplies parse.
 */
package com.brivivel.android.app.model.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.io.IOException;

/**
 * Jackson 2.6 has no threetenbp module: these read the time types from ISO-8601 strings
 * ("2016-05-10T09:00:00+02:00", "2016-05-10", "Europe/Berlin"); Jackson's ToStringSerializer
 * writes them back.
 */
public final class ThreeTenJson {
    private ThreeTenJson() {
    }

    private abstract static class TextDeserializer<T> extends JsonDeserializer<T> {
        @Override
        public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            String text = p.getValueAsString();
            // Null or empty text gives null rather than a parse error, so "startTime": "" leaves
            // the field unset. Malformed text still throws the parser's exception.
            return text == null || text.isEmpty() ? null : parse(text);
        }

        abstract T parse(String text);
    }

    public static class ZonedDateTimeDeserializer extends TextDeserializer<ZonedDateTime> {
        @Override
        ZonedDateTime parse(String text) {
            return ZonedDateTime.parse(text);
        }
    }

    public static class LocalDateDeserializer extends TextDeserializer<LocalDate> {
        @Override
        LocalDate parse(String text) {
            return LocalDate.parse(text);
        }
    }

    public static class ZoneIdDeserializer extends TextDeserializer<ZoneId> {
        @Override
        ZoneId parse(String text) {
            // ZoneId.of accepts region ids such as "Europe/Berlin" as well as offsets such as
            // "+02:00".
            return ZoneId.of(text);
        }
    }
}
