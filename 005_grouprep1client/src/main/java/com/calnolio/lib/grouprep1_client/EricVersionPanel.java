package com.calnolio.lib.grouprep1_client;

import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.proxy.WebProxyDialogCreator;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;
import com.calnolio.sarah.shared.web.EricRequest;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Base64;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Panel to select a specific ERiC version.
 */
public class EricVersionPanel extends InnerFormPanel implements Usable {
	private final LNHyperlink changeLink;
	private final LNHyperlink descriptionLink;
	private final LNHyperlink selectLink;
	private final PanelLabel versionLabel = new PanelLabel();
	private PanelModel panelModel;
	private final UIContext uiContext;
	/**
	 * Kept as a single instance so that stopListening removes exactly the listener object that
	 * startListening added.
	 */
	private final PropertyChangeListener valueChangeListener = event -> updateVisibility();

	/**
	 * Creates a panel to select a specific ERiC version.
	 * @param uiContext The corresponding UI context.
	 */
	public EricVersionPanel(final UIContext uiContext) {

		this.uiContext = uiContext;

		// Both links run the same chooser. Only the caption differs: "select" is shown while no
		// version is set, "change" once one is.
		changeLink = new ChangeVersionAction(uiContext, UIText.DE("Ändern")).createHyperLink();
		selectLink = new ChangeVersionAction(uiContext, UIText.DE("Bitte wählen")).createHyperLink();
		descriptionLink = new DescriptionAction(uiContext).createHyperLink();

		final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
		layout.addColumn(selectLink);
		layout.addColumn(versionLabel);
		layout.addColumn(changeLink);
		layout.addColumn(descriptionLink);

		versionLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
	}

	@Override
	public void setUsable(final boolean usable) {
		selectLink.setUsable(usable);
		changeLink.setUsable(usable);
		descriptionLink.setUsable(usable);
	}

	@Override
	public boolean isUsable() {
		// Only selectLink is queried, which is valid because setUsable always sets all three links
		// to the same value.
		return selectLink.isUsable();
	}

	//<editor-fold desc="Internal helper methods">
	/**
	 * Start listening to the panel model.
	 */
	void startListening() {
		// Requires bindModel to have run first, otherwise panelModel is null. The listener only
		// reacts to later changes, so updateVisibility syncs the links with the current value
		// right away.
		panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyEricVersion", valueChangeListener);
		updateVisibility();
	}

	/**
	 * Stop listening to the panel model.
	 */
	void stopListening() {
		panelModel.getPropertyChangeFacade().removePropertyChangeListener("keyEricVersion", valueChangeListener);
	}

	/**
	 * Bind the version to the specified panel model.
	 * @param panelModel The panel model.
	 */
	void bindModel(final PanelModel panelModel) {
		this.panelModel = panelModel;
		versionLabel.setModelAndKey(panelModel, "keyEricVersion");
	}

	/**
	 * Clears the selected ERiC version.
	 */
	void clearVersion() {
		// While listening, this change fires valueChangeListener, which updates the links.
		panelModel.set("keyEricVersion", null);
	}

	//</editor-fold>

	//<editor-fold desc="Show/hide of links">
	/**
	 * Updates the visibility of the different elements on the panel depending on whether
	 * a version is selected.
	 */
	private void updateVisibility() {
		// The select link is shown only when the label holds no value. The label and the other two
		// links are shown exactly when it is hidden.
		final boolean showSelectVersionLink = this.versionLabel.getTextAsData().isNIL();
		this.selectLink.setVisible(showSelectVersionLink);
		this.versionLabel.setVisible(!showSelectVersionLink);
		this.changeLink.setVisible(!showSelectVersionLink);
		this.descriptionLink.setVisible(!showSelectVersionLink);
	}
	//</editor-fold>

	/**
	 * Loads all available ERiC versions and shows a dialog to select a specific version.
	 */
	private void chooseVersion() {
		final List<EricVersionContainer> availableVersions = loadVersions(uiContext);

		// Null means loading failed and an error dialog was already shown, so the model is left
		// unchanged.
		if (availableVersions == null) {
			return;
		}

		final EricVersionPicker.SelectionResult selectionResult = EricVersionPicker.show(this, uiContext, availableVersions);
		// A cancelled dialog keeps the previous version.
		if (selectionResult.wasDialogCanceled()) {
			return;
		}

		panelModel.set("keyEricVersion", selectionResult.getVersion());
	}

	//<editor-fold desc="ERiC server communication">
	/**
	 * Request the URL of the configured ERiC service.
	 * @return The URL of the configured ERiC service.
	 * @throws ServerAccessException If a server communication error occurs.
	 */
	private String getConfiguredEricService() throws ServerAccessException {
		return ServletAccess.get(GeneralSessionPlainServlet.class).executeGetConfiguredEricService();
	}

