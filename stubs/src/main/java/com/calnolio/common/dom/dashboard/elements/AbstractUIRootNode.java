// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

/** The root of a model that dashboards show. */
public abstract class AbstractUIRootNode<T extends AbstractUIRootNode<T>> extends AbstractDOMRootNode<T> {
}
