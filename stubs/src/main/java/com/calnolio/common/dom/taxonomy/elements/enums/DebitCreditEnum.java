// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

public enum DebitCreditEnum {
    NONE, DEBIT, CREDIT
}