	/**
	 * Request whether the local ERiC service is enabled.
	 * @return Whether the local ERiC service is enabled.
	 * @throws ServerAccessException If a server communication error occurs.
	 */
	private boolean isLocalEricServiceEnabled() throws ServerAccessException {
		return ServletAccess.get(GeneralSessionPlainServlet.class).executeIsLocalEricServiceEnabled();
	}

	/**
	 * Load available ERiC service versions from the ERiC service with a progress indicator dialog.
	 * @param uiContext The UI context.
	 * @return A list of available ERiC versions, or null if the process was aborted.
	 */
	private List<EricVersionContainer> loadVersions(final UIContext uiContext) {
		final List<EricVersionContainer> result = new ArrayList<>();
		final List<Exception> exceptions = new ArrayList<>();
		// A one-element array lets the lambda store the flag so it can be read after the dialog
		// returns.
		final boolean[] localErics = new boolean[1];

		// Exceptions are collected instead of thrown, so they can be reported after showDialog
		// returns. The results are read right then, so this relies on the runnable having finished
		// by that point.
		final Runnable runnable = () -> {
			try {
				final String ericService = getConfiguredEricService();
				// The flag is set before the request, so a failure during the request still picks
				// the right error dialog. If getConfiguredEricService fails, the flag stays false.
				localErics[0] = isLocalEricServiceEnabled();
				// Send a "getVersions" request to the ERiC service to list the available versions.
				try (Response response = EricRequestSender.sendRequest(EricRequest.createGetVersionsRequest(), ericService, localErics[0])) {
					final String ericXMLMessage = response.body();
					final LNElement xtaElement = EricRequest.getEricXMLFromHTTPMessage(ericXMLMessage);
					// Extract available versions and descriptions from the XML response.
					if (xtaElement != null) {
						for (LNElement availableVersions : (List<LNElement>) (List) xtaElement.getChildren("AVAILABLE_ERIC_VERSION")) {
							final String version = XMLUtil.getString(availableVersions, "version");
							final String validationDescription = XMLUtil.getString(availableVersions, "description");
							result.add(new EricVersionContainer(version, validationDescription));
						}
					}
				}
			} catch (final Base64.Base64FormatException e) {
				// Base64 format errors are not collected and shown. They are rethrown unchecked.
				throw new IllegalStateException(e);
			} catch (final ServerAccessException | IOException | URISyntaxException | ClientException e) {
				exceptions.add(e);
			}
		};

		PleaseWaitFactory.showDialog(uiContext, UIText.DE("Es wird nach ERiC-Versionen gesucht..."), runnable, null);

		if (!exceptions.isEmpty()) {
			// The runnable stops at its first caught exception, so the list holds at most one
			// entry.
			final Exception ex = exceptions.get(0);

			// Socket errors when talking to a non-local service get the dialog with a proxy
			// settings link.
			if (ex instanceof SocketIOException && !localErics[0]) {
				WebProxyDialogCreator.showErrorWithAppendedProxyLink(uiContext, Text.NIL, EricRequestSender.connectionErrorText, ex);
			} else {
				LNExceptionDialogCreator.newDialog(uiContext)
						.withTitle(Text.NIL)
						.withMessage(LNException.getMessageDataFrom(ex))
						.withThrowable(ex).show();
			}
			return null;
		}

		return result;
	}
	//</editor-fold>

	//<editor-fold desc="Additional classes">
	/**
	 * A user action that opens the dialog to choose an ERiC version.
	 */
	private final class ChangeVersionAction extends ClientUserAction {
		private ChangeVersionAction(final UIContext uiContext, @NotNull final Data captionData) {
			super(uiContext, captionData);
		}

		@Override
		protected void doExecute(final ActionEvent event) {
			chooseVersion();
		}
	}

	/**
	 * A user action that shows the descriptions of the available ERiC versions together with the selected version.
	 */
	private final class DescriptionAction extends ClientUserAction {
		private DescriptionAction(final UIContext uiContext) {
			super(uiContext, UIText.DE("Beschreibung"));
		}

		@Override
		protected void doExecute(final ActionEvent event) {
			final List<EricVersionContainer> availableVersions = loadVersions(getUIContext());

			if(availableVersions != null) {
				// May be null when no version is selected.
				String panelModelVersion = (String) panelModel.get("keyEricVersion");
				EricVersionInfoDialog.show(EricVersionPanel.this, uiContext, availableVersions, panelModelVersion);
			}
		}
	}
	//</editor-fold>
}
