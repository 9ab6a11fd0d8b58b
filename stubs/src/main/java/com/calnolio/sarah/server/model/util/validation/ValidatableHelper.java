// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.model.util.validation;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** Shows whether a node's configuration is valid. */
public final class ValidatableHelper {

    private ValidatableHelper() {
    }

    private static List<Data> errors(Validatable validatable) {
        List<Data> errors = new ArrayList<>();
        validatable.validateNode(errors);
        return errors;
    }

    public static Symbol createWarningSymbol(Validatable validatable, Symbol symbol) {
        return errors(validatable).isEmpty() ? symbol : Symbol.createCascadingSymbol(new Symbol[] {symbol, Symbol.WARNING_OVERLAY});
    }

    public static int createWarningRowFormatID(Validatable validatable, int rowFormatID) {
        return errors(validatable).isEmpty() ? rowFormatID : Resources.FORMAT_WARNING;
    }

    public static MediaDocument createValidationDocument(Validatable validatable) {
        return new MediaDocument(errors(validatable));
    }
}
