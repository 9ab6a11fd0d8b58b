/*
 * Toolbar and menu action that opens the instance-document editor dialog in its documentation
 * configuration for one document. The constructor resolves the description root node from the
 * given taxonomy once. Each execution passes that node, with the window, value manager, UI context
 * and dashboard target, to InstanceDocumentEditorDialog.show and returns the resulting dialog.
 * kill detaches the action from its parent's sub-dialog list.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_client.useraction.show.SubDialogHolder;
import com.calnolio.lisa.ui.UIContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.UUID;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocumentationUserAction extends InstanceDocumentEditorUserAction {
	
	
	private final XWindow window;
	private final InstanceDocumentValueManager valueManager;
	private final DOMDescriptionRootNode descriptionRoot;
	private final Data documentData;
	private final String documentName;
	
	public DocumentationUserAction(UIContext context, XWindow window, Taxonomy documentationTaxonomy, InstanceDocumentValueManager valueManager, @NotNull Data documentData, String documentName, DOMDashboardTarget dashboardTarget, SubDialogHolder subDialogHolder) {
		super(context, UIText.DE("Dokumentation"), dashboardTarget, subDialogHolder);
		this.window = window;
		this.valueManager = valueManager;
		// Looked up once at construction, so later changes to the taxonomy's children do not reach
		// this action.
		this.descriptionRoot = documentationTaxonomy.getChildByClassType(DOMDescriptionRootNode.class);
		this.documentData = documentData;
		this.documentName = documentName;
	}

	/**
	 * The menu bar gets the same kind of button as the toolbar, built through createToolbarButton.
	 */
	public AbstractButton createMenuBarButton() {
		return getToolbarButton();
	}

	/**
	 * Value changes are ignored; none of the state held here depends on them.
	 */
	public void valueChanged(String elementID, UUID context) {
	}

	@Override
	protected void kill() {
		removeThisFromParentsSubDialogs();
	}

	@Override
	public AbstractButton getToolbarButton() {
		return createToolbarButton();
	}

	@Override
	@Nullable
	protected XDialog doExecuteFinal(ActionEvent e) {
		InstanceDocumentEditorDialog.ConfigurationType configurationType = InstanceDocumentEditorDialog.ConfigurationType.DOCUMENTATION_CONFIGURATION;
		// Title with the document data substituted for the %1 placeholder.
		UIUnicodeData title = UIText.textDE("Dokumentation - %1").param("%1", documentData).build();
		// Returns the editor dialog just shown.
		return InstanceDocumentEditorDialog.show(configurationType, window, title, documentName, this, descriptionRoot, getUIContext(), valueManager, getDashboardTarget()).getDialog();
	}
}
