/*
 * Stores an int[][] entity property in one text column as JSON through Gson and reads it back.
 * Null maps to null both ways, so an absent value is not stored as the text "null".
 */
package net.obdatix.obdatix.database.util;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public class GsonArrayConverter implements PropertyConverter<int[][], String> {
  @Override
  public int[][] convertToEntityProperty(String databaseValue) {
    if (databaseValue == null) {
      return null;
    }
    return new Gson().fromJson(databaseValue, int[][].class);
  }

  @Override
  public String convertToDatabaseValue(int[][] entityProperty) {
    if (entityProperty == null) {
      return null;
    }
    return new Gson().toJson(entityProperty);
  }
}
