// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.property;

/** Which properties depend on which; the stand-in's properties depend on none. */
public class DependencyContext {
}
