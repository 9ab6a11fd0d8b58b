// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic;

import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingArea;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingAreaElement;
import com.calnolio.summa.database.model.fi.fi_currency2.api.TransactionCurrency;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** An accounting area: its name and default transaction currency, in a folder of accounting areas. */
public class PersistentAccountingArea extends Node implements AccountingArea, AccountingAreaElement {

    public static final NodeID NODE_ID = NodeID.valueOf("summa", 30);

    private final TransactionCurrency currency;

    /** The currency by its name, such as "EUR". */
    public PersistentAccountingArea(NameData name, String currency) {
        setName(name);
        this.currency = new Currency(Name.valueOf(currency.trim()));
    }

    /** An area read from the model XML. */
    public PersistentAccountingArea(LNElement element) {
        super(element);
        currency = new Currency(Name.valueOf(XMLUtil.getString(element, "currency")));
    }

    @Override
    protected void fillXMLElement2(LNElement target) {
        target.setAttribute("currency", String.valueOf(currency.getNameData()));
    }

    @Override
    public CurrencySupport getCurrencySupport() {
        return () -> currency;
    }

    /** The area's node of the accounting area tree: in the stand-in the area is its own node. */
    @Override
    public Node getFinancialArea() {
        return this;
    }

    @Override
    public NodeID getNodeID() {
        return NODE_ID;
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.SQUARE_BLUE_16;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.sarah.client.sections.folder.FolderDPSection");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        return new PersistentAccountingArea(getNameData(), String.valueOf(currency.getNameData()));
    }

    /** A currency by name; its decimal digits are the ISO currency's, else 2. */
    private record Currency(NameData name) implements TransactionCurrency {

        @Override
        public NameData getNameData() {
            return name;
        }

        @Override
        public int getDecimalDigits() {
            try {
                return Math.max(0, java.util.Currency.getInstance(String.valueOf(name)).getDefaultFractionDigits());
            } catch (IllegalArgumentException e) {
                return 2;
            }
        }
    }
}
