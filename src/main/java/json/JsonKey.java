/*
 * A field annotation kept at runtime so that reflection can read it; its single value is the JSON
 * name.
 */
package json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON name of a field; the app's Gson (SingleManager.getGson) reads and writes the field
 * under it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value();
}
