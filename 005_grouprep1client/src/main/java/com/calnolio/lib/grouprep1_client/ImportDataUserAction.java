/*
 * Starts a data import for a reporting unit (instance document) from one of its assigned data
 * sources. openImportPopUpOrDialog reads the data sources from the server and, depending on their
 * count, shows a message, runs the single import directly, or offers one action per source in a
 * popup. Each action's doExecute reads that source's panel data, loads its script and parameters,
 * fills system variables and opens the import dialog with an adapter over the same panel data.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.importdialog.ImportDialogCreator;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentAssignmentTableTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.client.etl.fsa.script.ParameterListExecutionDataProvider;
import com.calnolio.summa.client.sections.script.dataproviders.SummaScriptDataProvider;
import com.calnolio.summa.client.sections.script.etlprocesses.AbstractScriptETLProcess;
import com.calnolio.summa.shared.communication.servlet.imdb.ScriptNodeServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.util.LockingException;
import ln.ui_data.geom.Size;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.Nullable;

/**
 * Each instance is bound to one data source and is labelled with that source's name and the parser
 * symbol; the private constructor means instances come only from openImportPopUpOrDialog.
 */
public class ImportDataUserAction extends ClientUserAction {
	private final IdentifiableView dataSource;
	private final IdentifiableView instanceDocument;
	private final long collectionOid;

	/**
	 * collectionOid is a boxed Long unboxed into the primitive field, so a null argument throws
	 * NullPointerException; the static caller passes a primitive long.
	 */
	private ImportDataUserAction(final UIContext uiContext, final IdentifiableView dataSource, final IdentifiableView instanceDocument, final Long collectionOid) {
		super(uiContext, dataSource.getNameData(), Symbol.SUSAPARSER_16);
		this.dataSource = dataSource;
		this.instanceDocument = instanceDocument;
		this.collectionOid = collectionOid;
	}

