/*
 * Reads a JSON number as milliseconds since the epoch into a Date, the inverse of DateSerializer,
 * so a Date passed through both comes back with the same time.
 */
package club.obberen.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 反序列化日期：毫秒数读成Date
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonPrimitive throws when the element is an object or an array rather than a
        // number.
        return new Date(json.getAsJsonPrimitive().getAsLong());
    }
}
