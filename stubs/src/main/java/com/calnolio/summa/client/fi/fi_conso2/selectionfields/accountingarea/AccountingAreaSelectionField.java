// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.fi.fi_conso2.selectionfields.accountingarea;

import java.util.Iterator;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.summa.client.serveraccess.DimensionAccess;

/** Picks an accounting area of the host's consolidation model. */
public class AccountingAreaSelectionField extends SelectionField<Object> {

    public void initSelectionField(AccountingAreaSelectionFieldConfig config) {
        removeAllItems();
        TreeDataNode root = DimensionAccess.getInstance().getAccountingAreaDataModel().getRoot();
        if (root != null) {
            for (Iterator<TreeDataNode> it = TreeDataNode.createTreeIterator(root); it.hasNext();) {
                addItem(it.next());
            }
        }
    }
}
