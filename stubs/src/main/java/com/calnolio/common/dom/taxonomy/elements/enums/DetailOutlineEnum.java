// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** How the value of a concept is broken down into rows. */
public enum DetailOutlineEnum {
    NONE, SINGLE_DOCUMENT, VALUE_TRANSACTION, ACCOUNTS, ACCOUNTS_TRANSACTION, ACCOUNTS_WITH_SHAREHOLDER_ID, SINGLE_ITEM;

    public ln.base_data.i18n.UIName getNameData() {
        return ln.base_data.i18n.UIName.GLOBAL(name());
    }
}
