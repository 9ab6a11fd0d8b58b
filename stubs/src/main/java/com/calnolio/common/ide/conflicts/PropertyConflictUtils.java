// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.conflicts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.calnolio.common.ide.nodes.property.DependencyContext;
import com.calnolio.common.ide.nodes.property.Property;

import ln.base_data.Data;
import ln.base_data.other.UUID;

public final class PropertyConflictUtils {

    private PropertyConflictUtils() {
    }

    /** The properties whose local and remote values differ. */
    public static Map<Property, PropertyConflict> getPropertyConflicts(UUID chipID, Map<String, Data> local, Map<String, Data> remote) {
        Set<String> keys = new LinkedHashSet<>(local.keySet());
        keys.addAll(remote.keySet());
        Map<Property, PropertyConflict> conflicts = new LinkedHashMap<>();
        for (String key : keys) {
            if (!Objects.equals(local.get(key), remote.get(key))) {
                conflicts.put(new Property(key), new PropertyConflict(chipID, local.get(key), remote.get(key)));
            }
        }
        return conflicts;
    }

    /** One point to resolve per property. */
    public static Collection<ResolutionPoint> getResolutionPoints(DependencyContext context, Set<Property> properties) {
        Collection<ResolutionPoint> points = new ArrayList<>();
        properties.forEach(property -> points.add(new ResolutionPoint(property)));
        return points;
    }
}
