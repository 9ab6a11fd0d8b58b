// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** An edit controller whose keys are served by registered operations. */
public abstract class AbstractDOMEditController<T extends AbstractDOMNode> implements DOMEditController {

    private final T node;
    private final Map<String, AbstractEditControllerOperation<T, ?>> operations = new HashMap<>();

    protected AbstractDOMEditController(T node) {
        this.node = node;
    }

    protected void registerEditControllerOperation(String key, AbstractEditControllerOperation<T, ?> operation) {
        operations.put(key, operation);
    }

    /** An unchanged value is set again only by a forced operation. */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> setValue(DOMUIContext context, String key, Object value) {
        AbstractEditControllerOperation<T, Object> operation = (AbstractEditControllerOperation<T, Object>) operation(key);
        if (!(operation instanceof AbstractForcedPropertyEditControllerOperation) && Objects.equals(operation.getValue(context, node), value)) {
            return Collections.emptyList();
        }
        return operation.setValue(context, node, value);
    }

    @Override
    public Object getValue(DOMUIContext context, String key) {
        return operation(key).getValue(context, node);
    }

    private AbstractEditControllerOperation<T, ?> operation(String key) {
        AbstractEditControllerOperation<T, ?> operation = operations.get(key);
        if (operation == null) {
            throw new IllegalArgumentException("No property " + key);
        }
        return operation;
    }

    /** Sets and reads one property of a node. */
    public abstract static class AbstractEditControllerOperation<N, V> implements java.io.Serializable {

        protected abstract List<String> setValue(DOMUIContext context, N node, V value);

        protected abstract V getValue(DOMUIContext context, N node);
    }

    /** An operation that runs even when the value does not change. */
    public abstract static class AbstractForcedPropertyEditControllerOperation<N, V> extends AbstractEditControllerOperation<N, V> {
    }
}