	public static void openImportPopUpOrDialog(final UIContext ui, final InstanceDocumentTreeDataNode instanceDocument, final long collectionOid,
											   final Container componentForPopupPosition) {
		final Map<IdentifiableView, IdentifiableView> dataSources = ImportDataUserAction.readDataSources(instanceDocument.getObjectID(), ui);

		// A null map means readDataSources has already shown a server error, so nothing more
		// happens.
		if (dataSources != null) {
			// An empty map means no source is assigned; the message names the reporting unit.
			if (dataSources.isEmpty()) {
				LNOptionPane.showInformationMessage(ui.getUiContainer(),
						UIText.DE("Daten importieren"),
						UIText.textDE("Der Datenimport kann nicht ausgeführt werden, da der Berichtseinheit '%1' keine Datenquelle zugewiesen ist!").param("%1", instanceDocument.getNameData()).build());

			} else if (dataSources.size() == 1) {
				// With exactly one source the import runs at once with a null event, and no popup
				// appears.
				final IdentifiableView dataSource = dataSources.keySet().iterator().next();
				final ImportDataUserAction importAction = new ImportDataUserAction(ui, dataSource, instanceDocument, collectionOid);
				importAction.executeNow(null);
			} else {
				// With two or more sources the popup lists one action per map key, in the map's
				// iteration order, under a heading.
				final UserActionList actionHandler = new UserActionList();
				// The template "%1 %2 %1" with %1 = "---" and %2 = "Datenquellen" yields the
				// heading "--- Datenquellen ---".
				actionHandler.addLabel(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Datenquellen")).build());
				actionHandler.addSeparator();
				for (final IdentifiableView dataSource : dataSources.keySet()) {
					final ImportDataUserAction importAction = new ImportDataUserAction(ui, dataSource, instanceDocument, collectionOid);
					actionHandler.add(importAction);
				}

				// x = 0 and y = the component's height put the popup's top-left corner at the
				// component's lower-left corner, directly below it.
				PopupManager.showPopup(actionHandler, componentForPopupPosition, 0, componentForPopupPosition.getHeight(), false);
			}
		}
	}

	/**
	 * Returns the server's map keyed by data source; on ServerAccessException the error is shown
	 * and null returned, so callers treat null as an already reported failure.
	 */
	static @Nullable Map<IdentifiableView, IdentifiableView> readDataSources(final long instanceDocumentOid, final UIContext ui) {
		try {
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readAvailableDataSourcesToAssignmentTables(instanceDocumentOid);
		} catch (final ServerAccessException ex) {
			ServerAccessUIUtil.showErrorMessage(ui, ex);
		}
		return null;
	}

	@Override
	protected void doExecute(final @Nullable ActionEvent e) {
		try {
			// Every input below comes from this untyped map; the casts require the keys
			// "scriptNodes", "userDefinedParameterContainer", "keyTreeOID" and the adapter's keys
			// to hold the expected types.
			final Map<String, Object> panelData = getAccessBridge().getPanelData(getUIContext(), dataSource);

			final IdentifiableView resourceIdentifiable = (IdentifiableView) panelData.get("scriptNodes");
			final Script script = ResourceManager.getInstance().readResource(getUIContext(), resourceIdentifiable, AbstractScriptETLProcess.SCRIPT_RESOURCE_CREATOR);
			// The script with its standard attribute map loaded is what both the data provider and
			// the dialog's ScriptContainer receive, not the raw resource.
			final Script loadedStandardAttributeScript = AbstractScriptETLProcess.loadScriptAttributeMap(script, resourceIdentifiable.getName());

			final List<ScriptParameterContainer> userDefinedParameterList = ServletAccess.get(ScriptNodeServlet.class).readParameterList(resourceIdentifiable.getObjectID());
			final ScriptParameterContainer parameterContainerContainer = (ScriptParameterContainer) panelData.get("userDefinedParameterContainer");

			final SummaScriptDataProvider scriptDataProvider = new SummaScriptDataProvider(loadedStandardAttributeScript, resourceIdentifiable.getName(), resourceIdentifiable.getObjectID());
			// The script provider is wrapped twice: first with the parameter list read from the
			// server for the script node, then with the list from the panel's parameter container.
			final DOMVariableDataProvider domDataProvider = new ParameterListExecutionDataProvider(
					new ParameterListExecutionDataProvider(scriptDataProvider, userDefinedParameterList), parameterContainerContainer.getScriptParameterList());

			final ImportContextAdapter importContext = new ImportContextAdapter(panelData, instanceDocument);

			// Group reporting and e-balance each set their own book-unit flag; a workspace type
			// that is neither sets no flag.
			final TaxonomyWorkspaceType workspaceType = importContext.getWorkspaceType();
			if (workspaceType.isGroupReporting()) {
				domDataProvider.initSystemVariableValue(SystemVariableType.IS_REPORT_BOOK_UNIT, true);
			} else if (workspaceType.isEBalance()) {
				domDataProvider.initSystemVariableValue(SystemVariableType.IS_E_BALANCE_BOOK_UNIT, true);
			}
			// The collection OID comes from the panel's "parentCollection" entry. The dialog gets
			// the tree of the book ("keyTreeOID"), whose permission it checks.
			domDataProvider.initSystemVariableValue(SystemVariableType.INSTANCE_DOCUMENT_COLLECTION_OID, Int64.valueOf(importContext.getParentCollection().getObjectID()));
			// The reporting unit's OID and name come from the instance document given to the
			// constructor, reached through the adapter.
			domDataProvider.initSystemVariableValue(SystemVariableType.REPORTING_UNIT_OID, Int64.valueOf(importContext.getInstanceDocument().getObjectID()));
			domDataProvider.initSystemVariableValue(SystemVariableType.REPORTING_UNIT_NAME, Text.valueOf(importContext.getInstanceDocument().getName()));
			// The dialog gets a fixed size of 800 by 420, the data source's OID and the script
			// node identifiable.
			ImportDialogCreator.showDialog(workspaceType, getUIContext(), importContext, new ScriptContainer(resourceIdentifiable, loadedStandardAttributeScript), domDataProvider, dataSource.getObjectID(),
					resourceIdentifiable, (Long) panelData.get("keyTreeOID"), Size.valueOf(800, 420));
		} catch (final ServerAccessException ex) {
			// Server errors are shown without a UI context, unlike the other failures handled
			// below.
			ServerAccessUIUtil.showErrorMessage(null, ex);
		} catch (final IOException | LoadDataException ex) {
			// I/O and load failures get a generic execution-error message, while LockingException
			// below shows the exception's own message.
			LNExceptionDialogCreator.newDialog(getUIContext())
					.withTitle(UIText.DE("Daten importieren"))
					.withMessage(UIText.DE("Fehler bei der Ausführung"))
					.withThrowable(ex)
					.show();
		} catch (final LockingException ex) {
			LNExceptionDialogCreator.newDialog(getUIContext())
					.withTitle(UIText.DE("Daten importieren"))
					.withMessage(LNException.getMessageDataFrom(ex))
					.withThrowable(ex)
					.show();
		} catch (final LicenseException ex) {
			// License failures show only the fixed license message, without exception details.
			LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Daten importieren"), LicenseException.ERROR_MESSAGE);
		}
	}

	/**
	 * The bridge singleton is looked up inside AccessController.doPrivileged, so the lookup runs
	 * with this code's own permissions rather than those of every caller on the stack.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * Serves the import dialog's context by reading and writing the panel-data map by key;
	 * setAssignmentTableContainer stores into that same map, so a later
	 * getAssignmentTableContainer returns the stored value.
	 */
	private static final class ImportContextAdapter implements ImportDialogCreator.ImportContextProvider {
		private final Map<String, Object> panelData;
		private final IdentifiableView instanceDocument;

		private ImportContextAdapter(final Map<String, Object> panelData,
									 final IdentifiableView instanceDocument) {
			this.panelData = panelData;
			this.instanceDocument = instanceDocument;
		}

		@Override
		public IdentifiableView getParentCollection() {
			return (IdentifiableView) panelData.get("parentCollection");
		}

		@Override
		public IdentifiableView getInstanceDocument() {
			return instanceDocument;
		}

		@Override
		public InstanceDocumentAssignmentTableTreeDataNode getAssignmentTable() {
			return (InstanceDocumentAssignmentTableTreeDataNode) panelData.get("assignmentTable");
		}

		@Override
		public AssignmentTableContainer getAssignmentTableContainer() {
			return (AssignmentTableContainer) panelData.get("assignmentTableContainer");
		}

		@Override
		public void setAssignmentTableContainer(final AssignmentTableContainer container) {
			panelData.put("assignmentTableContainer", container);
		}

		@Override
		public TaxonomyWorkspaceType getWorkspaceType() {
			return (TaxonomyWorkspaceType) panelData.get("taxonomyWorkspaceType");
		}
	}
}
