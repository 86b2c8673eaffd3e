/*
 * Static helpers for a small text format of semicolon-separated key=value entries, bracketed
 * values and two-number points. parseString is the tokenizer the others build on. getProperties
 * turns a string into a map, and propertyToString writes a map back in the same shape. Empty
 * tokens are dropped, so blank entries do not survive a round trip.
 */
package com.elnonia.common.helpers;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class StringHelper {
  public static List<String> parseString(String str) {
    return parseString(str, ";");
  }

  /**
   * StringTokenizer treats each character of separator as a delimiter and skips empty tokens, so
   * "a;;b ; c" gives [a, b, c]. Null input gives an empty list.
   */
  public static List<String> parseString(String str, String separator) {
    List<String> result = new LinkedList<String>();
    if (str != null) {
      StringTokenizer tokenizer = new StringTokenizer(str, separator);
      while (tokenizer.hasMoreTokens()) {
        result.add(tokenizer.nextToken().trim());
      }
    }
    return result;
  }

  public static boolean equalsStrings(String str1, String str2) {
    return str1 == null ? str2 == null : str1.equals(str2);
  }

  public static String findProperty(String source, String propertyName) {
    return findProperty(source, propertyName + "[", "]");
  }

  /**
   * Returns the trimmed text between the first startStr and the next endStr after it. Source "x[1]
   * y[2]" with property "y" gives "2", but "xy[1]" also matches "y[" and gives "1". Returns null
   * when source is null or either marker is missing.
   */
  public static String findProperty(String source, String startStr, String endStr) {
    String result = null;
    if (source != null) {
      int indexOfName = source.indexOf(startStr);
      if (indexOfName >= 0) {
        int indexOfEnd = source.indexOf(endStr, indexOfName + startStr.length());
        if (indexOfEnd >= 0) {
          result = source.substring(indexOfName + startStr.length(), indexOfEnd).trim();
        }
      }
    }
    return result;
  }

  /**
   * "a=1;b;c=2=3" maps a to 1, b to null and c to 2; tokens after the second are dropped. An entry
   * of only "=" yields no tokens and is skipped, and a repeated key keeps its last value.
   */
  public static Map<String, String> getProperties(String params) {
    List<String> strings = parseString(params);
    Map<String, String> paramsMap = new HashMap<String, String>();
    for (String str : strings) {
      List<String> innerStrings = parseString(str, "=");
      if (innerStrings.size() == 0) {
        continue;
      }
      paramsMap.put(innerStrings.get(0), innerStrings.size() >= 2? innerStrings.get(1) : null);
    }
    return paramsMap;
  }

  public static String concat(List<String> strings) {
    StringBuilder builder = new StringBuilder();
    for (String str : strings) {
      builder.append(str);
    }
    return builder.toString();
  }

  /**
   * Whitespace-only strings count as empty.
   */
  public static boolean isEmpty(String string) {
    return (string == null) || "".equals(string.trim());
  }

  /**
   * Entries follow HashMap iteration order, and a null value is written as the text "null", which
   * getProperties reads back as that string.
   */
  public static String propertyToString(Map<String, String> propertiesMap) {
    StringBuilder builder = new StringBuilder();
    for (String key : propertiesMap.keySet()) {
      builder.append(key)
        .append("=")
        .append(propertiesMap.get(key))
        .append(";");
    }
    // Removes the trailing ";" left after the last entry.
    if (builder.length() > 0) {
      builder.deleteCharAt(builder.length() - 1);
    }
    return builder.toString();
  }

  public static String mandatoryValueChecking(String value, String name) {
    if (value == null) {
      throw new RuntimeException("Unable to find value for property '" + name + "'");
    }
    return value;
  }

  /**
   * Exactly two tokens are required, so "3,4" with separator "," gives (3,4). A non-integer token
   * throws NumberFormatException from parseInt.
   */
  public static Point getPoint(String pointAsString, String separatingString) {
    List<String> pointCoords = StringHelper.parseString(pointAsString, separatingString);
    if (pointCoords.size() != 2) {
      throw new RuntimeException("Unable to parse point for value '" + pointAsString + "'");
    }
    return new Point(Integer.parseInt(pointCoords.get(0)), Integer.parseInt(pointCoords.get(1)));
  }

  public static PointF getPointF(String pointAsString, String separatingString) {
    List<String> pointCoords = StringHelper.parseString(pointAsString, separatingString);
    if (pointCoords.size() != 2) {
      throw new RuntimeException("Unable to parse point for value '" + pointAsString + "'");
    }
    return new PointF(Float.parseFloat(pointCoords.get(0)), Float.parseFloat(pointCoords.get(1)));
  }
}
