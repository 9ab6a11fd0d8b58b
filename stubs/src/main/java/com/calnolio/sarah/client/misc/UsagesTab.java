// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.usage.ElementUser;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService;

import ln.base_data.i18n.UIText;
import ln.imdb.IMDB;

/**
 * The tab that lists where the node is used: the elements of every loaded ElementUserProviderService
 * (script and accounting-area users) whose used objects hold the node, by name, as links to them.
 */
public class UsagesTab extends DPSectionTab {

    private DPSection section;

    public UsagesTab() {
        super(UIText.DE("Verwendungen"));
    }

    @Override
    protected void initDPSection(DPSection section) {
        this.section = section;
    }

    @Override
    protected void initUI() {
        long node = ((IdentifiableView) section.getDetailPanelContext().getCurrentExplorerNode()).getObjectID();
        List<Node> users;
        try {
            users = IMDB.current().read(() -> users(node));
        } catch (Exception e) {
            add(0, 0, new LNLabel(UIText.DE(String.valueOf(e.getMessage()))));
            return;
        }
        if (users.isEmpty()) {
            add(0, 0, LNLabel.createCaption(UIText.DE("Keine Verwendungen.")));
        }
        for (int row = 0; row < users.size(); row++) {
            long oid = users.get(row).getObjectID();
            LNHyperlink link = new LNHyperlink(users.get(row).getNameData());
            link.addActionListener(e -> section.getDetailPanelContext().navigateTo(new NavigationPoint(oid)));
            add(0, row, link);
        }
    }

    /** The links lead to the users whether the node is edited or not. */
    @Override
    public boolean shouldSetUsable(Usable usable, boolean preliminaryUsable) {
        return usable instanceof LNHyperlink || preliminaryUsable;
    }

    private static List<Node> users(long oid) throws Exception {
        Node used = IdentifiableManager.current().getIdentifiable(oid);
        List<Node> users = new ArrayList<>();
        for (ElementUserProviderService provider : ServiceLoader.load(ElementUserProviderService.class)) {
            add(provider.getScriptElementUserIterator(), used, users);
            add(provider.getAccountingAreaElementUserIterator(), used, users);
        }
        return users;
    }

    private static void add(Iterator<? extends ElementUser> elements, Object used, List<Node> users) {
        while (elements.hasNext()) {
            ElementUser element = elements.next();
            if (element.getUsedObjects().contains(used) && element instanceof Node && !users.contains(element)) {
                users.add((Node) element);
            }
        }
    }
}
