// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

import calnolio.api.dashboard.data.DashboardDataKey;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** What a dashboard field of an FI category refers to: its reference node and that node's key. */
public interface FICategoryHelper {

    AbstractDOMNode getRefNode();

    /** The category of the field. */
    FICategory getFICategory();

    DashboardDataKey createReferenceNodeKey();
}
