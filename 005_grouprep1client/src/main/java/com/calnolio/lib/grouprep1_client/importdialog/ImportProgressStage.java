/*
 * Runs the import script as a logged background task and decides when the wizard may move on to
 * review. The constructor builds a script dashboard from the dialog's data provider, and a layout
 * that puts that dashboard above a process-logger panel. Starting the logger task hides the
 * dashboard, and the hook's stopped callback turns navigation back on. When ImportTask finishes
 * without an engine exception, it stores an AssignmentImportSession in importResult, which
 * createNextStage hands to the review stage. The running flag, set by the hook, decides whether
 * cancel prompts or aborts the task.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.util.CommitableDataProvider;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookScriptEngineImpl;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel;
import com.calnolio.summa.client.etl.fsa.ETLProcessContext;
import com.calnolio.summa.client.sections.script.ScriptDashboard;
import com.calnolio.summa.client.sections.script.ScriptExecutionUtil;
import com.calnolio.summa.client.sections.script.etlprocesses.DefaultScriptETLProcess;
import com.calnolio.summa.shared.etl.fsa.ETLEngineExecutionException;

import java.util.LinkedHashMap;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_util.ObjectHolder;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

/**
 * Import step that runs the import script and shows its progress in a process logger.
 */
class ImportProgressStage extends ImportDialogStage {

	// true while no import task is running
	private boolean running = true;

	private final UIContext uiContext;

	private final ImportDialogCreator dialogCreator;

	private ProcessLoggerExecutionPanel logPanel;

	private ProcessLoggerTask logTask = new ImportTask();
	private final ScriptDashboard dashboard;
	/**
	 * Stays null until ImportTask.execute gets past process.execute without an
	 * ETLEngineExecutionException.
	 */
	private AssignmentImportSession importResult;

	private final IdentifiableView collectionView;

	ImportProgressStage(IdentifiableView collectionView, UIContext uiContext, ImportDialogCreator dialogCreator) {

		super(dialogCreator);

		this.uiContext = uiContext;

		this.dialogCreator = dialogCreator;

		this.collectionView = collectionView;

		// The dashboard must exist before buildLayout, which checks dashboard.hasGUI() to decide
		// whether it gets its own row.
		this.dashboard = createDashboard();

		setMainPanel(buildLayout(uiContext));

		// Back and next start switched off; only the stopped callback of the log panel hook turns
		// them on again.
		setButtonConfiguration(new ButtonConfiguration.Builder()
				.backButton(false, false)
				.nextButton(false, false)
				.build());
	}

	@Override
	public ImportDialogStage createNextStage() {

		// A lambda cannot assign a local variable, so the review stage built inside the
		// please-wait runnable is passed out through this holder and read once showDialog returns.
		final ObjectHolder holder = new ObjectHolder();

		Runnable runnable = () -> {

			holder.setObject(new ImportReviewStage(ImportProgressStage.this, importResult));
		};

		PleaseWaitFactory.showDialog(getDialogCreator().getUIContext(), UIText.DE("Der nächste Schritt wird vorbereitet..."), runnable, null);

		return (ImportDialogStage) holder.getObject();
	}

	@Override
	public ImportDialogStage cancel() {

		// canStart clears running and stopped sets it, so this branch is the idle case: a
		// confirmed save prompt keeps this stage, otherwise the default cancel applies.
		if (running) {
			
			if(confirmAssignmentSave()) {
				
				return this;
			} else {
				
				// run default behaviour
				return super.cancel(); 
			}
		} else {

			// With a task active, cancel stops the task, aborts the logger panel and swaps in a
			// fresh layout, staying on this stage.
			logTask.stop();

			logPanel.pleaseAbort();

			setMainPanel(buildLayout(uiContext));

			return this;
		}
	}

	private LNPanel buildLayout(UIContext uiContext) {

		// Each call replaces logPanel, so getLogPanel returns the panel of the latest layout.
		this.logPanel = createLogPanel(uiContext);
		this.logPanel.setJobName(UIText.DE("Schritt 1 - Importieren"));
		this.logPanel.hidePleaseAbortButton();

		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		// row advances only when the dashboard is added, so the log panel lands in row 1 below a
		// dashboard with GUI, otherwise in row 0.
		int row = 0;
		if (dashboard.hasGUI()) {
			layout.add(0, row++, dashboard, FormAlignment.BOTH_FILL);
			layout.addRowToFillIfSpaceAvailable(dashboard);
			layout.setRowToCrunchIfNecessary(dashboard, 40);
		}

		layout.add(0, row, logPanel, FormAlignment.BOTH_FILL);
		layout.addRowToFillIfSpaceAvailable(logPanel);

		layout.addColumnToFillIfSpaceAvailable(0);
		layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

		return panel;
	}

	ProcessLoggerExecutionPanel getLogPanel() {

		return logPanel;
	}

