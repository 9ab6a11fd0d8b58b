// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.elements;

/** A node a dashboard shows as a component (a field, table, cube or documentation page). */
public interface DashboardComponentElement {
}
