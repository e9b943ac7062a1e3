/*
 * Stores a list of CustomLight objects in one text column as a JSON array through Gson and
 * rebuilds the list on read. Null maps to null in both directions instead of going through Gson.
 */
package net.obdatix.obdatix.database.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.obdatix.obdatix.model.CustomLight;

import org.greenrobot.greendao.converter.PropertyConverter;

public class GsonCustomLightConverter implements PropertyConverter<List<CustomLight>, String> {
  @Override
  public List<CustomLight> convertToEntityProperty(String databaseValue) {
    if (databaseValue == null) {
      return null;
    }
    // The anonymous TypeToken subclass keeps the full type List<CustomLight>, which List.class
    // loses to erasure. Without it Gson would fill the list with generic maps instead of
    // CustomLight objects.
    Type type=new TypeToken<List<CustomLight>>(){}.getType();
    return new Gson().fromJson(databaseValue,type);
  }

  @Override
  public String convertToDatabaseValue(List<CustomLight> entityProperty) {
    if (entityProperty == null) {
      return null;
    }
    return new Gson().toJson(entityProperty);
  }
}