	@Override
	void onLeave() {

		super.onLeave();

		dashboard.kill();
	}

	@Override
	ImportDialogStage getPreviousStage() {
		
		// Same confirm rule as cancel; without it a new stage is built with its own dashboard, log
		// panel and task, and a null importResult.
		if(confirmAssignmentSave()) {
			return this;
		} else {
			return new ImportProgressStage(collectionView, uiContext, getDialogCreator());
		}
	}

	@Override
	AssignmentImportSession getAssignmentSaver() {
		return importResult;
	}

	private ScriptDashboard createDashboard() {

		DOMVariableDataProvider dataProvider = getDataProvider();

		dataProvider.initSystemVariableValue(SystemVariableType.EXECUTED_BY_DESIGNER, false);

		return new ScriptDashboard(collectionView, uiContext, dataProvider.getUIRootNode(), ScriptRootElementUI.class.cast(dataProvider.getUIRootNode().getRootElementUI()).getShowByExecutionPanel(), dataProvider);
	}

	private ProcessLoggerExecutionPanel createLogPanel(UIContext uiContext) {

		ProcessLoggerExecutionPanel panel = new ProcessLoggerExecutionPanel(uiContext, true,
				dialogCreator.getDialog().getTitleData());

		panel.setProcessLoggerTask(logTask, "INFO.ETLProcess", new ProcessLoggerExecutionPanel.Hook() {

			public boolean canStart() {

				// Clearing running makes cancel abort instead of prompting; the dashboard stays
				// hidden for the run.
				running = false;

				dashboard.setVisible(false);

				return true;
			}

			public void stopped(boolean aborted) {

				running = true;

				// Next is shown only for a run that was not aborted and whose log element did not
				// reach ERROR; a finished run at ERROR level leaves only back usable.
				getButtonConfiguration().setNextButtonVisibility(!aborted && logTask.getProcessLogElement().getErrorLevel() != ProcessLoggerErrorLevel.ERROR);
				getButtonConfiguration().setNextButtonEnabled(true);
				getButtonConfiguration().setBackButtonEnabled(true);
				getButtonConfiguration().setBackButtonVisibility(true);

				refreshDialog();
			}
		});

		return panel;
	}

	private class ImportTask extends ProcessLoggerTask {

		public void execute() throws UserAbortedException {

			LinkedHashMap contextMap = new LinkedHashMap<>();

			ETLProcessContext context = new ETLProcessContext(Name.safeValueOf(DisplayDataFormatContextManager.toDisplayString(getDialogCreator().getDialog().getTitleData())),
					getDialogCreator().getScriptContainer(), new CommitableDataProvider(getDataProvider()));

			contextMap.put(getDialogCreator().getScriptContainer(), context);

			DefaultScriptETLProcess process;

			try {

				ImportDialogCreator.ImportContextProvider provider = dialogCreator.getContextProvider();

				SystemVariableType systemVariable;

				// Two flags pick the system variable: a group-reporting workspace without an
				// instance document gives IS_REPORT_BOOK_DATA_SOURCE, with one
				// IS_REPORT_BOOK_UNIT; other workspaces map the same way to the E_BALANCE_BOOK
				// variants.
				if(provider.getWorkspaceType().isGroupReporting()) {

					if(provider.getInstanceDocument() == null) {
						systemVariable = SystemVariableType.IS_REPORT_BOOK_DATA_SOURCE;
					} else {
						systemVariable = SystemVariableType.IS_REPORT_BOOK_UNIT;
					}
				} else {
					if(provider.getInstanceDocument() == null) {
						systemVariable = SystemVariableType.IS_E_BALANCE_BOOK_DATA_SOURCE;
					} else {
						systemVariable = SystemVariableType.IS_E_BALANCE_BOOK_UNIT;
					}
				}

				process = new DefaultScriptETLProcess(contextMap, systemVariable);

				ReportBookScriptEngineImpl engine = new ReportBookScriptEngineImpl(ScriptExecutionUtil.getExecutionPropertiesMap());
				
				process.execute(this, engine);
				
				// everything went fine -> create importResult

				IdentifiableView parentCollection = getDialogCreator().getContextProvider().getParentCollection();
				
				// The session is built from the engine after the process has run, so it holds what
				// the script produced.
				importResult = AssignmentImportSession.create(getDialogCreator().getWorkspaceType(), uiContext, getDialogCreator().getContextProvider(), parentCollection.getObjectID(), engine, getAssignmentTableContainer());

			} catch (ETLEngineExecutionException e) {

				// Script failures go through ScriptExceptionUtil.logOnce and other engine failures
				// through logError; either way importResult is not set, and other exceptions,
				// including UserAbortedException, leave execute.
				if (e.getCause() instanceof ScriptExecutionException) {

					ScriptExceptionUtil.logOnce((ScriptExecutionException) e.getCause(), this);

				} else {

					logError(e);
				}
			}
		}
	}
}
