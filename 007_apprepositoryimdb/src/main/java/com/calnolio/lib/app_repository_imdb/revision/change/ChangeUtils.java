/*
 * Static helpers that turn collections of Data into two forms for the change classes: a binary
 * form written with HessianCompression and a string form built from TokenEncodings tokens. Each
 * binary writer puts the element count first, and the matching reader reads that count back, so
 * writers and readers must be called in the same order on a stream. The string encoders return
 * arrays of per-element tokens that the caller joins with TokenEncodings.encodeTokens. The
 * matching decoders take that joined string and split it themselves.
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.RSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

public class ChangeUtils {

  /**
   * Every entry is injected into a new WMap, so the given JDK map itself is not held by the
   * result.
   */
  static <K, V> RMap<K, V> toReadOnlyMap(Map<K, V> map) {
    WMap<K, V> contents = WMap.of();
    map.forEach(contents::inject);
    return contents;
  }

  /**
   * Layout is the entry count, then for each entry the key string followed by the value written
   * with streamObject; readDataMap reads exactly this layout back.
   */
  static void writeDataMap(OutputStream os, RMap<String, Data> dataMap) throws IOException {
    HessianCompression.writeInt(os, dataMap.size());

    for (RMap.Entry<String, Data> entry : dataMap) {
      HessianCompression.writeString(os, entry.key());
      entry.value().streamObject(os);
    }
  }

  /**
   * Layout is the element count followed by each string; readStringList is the matching reader.
   */
  static void writeStringList(OutputStream os, RList<String> list) throws IOException {
    HessianCompression.writeInt(os, list.size());

    for (String s : list) {
      HessianCompression.writeString(os, s);
    }
  }

  /**
   * Writes the count and then each element with streamObject; readDataSet reads it back and checks
   * each element's type.
   */
  static void writeDataSet(OutputStream os, RSet<? extends Data> set) throws IOException {
    HessianCompression.writeInt(os, set.size());

    for (Data data : set) {
      data.streamObject(os);
    }
  }

  /**
   * Each array slot is a two-token string of key and encoded value, e.g. an entry with key "a"
   * becomes encodeTokens("a", value.encodeObject()); slot order follows the map's iteration order.
   */
  static String[] encodeDataMap(RMap<String, Data> dataMap) {
    String[] ret = new String[dataMap.size()];

    int index = 0;
    for (RMap.Entry<String, Data> entry : dataMap) {
      ret[index++] = TokenEncodings.encodeTokens(entry.key(), entry.value().encodeObject());
    }

    return ret;
  }

  /**
   * Expects encodeDataMap output that the caller joined into one token string; if a key appears
   * twice, the later entry replaces the earlier one in the HashMap.
   */
  static Map<String, Data> decodeDataMap(String str) throws DecodingException {
    Map<String, Data> ret = new HashMap<>();

    for (String token : TokenEncodings.decodeTokens(str)) {
      String[] entryTokens = TokenEncodings.decodeTokens(token, 2);
      ret.put(entryTokens[0], Encodings.decodeObject(entryTokens[1], Data.class));
    }

    return ret;
  }

  /**
   * A size of zero or less yields an empty map; a repeated key keeps the last value read.
   */
  static Map<String, Data> readDataMap(InputStream is) throws IOException {
    int size = HessianCompression.readNextInt(is);

    Map<String, Data> ret = new HashMap<>();
    for (int i = 0; i < size; i++) {
      String key = HessianCompression.readString(is);
      Data value = Encodings.decodeObject(is);

      ret.put(key, value);
    }

    return ret;
  }

  /**
   * Returns one encoded object per element; callers join the array with
   * TokenEncodings.encodeTokens, as DependencyChange does.
   */
  static String[] encodeDataSet(RSet<? extends Data> set) {
    String[] ret = new String[set.size()];

    int index = 0;
    for (Data data : set) {
      ret[index++] = data.encodeObject();
    }
    return ret;
  }

  /**
   * Equal decoded elements collapse into one because the result is a HashSet.
   */
  static <E extends Data> Set<E> decodeDataSet(String str, Class<E> elementClass)
      throws DecodingException {
    Set<E> ret = new HashSet<>();

    for (String token : TokenEncodings.decodeTokens(str)) {
      ret.add(Encodings.decodeObject(token, elementClass));
    }

    return ret;
  }

  static <E extends Data> Set<E> readDataSet(InputStream is, DataType<E> elementType)
      throws IOException, InvalidDataException {
    int size = HessianCompression.readNextInt(is);

    Set<E> ret = new HashSet<>();
    for (int i = 0; i < size; i++) {
      Data value = Encodings.decodeObject(is);

      try {
        // Elements are decoded without a type argument, so one is kept only when its data type
        // equals elementType; any other element raises InvalidDataException, and this check is
        // what makes the unchecked cast hold.
        if (elementType.equals(value.getDataType())) {
          ret.add((E) value);
        } else {
          throw InvalidDataException.notConvertable(value);
        }
      } catch (IOException ex) {
        throw unwrapIOException(ex);
      }
    }

    return ret;
  }

  /**
   * Reads the count first, then exactly that many strings in stream order.
   */
  static List<String> readStringList(InputStream is) throws IOException {
    int size = HessianCompression.readNextInt(is);

    List<String> ret = new ArrayList<>();

    try {
      for (int i = 0; i < size; i++) {
        ret.add(HessianCompression.readString(is));
      }
    } catch (IOException ex) {
      throw unwrapIOException(ex);
    }

    return ret;
  }

  private static IOException unwrapIOException(IOException ex) {
    return ex;
  }
}
