// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;

public final class PropertyMapDataUtil {

    private PropertyMapDataUtil() {
    }

    public static <K, V, KD extends Data, VD extends Data> ReadableDataMap<KD, VD> toReadableDataMap(Map<K, V> map,
            Function<? super K, ? extends KD> keyMapper, Function<? super V, ? extends VD> valueMapper) {
        Map<KD, VD> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(keyMapper.apply(k), valueMapper.apply(v)));
        return ReadableDataMap.valueOf(result);
    }
}
