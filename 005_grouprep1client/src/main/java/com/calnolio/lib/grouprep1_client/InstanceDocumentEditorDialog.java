/*
 * Builds and shows an OK/Cancel dialog for editing an instance document tree, with an explorer on
 * the left of a split pane and a detail outline on the right. The explorer places its detail
 * components into the outline through detailHolder. The constructor first creates a DOMUIContext
 * and generates its detail section, then creates the explorer and outline, lays them out and
 * navigates to the last focused node. That node is stored per ConfigurationType in the current
 * section's properties when the dialog closes, and closing also kills the explorer and shuts the
 * section down. Callers keep a DialogHandle so they can refresh the explorer or navigate it.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DefaultDOMDialogContent;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMLicenseProvider;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DefaultDOMLicenseProvider;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.LNTaxExplorerConfig;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.DetailOutlinePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.DetailOutlinePanelWithNoDetailsLabel;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * The INSTANCE_DOCUMENT_EDITOR dialog.
 *
 */
class InstanceDocumentEditorDialog extends DefaultDOMDialogContent<UIContext> {

    /**
     * Prefix of the section-property key that holds the last focused element; the mode name is
     * appended, e.g. lastFocusedNode_RULES_CONFIGURATION, so the two modes remember separate
     * nodes.
     */
    private final static String FOCUSED_NODE_KEY_PREFIX = "lastFocusedNode_";

    private final LeftRightSplitPane splitPane = new LeftRightSplitPane();
    private final PartitialTaxonomieExplorerDetailPanel explorer;
    private final DetailOutlinePanel detailOutline;
    private final DOMUIContext domContext;
    private final ConfigurationType mode;

	/**
	 * Returned by show, giving callers the dialog and the explorer's refresh and navigation
	 * without exposing the dialog content.
	 */
	static final class DialogHandle {
		private final PartitialTaxonomieExplorerDetailPanel explorer;
		private final XDialog dialog;

		private DialogHandle(final PartitialTaxonomieExplorerDetailPanel explorer, final XDialog dialog) {
			this.explorer = explorer;
			this.dialog = dialog;
		}

		void refresh() {
			this.explorer.updateData();
		}

		void navigateTo(final UUID elementID) {
			this.explorer.navigateTo(elementID);
		}

		XDialog getDialog() {
			return dialog;
		}
	}

    /**
     * Chooses the bounds type passed to the dialog builder and, through its name, the suffix of
     * the focus key.
     */
    enum ConfigurationType {
        RULES_CONFIGURATION(DialogBoundsConfig.Type.InstanceDocumentEditorRules),
        DOCUMENTATION_CONFIGURATION(DialogBoundsConfig.Type.InstanceDocumentEditorDocumentation);

        private final DialogBoundsConfig.Type boundsType;

        ConfigurationType(final DialogBoundsConfig.Type boundsType) {
            this.boundsType = boundsType;
        }

        private DialogBoundsConfig.Type getBoundsType() {
            return this.boundsType;
        }
    }

	/**
	 * Forwards each detail component from the explorer into the right-hand outline, filling both
	 * directions; detailOutline is read when the method is called, not when this field is created.
	 */
	private final PartitialTaxonomieExplorerTreeTablePanel.DetailSectionHolder detailHolder = new PartitialTaxonomieExplorerTreeTablePanel.DetailSectionHolder() {
		@Override
		public void setDetailSectionComponent(final XComponent component) {
			InstanceDocumentEditorDialog.this.detailOutline.setDetailPanelComponent(component, FormAlignment.BOTH_FILL, false);
		}
	};

    public static DialogHandle show(final ConfigurationType mode,
                                    final XWindow creatorWindow,
                                    @NotNull final Data title,
                                    final String helpContext,
                                    final DialogCallback<UIContext> callback,
                                    final AbstractDOMNode tree,
                                    final UIContext frameContext,
                                    final InstanceDocumentValueManager valueManager,
									final DOMDashboardTarget target) {

        final InstanceDocumentEditorDialog content = new InstanceDocumentEditorDialog(mode, creatorWindow, title, helpContext, callback, tree, frameContext, valueManager, target);

        // closeDialog is registered as the close handler, so the focus is saved and the explorer
        // and section are released when the dialog closes.
        final XOKCancelDialog dialog = content.getBuilder(creatorWindow, frameContext, title, mode.getBoundsType(), content)
                .onClose(content::closeDialog)
                .create();

        dialog.show();
		// The handle wraps the same explorer instance that the content lays out.
		return new DialogHandle(content.explorer, dialog);
    }


    private InstanceDocumentEditorDialog(final ConfigurationType mode,
                                         final XWindow creatorWindow,
										 @NotNull final Data title,
                                         final String helpContext,
                                         final DialogCallback<UIContext> callback,
                                         final AbstractDOMNode tree,
                                         final UIContext frameContext,
                                         final InstanceDocumentValueManager valueManager,
										 final DOMDashboardTarget target) {
        super(frameContext, callback);

        // mode must be set before restoreFocusedNode, which builds its key from it.
        this.mode = mode;

        // The DOM context is created first because the explorer's constructor takes it and
        // restoreFocusedNode reads its current section.
        domContext = this.createDomContext(creatorWindow, frameContext, valueManager, tree, target, helpContext);

        explorer = new PartitialTaxonomieExplorerDetailPanel(this.detailHolder, title, domContext, tree,valueManager);
        detailOutline = new DetailOutlinePanelWithNoDetailsLabel(false);

        layoutContent();

        restoreFocusedNode(tree);

    }


