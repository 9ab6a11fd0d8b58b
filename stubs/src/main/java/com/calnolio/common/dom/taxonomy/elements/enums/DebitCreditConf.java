// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** How a concept's amounts are shown: signed, or as amount with debit/credit code, as assets or liabilities. */
public enum DebitCreditConf {
    NONE, ASSETS, LIABS, DEBIT_CREDIT_ASSETS, DEBIT_CREDIT_LIABS;

    public boolean isDebitCreditLookAndFeel() {
        return this == DEBIT_CREDIT_ASSETS || this == DEBIT_CREDIT_LIABS;
    }

    public boolean isAssets() {
        return this == ASSETS || this == DEBIT_CREDIT_ASSETS;
    }

    public boolean isLiabs() {
        return this == LIABS || this == DEBIT_CREDIT_LIABS;
    }
}
