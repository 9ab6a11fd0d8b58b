/*
 * Detail-panel section for a branch: it adds a "Basis:" row whose hyperlink names the parent
 * repository and navigates to it, and it adds Update and Push links to the actions panel. The
 * detail tab reads parentRepository, parentRepositoryName, baseRevision and parentHeadRevision
 * from the section model and listens for property changes, so the link text and a warning icon
 * follow the model. The actions panel can only be built through its static factory, which wires
 * the action listeners before the links are laid out.
 */
package com.calnolio.lib.app_repository_client.branch;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_client.action.PushAction;
import com.calnolio.lib.app_repository_client.action.UpdateAction;
import com.calnolio.lib.app_repository_client.chipbase.RepositoryDPSection;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.awt.LayoutManager;
import java.security.AccessController;
import java.security.PrivilegedAction;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class BranchDPSection extends RepositoryDPSection {

    @Override
    protected DPSectionTab createDPSectionTab() {
        // Supplies the branch-specific tab that carries the parent-repository row.
        return new BranchDetailTab();
    }


    private static class BranchDetailTab extends DetailDPSectionTab {
        /**
         * Created with the tab and shared by initUI, which places it, and initDPSection, which
         * wires its text, icon and click handling.
         */
        private final LNHyperlink parentRepositoryLink = new LNHyperlink();

        @Override
        protected void initDPSection(DPSection dpSection) {
            super.initDPSection(dpSection);

            final DPSectionModel model = dpSection.getDPSectionModel();
            // The repository ID is read from the model at click time, so navigation follows the
            // current value rather than the one present when the listener was added.
            parentRepositoryLink.addActionListener(e ->
                    model.getContext().navigateTo(
                            getAccessBridge().loadNavigationPoint(
                                    model.getContext(),
                                    InternalURL.create((Long) model.get("parentRepository")).toString())));

            // Sets the text once from the current model value; the listener below keeps it in step
            // with later changes to parentRepositoryName.
            parentRepositoryLink.setText((Data) model.get("parentRepositoryName"));
            model.getPropertyChangeFacade().addPropertyChangeListener(e -> {
                if (e.getPropertyName().equals("parentRepositoryName")) {
                    parentRepositoryLink.setText((Data) model.get("parentRepositoryName"));
                }
            });

            model.getPropertyChangeFacade().addPropertyChangeListener(e -> {
                if (e.getPropertyName().equals("baseRevision") || e.getPropertyName().equals("parentHeadRevision")) {
                    // Either revision can change on its own, so a change to either property
                    // recomputes the icon.
                    updateBaseRevisionIcon(model);
                }
            });
            // Initial evaluation, because the listener only fires on later changes.
            updateBaseRevisionIcon(model);
        }

        @Override
        protected void initUI() {
            // Added before super.initUI(), so this row comes ahead of anything the superclass
            // adds.
            addRowWithLabel(UIText.DE("Basis:"), parentRepositoryLink);

            super.initUI();
        }

        @Override
        public boolean shouldSetUsable(Usable component, boolean newUsableValue) {
            // Hyperlinks follow their own rule: the request is accepted only when it disables the
            // link while a model exists and is in WRITE_ACCESS mode, so this method never makes a
            // hyperlink usable.
            if (component instanceof LNHyperlink) {
                return !newUsableValue && getDPSectionModel() != null
                        && getDPSectionModel().getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;

            } else {
                return super.shouldSetUsable(component, newUsableValue);
            }
        }

        /**
         * Shows a warning icon when the branch's base revision lies behind the parent's head on
         * the same branch. Base 5 and parent head 7 on one branch give the warning. Base 7 with
         * head 7, differing branch IDs, or a missing revision clear the icon.
         */
        private void updateBaseRevisionIcon(DPSectionModel model) {
            RevisionID baseRevision = (RevisionID) model.get("baseRevision");
            RevisionID parentHeadRevision = (RevisionID) model.get("parentHeadRevision");

            if (baseRevision != null && parentHeadRevision != null
                    && baseRevision.getBranchID().equals(parentHeadRevision.getBranchID())
                    && baseRevision.getRevisionNumber().compareTo(parentHeadRevision.getRevisionNumber()) < 0) {
                parentRepositoryLink.setIcon(SwingIcon.Warning_16);
            } else {
                parentRepositoryLink.setIcon(null);
            }
        }
    }


    private static final class BranchActionsPanel extends ActionsPanel {
        private final LNHyperlink pushLink = new LNHyperlink(UIText.DE("Push"));
        private final LNHyperlink updateLink = new LNHyperlink(UIText.DE("Update"));


        private BranchActionsPanel(DPSection dpSection) {
            super(dpSection);
        }

        /**
         * The constructor is private, so this is the only way to build the panel. initActions runs
         * before initUI, so the links already have their listeners when they are laid out.
         */
        protected static ActionsPanel createActionsPanel(DPSection dpSection) {
            BranchActionsPanel actionsPanel = new BranchActionsPanel(dpSection);
            actionsPanel.initActions();
            actionsPanel.initUI();
            return actionsPanel;
        }

        @Override
        protected void initActions() {
            super.initActions();

            // Each click creates a fresh action bound to the owning section.
            pushLink.addActionListener(e -> new PushAction(getDpSection()).execute());
            updateLink.addActionListener(e ->  new UpdateAction(getDpSection()).execute());
        }

        @Override
        protected void initUI() {
            super.initUI();

            // The links are added as layout columns, Update before Push. This needs the superclass
            // to have installed a HorizontalFormFlowLayout; any other layout raises
            // UnsupportedOperationException.
            LayoutManager layout = getLayout();
            if (layout instanceof HorizontalFormFlowLayout) {
                ((HorizontalFormFlowLayout) layout).addColumn(updateLink);
                ((HorizontalFormFlowLayout) layout).addColumn(pushLink);
            } else {
                throw new UnsupportedOperationException("snh - Wrong layout type!");
            }
        }
    }


    @Override
    protected ActionsPanel createActionsPanel() {
        return BranchActionsPanel.createActionsPanel(this);
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge singleton inside AccessController.doPrivileged, so the lookup runs
        // with this class's own permissions rather than those of every caller on the stack.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
