// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

/** The context of a dashboard: its properties by key. */
public interface DashboardUIContext {

    Object getProperty(String key);
}
