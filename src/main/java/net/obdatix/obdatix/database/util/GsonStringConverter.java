/*
 * Lets greenDAO store a List<String> property as a JSON array string, such as ["a","b"], and parse
 * it back with Gson. A null value maps to null in both directions.
 */
package net.obdatix.obdatix.database.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class GsonStringConverter implements PropertyConverter<List<String>, String> {
  @Override
  public List<String> convertToEntityProperty(String databaseValue) {
    if (databaseValue == null) {
      return null;
    }
    // The anonymous TypeToken subclass keeps the String element type, which List.class alone would
    // lose.
    Type type=new TypeToken<List<String>>(){}.getType();
    return new Gson().fromJson(databaseValue,type);
  }

  @Override
  public String convertToDatabaseValue(List<String> entityProperty) {
    if (entityProperty == null) {
      return null;
    }
    return new Gson().toJson(entityProperty);
  }
}
