// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;

/** Values per account. */
public class ValuePerAccountValueEntry extends PartsValueEntry {
    /** The value of one account. */
    public interface ValuePerAccountEntry extends java.io.Serializable {
    }


    private final boolean sendData;
    private final List<ValuePerAccountEntry> valueEntryList;

    public ValuePerAccountValueEntry(boolean sendData, List<? extends ValuePerAccountEntry> valueEntryList) {
        this.sendData = sendData;
        this.valueEntryList = new java.util.ArrayList<>(valueEntryList);
    }

    public boolean isSendData() {
        return sendData;
    }

    public List<ValuePerAccountEntry> getValueEntryList() {
        return valueEntryList;
    }

    @Override
    public boolean isEmpty() {
        return valueEntryList.isEmpty();
    }

    @Override
    Object[] parts() {
        return new Object[] {sendData, valueEntryList};
    }
}
