package com.torvizo.wkcast.dbmodel;

import java.util.List;

public class WkSugarRecord extends f.j.e_2 {

  /**
   * Any failure is swallowed and returns null, so callers must check for null.
   */
  public static <T> List<T> findWithQuery(Class<T> type, String query, String... arguments) {
    try {
      return f.j.e_2.findWithQuery(type, query, arguments);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public long save() {
    try {
      return super.save();
    } catch (Exception e) {
      String message = "ignore:" + e;
    }
    return 0;
  }

}
