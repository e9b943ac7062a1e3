/*
 * Stores a list of SceneBulb objects in one text column as a JSON array through Gson and rebuilds
 * the list on read. Null maps to null in both directions instead of going through Gson.
 */
package net.obdatix.obdatix.database.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.obdatix.obdatix.model.SceneBulb;

import org.greenrobot.greendao.converter.PropertyConverter;

public class GsonConverter implements PropertyConverter<List<SceneBulb>, String> {
  @Override
  public List<SceneBulb> convertToEntityProperty(String databaseValue) {
    if (databaseValue == null) {
      return null;
    }
    // The anonymous TypeToken subclass keeps the generic type List<SceneBulb>, which List.class
    // loses to erasure. This lets Gson build SceneBulb elements rather than generic maps.
    Type type=new TypeToken<List<SceneBulb>>(){}.getType();
    return new Gson().fromJson(databaseValue,type);
  }

  @Override
  public String convertToDatabaseValue(List<SceneBulb> entityProperty) {
    if (entityProperty == null) {
      return null;
    }
    return new Gson().toJson(entityProperty);
  }
}
