// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.model.util.validation;

import java.util.List;

import ln.base_data.Data;

/** A node that checks its own configuration. */
public interface Validatable {

    /** Adds a message for each problem. */
    void validateNode(List<Data> errors);
}
