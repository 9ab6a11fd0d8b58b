// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import java.util.Objects;

/** Values per account. */
public class ValuePerAccountValueEntry implements InstanceDocumentValueEntry {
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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ValuePerAccountValueEntry that = (ValuePerAccountValueEntry) o;
        return Objects.equals(sendData, that.sendData) && Objects.equals(valueEntryList, that.valueEntryList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sendData, valueEntryList);
    }
}
