// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

/** The user's codes for debit and credit ("S" and "H"). */
public final class UIDebitCreditCode {

    public String getDebitCode() {
        return "S";
    }

    public String getCreditCode() {
        return "H";
    }
}
