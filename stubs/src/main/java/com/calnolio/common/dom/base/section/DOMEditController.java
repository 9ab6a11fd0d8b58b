// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import java.util.List;

import com.calnolio.common.dom.base.DOMUIContext;

/**
 * Sets and reads the properties of a DOM node by key; setValue names the properties that changed. A node keeps its
 * controller, and the stand-in stores DOMs (scripts, taxonomies) serialized, so controllers are too.
 */
public interface DOMEditController extends java.io.Serializable {

    List<String> setValue(DOMUIContext context, String key, Object value);

    Object getValue(DOMUIContext context, String key);
}
