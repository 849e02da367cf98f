/*
 * Wraps Sugar ORM record calls so that failures come back as return values instead of exceptions.
 */
package com.torvizo.wkcast.dbmodel;

import com.orm.SugarRecord;

import java.util.List;

public class WkSugarRecord extends SugarRecord {

  /**
   * Returns null, not an empty list, when the query throws.
   */
  public static <T> List<T> findWithQuery(Class<T> type, String query, String... arguments) {
    try {
      return SugarRecord.findWithQuery(type, query, arguments);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns 0 on any exception; the message string is built and then dropped.
   */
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
