/*
 * Lays out an element's detail panel section as a general panel row above a fillable area with
 * tabs, and forwards the section's lifecycle to both parts. initDPSection builds the general panel
 * through the subclass and the tab manager through createTabManager, then hands the general panel
 * the section model. activate, deactivate and setUsableComponents pass through to both.
 * getWorkspaceType reads the workspace type from the section model.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section of an element of a collection (report unit, reference report unit, folder): a
 * general panel that the subclass makes, over the tabs of the element (by default its users and
 * its description). The model is the element's panel data.
 */
public abstract class AbstractTaxonomyConfigurationDPSection extends NonScrollingDPSection {

    /**
     * Stays null until initDPSection runs. activate, deactivate and setUsableComponents assume it
     * has already been set.
     */
    private AbstractTaxonomyConfigurationGeneralPanel generalPanel;
    private DPSectionTabManager tabManager;

    @Override
    public Class getDPSectionModelClass() {
        return AbstractTaxonomyDPSectionModel.class;
    }

    protected abstract AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel();

    /**
     * The users of the element's tasks and its description.
     */
    protected DPSectionTabManager createTabManager() {
        // Subclasses override this to show other tabs. The description tab is given the model keys
        // "descriptionMediaDocument" and "name".
        return new DPSectionTabManager(new InstanceDocumentTaskUsersDPSectionTab(false),
                new DPSectionTab[] { new DescriptionDPSectionTab("descriptionMediaDocument", "name") });
    }

    protected final TaxonomyWorkspaceType getWorkspaceType() {
        // The value is null if the model has no entry for this key, and the cast fails if the
        // entry holds another type.
        return (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType");
    }

    @Override
    public void initDPSection() {
        generalPanel = createGeneralPanel();
        tabManager = createTabManager();
        // The tab manager is bound to this section and builds its UI before that UI component is
        // added to the layout.
        tabManager.initDPSection(this);
        tabManager.initUI();
        // Until the general panel receives the section model, it has no data to show.
        generalPanel.setPanelModel(getDPSectionModel());
        final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
        layout.addRow(generalPanel);
        layout.addFillableRow(tabManager.getUIComponent());
    }

    @Override
    public void activate() {
        generalPanel.activate();
        tabManager.activate();
    }

    @Override
    public void deactivate() {
        // Components are deactivated in the reverse of the order in which they were activated.
        tabManager.deactivate();
        generalPanel.deactivate();
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
    }

    @Override
    public void setUsableComponents(boolean usable) {
        generalPanel.setUsable(usable);
        tabManager.setUsable(usable);
    }

    @Override
    public @Nullable HelpID getHelpID() {
        // Returns null while initDPSection has not run yet, because there is no general panel to
        // ask.
        return generalPanel == null ? null : generalPanel.getHelpID();
    }
}
