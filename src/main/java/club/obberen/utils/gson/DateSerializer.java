/*
 * Writes a Date as a JSON number holding its milliseconds since the epoch, the form
 * DateDeserializer reads back; a Date 1500 ms past the epoch is written as 1500.
 */
package club.obberen.utils.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 序列化日期：Date写成毫秒数
 */
public class DateSerializer implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime());
    }
}