    /**
     * Saves the focus while the explorer can still report its focus node, then kills the explorer
     * and shuts down the current section.
     */
    private void closeDialog() {
        this.saveFocusedNode();

        // Kill the explorer
        explorer.kill();

        // Shut down the editing section
        domContext.getCurrentDOMSection().shutDown();
    }


    private void layoutContent() {
        splitPane.setLeftComponent(explorer);
        splitPane.setRightComponent(detailOutline);
        // The left pane starts 300 pixels wide.
        splitPane.setHorizontalDividerLocation(300);

        // The split pane occupies the single cell 0,0 of the root panel, and that column and row
        // take any spare space.
        final FormLayout panelLayout = FormLayout.createNoGap(getRootPanel());
        panelLayout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
        panelLayout.addColumnToFillIfSpaceAvailable(0);
        panelLayout.addRowToFillIfSpaceAvailable(0);
    }


    private DOMUIContext createDomContext(final XWindow creatorWindow,
                                             final UIContext frameContext,
                                             final InstanceDocumentValueManager valueManager,
                                             final AbstractDOMNode tree,
                                             final DOMDashboardTarget dashboardTarget,
                                             final String helpContext) {

        // Uses the frame context's window and container; creatorWindow only goes into the section
        // generator config.
        final DOMUIContext context =
                new DOMUIContext(frameContext.getXWindow(), frameContext.getUiContainer());

		// The default partial section config gets the value manager, tree, dashboard target and
		// help context, plus a supplier that always returns null.
		final PartialSectionConfig config = PartialSectionConfig
				.createDefault(valueManager, tree, dashboardTarget, helpContext, () -> null);

        final DOMLicenseProvider licenseProvider = new DefaultDOMLicenseProvider();
        final DetailSectionGenerator detailSectionGenerator = new DetailSectionGenerator(config, licenseProvider, context);
        // The section class names the config class, its section name and the generator class, with
        // a design-mode icon.
        final DefaultSectionClass sectionClass = new DefaultSectionClass(config.getClass().getName(),
                config.getDOMSectionName(),
                new MediaDocument(),
                Symbol.DESIGNMODE_16,
                detailSectionGenerator.getClass().getName());

        // The generated section is not stored here; later code reaches the section through
        // domContext.getCurrentDOMSection().
        detailSectionGenerator.generate(new SectionGeneratorConfig(creatorWindow,
                frameContext.getUiContainer(),
                frameContext.getAppFrameViewConfig()),
                sectionClass);

        return context;
    }


    private void saveFocusedNode() {
        // May be null when nothing has been stored yet for this section key.
        Map<String, Object> sectionProperties = domContext.getAppFrameViewConfig().getSectionProperties(domContext.getCurrentDOMSection().getKey());

        final DOMNode focusedNode = explorer.getFocusNode();

        // Nothing is written when no node is focused, so a previously saved node stays.
        if (focusedNode != null) {
            // A new map is created and registered for the section before the entry is put into it.
            if (sectionProperties == null) {
                sectionProperties = new HashMap<>();
                domContext.getAppFrameViewConfig().setSectionProperties(domContext.getCurrentDOMSection().getKey(), sectionProperties);
            }
            // Stores the encoded element ID, which restoreFocusedNode parses back with
            // UUID.fromString.
            sectionProperties.put(FOCUSED_NODE_KEY_PREFIX + this.mode.name(), focusedNode.getElementID().encode());
        }
    }


    private void restoreFocusedNode(final AbstractDOMNode tree) {
        final Map<String, Object> sectionProperties = getContext().getAppFrameViewConfig().getSectionProperties(domContext.getCurrentDOMSection().getKey());

        // There are three cases: no properties means the tree's own element is focused, a stored
        // ID navigates to that element, and properties without an entry for this mode leave the
        // explorer where it starts.
        if (sectionProperties != null) {
            final Object focusedNodeObj = sectionProperties.get(FOCUSED_NODE_KEY_PREFIX + this.mode.name());

            if (focusedNodeObj != null) {
                final UUID focusedNodeId = UUID.fromString(focusedNodeObj.toString());
                explorer.navigateTo(focusedNodeId);
            }
        } else {

            // If there are no section properties set then the given node is focused
            explorer.navigateTo(tree.getElementID());
        }
    }

    /**
     * Creates the explorer detail section from the captured config, license provider and DOM
     * context; the SectionGeneratorConfig argument is not used.
     */
    private static class DetailSectionGenerator implements SectionGenerator {

        private final DOMSectionConfig sectionConfig;
        private final DOMLicenseProvider licenseProvider;
        private final DOMUIContext domContext;

        DetailSectionGenerator(final DOMSectionConfig sectionConfig, final DOMLicenseProvider licenseProvider, final DOMUIContext domContext) {
            this.sectionConfig = sectionConfig;
            this.licenseProvider = licenseProvider;
            this.domContext = domContext;
        }

        @Override
        public DOMExplorerDetailSection generate(final SectionGeneratorConfig config, final SectionClass sectionClass) {
            return new DOMExplorerDetailSection(sectionClass,
                    sectionConfig,
                    new LNTaxExplorerConfig(),
					this.licenseProvider,
                    this.domContext,
                    false,
                    false);
        }
    }
}
