/*
 * Runs the OK/Cancel dialog that validates, test-sends or sends an instance document's XBRL data
 * through an ERiC service. showDialog wires the show, cancel and commit hooks, and the Runnable
 * each hook receives is run after that hook's own work. On commit, performAction saves the
 * certificate path, fetches the ERiC server config for the node and checks the inputs. It then
 * builds an EricRequest and transmits it with a callback that generates the XBRL payload. The
 * parsed EricResponse is kept in the result field, which ShowResult reads after the dialog
 * returns. The certificate path persists in the frame's view config between openings.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.http.client.Response;
import com.calnolio.lib.grouprep1_client.ebalance.InstanceDocumentXBRLDataWriter;
import com.calnolio.lib.grouprep1_client.ebalance.InstanceDocumentXBRLWriterException;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.web.EricRequest;
import com.calnolio.summa.client.viewconfig.ClarkAppFrameViewConfig;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;
import com.calnolio.summa.shared.container.eric.EricServerConfigContainer;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_io_old.IOService;
import ln.base_io_old.util.FileExecutionException;
import ln.base_log.Logger;
import ln.base_util.Base64;
import ln.base_util.StringUtil;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EricSendDialog {
  /**
   * Holds the canceled flag and the dialog itself, so each getter reads dialog.result when called.
   * They return null if nothing was transmitted or no response arrived.
   */
  static class ShowResult extends DialogResult {
    private final EricSendDialog dialog;

    private ShowResult(boolean canceled, EricSendDialog dialog) {
      super(canceled);
      this.dialog = dialog;
    }

    @Nullable EricResponse getResult() {
      return dialog.result;
    }

    byte @Nullable [] getXbrlData() {
      return dialog.result != null ? dialog.result.getXbrlData() : null;
    }

    byte @Nullable [] getProtocol() {
      return dialog.result != null ? dialog.result.getProtocol() : null;
    }

    /**
     * True only when a response was parsed, its return code was 0, and the request type was SEND.
     * A successful TESTSEND or VALIDATE yields false.
     */
    boolean wasSent() {
      return dialog.result != null
        && dialog.result.isSuccess()
        && dialog.result.getRequest().getType() == EricRequest.Type.SEND;
    }

    Data getTitle() {
      return dialog.title;
    }
  }

  private final LNPanel panel = new LNPanel();
  private final UIContext uiContext;
  private final LNLabel certificateLabel = LNLabel.createCaption(UIText.DE("Zertifikat:"));
  private final LNFileNameEditor certificateEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(
      UIText.DE("Bitte w\u00e4hlen Sie ein Zertifikat aus!"), UIText.NIL, new String[] { "pfx" }
  );
  private final LNLabel certificateHintLabel = LNLabel.createCaption(
    UIText.DE("Bitte geben Sie ein g\u00fcltiges Zertifikat und Kennwort zur Authentifizierung an:")
  );
  private final LNLabel passwordLabel = LNLabel.createCaption(UIText.DE("Kennwort:"));
  private final LNPasswordField passwordField = new LNPasswordField();
  private final LNRadioButton sendButton = new LNRadioButton(EricRequest.Type.SEND.getText());
  private final LNRadioButton testSendButton = new LNRadioButton(EricRequest.Type.TESTSEND.getText());
  private final LNRadioButton validateButton = new LNRadioButton(EricRequest.Type.VALIDATE.getText());
  private final InstanceDocumentTreeDataNode node;
  private final UIText title;
  /**
   * Set only by transmit when a non-null response comes back; otherwise it stays null.
   */
  private EricResponse result = null;

  /**
   * The ShowResult is built after w.show() returns, from isCanceled at that moment and the
   * dialog's current result.
   */
  public static ShowResult showDialog(UIContext uiContext, InstanceDocumentTreeDataNode node) {
    EricSendDialog dia = new EricSendDialog(uiContext, node);
    XOKCancelDialog w = DialogBuilder.forOKCancel(uiContext)
      .owner(uiContext.getXWindow())
      .content(dia.panel)
      .title(dia.title)
      .okayButtonText(UIText.DE("Starten"))
      .onShow(dia::packThenRun)
      .onCancel(dia::syncThenRun)
      .onCommit(dia::performAction)
      .create();

    w.show();
    return new ShowResult(w.isCanceled(), dia);
  }

  private EricSendDialog(UIContext uiContext, InstanceDocumentTreeDataNode node) {
    this.node = node;
    // Replaces %1 in the title with the node's data representation.
    this.title = UIText.textDE("Daten senden - %1").param("%1", node.toData()).build();
    this.uiContext = uiContext;
    buildForm();

    // This runs after buildForm on purpose. buildForm selects validate and clears the hidden
    // certificate editor, so setting the path earlier would be wiped. Set here, the saved path
    // survives until the user switches to a send mode.
    String certificatePath = getViewConfig().getCertificatePath();
    certificateEditor.setFileName(certificatePath);
  }

  // Retries a few times before reporting the failure to the user.
  static void openFile(File okFile, UIContext uiContext) {
    // Opens the file via the platform shell and stops at the first success. The first three
    // FileExecutionExceptions each wait one second before retrying. From the fourth failure on, an
    // exception dialog is shown, and the loop continues while its show result is false. An
    // interrupt during the wait, or NotSupportedException, becomes a RuntimeException.
    boolean okay = false;
    int tryCount = 0;
    do {
      try {
        PlatformUtil.getInstance().execViaShell(okFile);
        break;
      } catch (FileExecutionException e) {
        if (++tryCount <= 3) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
          }
        } else {
          okay = LNExceptionDialogCreator.newDialog(uiContext)
            .withTitle(Text.NIL)
            .withMessage(LNException.getMessageDataFrom(e))
            .withThrowable(e)
            .show();
        }
      } catch (NotSupportedException e) {
        throw new RuntimeException(e);
      }
    } while (!okay);
  }

  private void buildForm() {
    // The grid has two columns. Rows 0 to 4 span both columns, and rows 5 and 6 pair a label in
    // column 0 with its editor in column 1.
    FormPanel form = new FormPanel(false);
    FormLayout formLayout = FormLayout.createDefault(form);
    formLayout.add(0, 0, 2, 1, LNLabel.createCaption(UIText.DE("Welche Aktion m\u00f6chten Sie durchf\u00fchren?")), FormAlignment.HORIZONTAL_FILL);
    formLayout.add(0, 1, 2, 1, validateButton);
    formLayout.add(0, 2, 2, 1, testSendButton);
    formLayout.add(0, 3, 2, 1, sendButton);
    formLayout.add(0, 4, 2, 1, certificateHintLabel);
    formLayout.add(0, 5, certificateLabel, FormAlignment.LABEL_WEST);
    formLayout.add(1, 5, certificateEditor, FormAlignment.HORIZONTAL_FILL);
    formLayout.add(0, 6, passwordLabel, FormAlignment.LABEL_WEST);
    formLayout.add(1, 6, passwordField);
    formLayout.setVerticalGapBefore(sendButton, FormGap.MINOR_GAP);
    formLayout.setVerticalGapBefore(testSendButton, FormGap.MINOR_GAP);

    VerticalFormFlowLayout.createEmbeddedDefaultFillLastRow(panel)
      .addFillableRow(form);

    // Grouping makes the three radio buttons mutually exclusive, so at most one branch in
    // performAction matches.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(validateButton);
    buttonGroup.add(testSendButton);
    buttonGroup.add(sendButton);

    // Any selection change on any of the three buttons recomputes which certificate and password
    // rows are shown.
    sendButton.getPropertyChangeFacade().addPropertyChangeListener(
      "property/selection",
      (PropertyChangeEvent evt) -> updateFieldVisibility()
    );
    testSendButton.getPropertyChangeFacade().addPropertyChangeListener(
      "property/selection",
      (PropertyChangeEvent evt) -> updateFieldVisibility()
    );
    validateButton.getPropertyChangeFacade().addPropertyChangeListener(
      "property/selection",
      (PropertyChangeEvent evt) -> updateFieldVisibility()
    );

    // Validate is the default mode. The explicit update then hides the certificate and password
    // rows for it.
    validateButton.setSelected(true);
    updateFieldVisibility();
  }

  private ClarkAppFrameViewConfig getViewConfig() {
    // The cast throws ClassCastException if the context's view config is not a
    // ClarkAppFrameViewConfig.
    return (ClarkAppFrameViewConfig) uiContext.getAppFrameViewConfig();
  }

  /**
   * On cancel, the certificate path is still saved before the dialog's continuation runs.
   */
  private void syncThenRun(Runnable r) {
    saveCertificatePath();
    r.run();
  }

  /**
   * The continuation r runs in every case: after success, after checkInputs rejects, and after a
   * caught exception has been shown. A ServerAccessException from fetchServerConfig has already
   * been displayed there before it reaches this handler.
   */
  private void performAction(Runnable r) {
    try {
      saveCertificatePath();
      if (sendButton.isSelected()) {
        send(false);
      } else if (testSendButton.isSelected()) {
        send(true);
      } else if (validateButton.isSelected()) {
        validate();
      }
    } catch (IOException | Base64.Base64FormatException | ServerAccessException e) {
      LNOptionPane.showErrorMessage(
        this.panel,
        this.title,
        LNException.getMessageDataFrom(e)
      );
    }
    r.run();
  }

  private void packThenRun(@NotNull Runnable r) {
    // Packs the enclosing dialog when it is shown, so its size fits the form as currently laid
    // out.
    LNSwingUtilities.getXDialogAncestor(panel).pack();
    r.run();
  }

  private void saveCertificatePath() {
    getViewConfig().setCertificatePath(certificateEditor.getFileName());
  }

  /**
   * Reads the inputs and config first, so checkInputs can reject before any file is read. If the
   * certificate cannot be read, the method returns without transmitting; readFileBytes has already
   * shown the error.
   */
  private void send(boolean test) throws Base64.Base64FormatException, IOException, ServerAccessException {
    File certFile = certificateEditor.getFile();
    String password = passwordField.getPasswordString();
    EricServerConfigContainer cfg = fetchServerConfig();
    if (!checkInputs(cfg, certFile, password)) return;

    EricRequest request = test
      ? EricRequest.createTestRequest(cfg.getEricVersion())
      : EricRequest.createSendRequest(cfg.getEricVersion());
    byte[] certificate = readCertificateBase64(certFile);
    if (certificate == null) return;
    request.setCertificate(certificate);
    request.setPassword(password);
    final Data msg = test ? UIText.DE("Der Testversand wird durchgef\u00fchrt...") : UIText.DE("Die Daten werden gesendet...");
    transmit(msg, request, cfg.getEricHost(), cfg.isLocalEricServiceEnabled());
  }

  /**
   * The callback prepares the request body. It installs the data supplier of a new XBRL writer,
   * then sets the XBRL bytes for request.getVersion(), Base64-encoded. It returns false after
   * showing an error if either step fails. try-with-resources closes the response.
   */
  private void transmit(@NotNull Data msg, EricRequest request, String host, boolean autostart)
      throws IOException, Base64.Base64FormatException {
    try (Response response = EricRequestSender.sendRequestWithProgress(
      request, msg, host, autostart, title, uiContext, r -> {
        try {
          InstanceDocumentXBRLDataWriter dataWriter = new InstanceDocumentXBRLDataWriter(uiContext, node);
          r.setDataSupplier(dataWriter.getDataSupplier());
        } catch (InstanceDocumentXBRLWriterException e) {
          LNExceptionDialogCreator.newDialog(uiContext)
            .withTitle(title)
            .withMessage(LNException.getMessageDataFrom(e))
            .withThrowable(e)
            .show();
          return false;
        }
        byte[] xbrlData = createXbrlData(request.getVersion());
        if (xbrlData != null) {
          r.setData(Base64.encode(xbrlData));
          return true;
        }
        return false;
      }
    )) {
      // A null response leaves result as it was. Otherwise the response is parsed, and its return
      // message and decoded log are written to the log under "ERIC".
      if (response != null) {
        result = EricResponse.fromResponse(response, request);
        Logger.info("ERIC", result.getReturnMessage());
        Logger.info("ERIC", TextBlock.safeValueOf(result.getLog()));
      }
    }
  }

  /**
   * Validation needs no certificate or password. Passing nulls works because both fields are
   * hidden in this mode, so checkInputs only checks the server config.
   */
  private void validate() throws Base64.Base64FormatException, IOException, ServerAccessException {
    EricServerConfigContainer cfg = fetchServerConfig();
    if (!checkInputs(cfg, null, null)) return;

    EricRequest request = EricRequest.createValidateRequest(cfg.getEricVersion());
    transmit(UIText.DE("Die Daten werden validiert..."), request, cfg.getEricHost(), cfg.isLocalEricServiceEnabled());
  }

  /**
   * Checks run in a fixed order: ERiC version, then host, then certificate, then password. The
   * certificate and password are only required while their fields are visible. The first failing
   * check shows its message and returns false; for example, an empty version is reported even when
   * the host is also empty.
   */
  private boolean checkInputs(EricServerConfigContainer cfg, File certFile, String password) {
    if (StringUtil.isEmpty(cfg.getEricVersion())) {
      LNOptionPane.showErrorMessage(
        this.panel,
        this.title,
        UIText.DE("Die ERiC-Server-Konfiguration der E-Bilanzmappe ist unvollst\u00e4ndig. Bitte w\u00e4hlen Sie eine Version!")
      );
      return false;
    } else if (StringUtil.isEmpty(cfg.getEricHost())) {
      LNOptionPane.showErrorMessage(
        this.panel,
        this.title,
        UIText.DE("Die ERiC-Server-Konfiguration der E-Bilanzmappe ist unvollst\u00e4ndig. Bitte geben Sie einen Service an!")
      );
      return false;
    } else if (certFile == null && certificateEditor.isVisible()) {
      LNOptionPane.showErrorMessage(
        this.panel,
        this.title,
        UIText.DE("Bitte w\u00e4hlen Sie ein Zertifikat aus!")
      );
      return false;
    } else if (password == null && passwordField.isVisible()) {
      LNOptionPane.showErrorMessage(
        this.panel,
        this.title,
        UIText.DE("Bitte geben Sie ein Kennwort an!")
      );
      return false;
    }
    return true;
  }

  /**
   * Returns the file contents Base64-encoded, or null when reading failed.
   */
  private byte[] readCertificateBase64(File certFile) {
    byte[] fileData = readFileBytes(certFile);
    return fileData != null ? Base64.encode(fileData) : null;
  }

  /**
   * On an IOException, shows a dialog naming the file's absolute path and returns null instead of
   * throwing.
   */
  private byte[] readFileBytes(File certFile) {
    try {
      return IOService.get().load(certFile);
    } catch (IOException e) {
      LNExceptionDialogCreator.newDialog(uiContext)
        .withTitle(title)
        .withMessage(UIText.textDE("Fehler beim Lesen der Datei %1")
          .param("%1", Text.valueOf(certFile.getAbsolutePath()))
          .build()
        )
        .withThrowable(e)
        .show();
      return null;
    }
  }

  /**
   * The certificate and password rows are visible only in the SEND and TESTSEND modes; the labels
   * and hint follow the editor. Hiding a row clears its value, so switching back to a send mode
   * starts with an empty certificate and password.
   */
  private void updateFieldVisibility() {
    certificateEditor.setVisible(sendButton.isSelected() || testSendButton.isSelected());
    certificateLabel.setVisible(certificateEditor.isVisible());
    certificateHintLabel.setVisible(certificateEditor.isVisible());
    if (!certificateEditor.isVisible()) {
      certificateEditor.setFileName(null);
    }
    passwordField.setVisible(certificateEditor.isVisible());
    passwordLabel.setVisible(passwordField.isVisible());
    if (!passwordField.isVisible()) {
      passwordField.setText(null);
    }
    // While the constructor builds the form, the panel has no dialog ancestor yet, so this finds
    // null and skips pack.
    Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(panel))
      .ifPresent(XWindow::pack);
  }

  /**
   * Reads the ERiC config stored for the node's object ID. On failure it shows the error and
   * rethrows, so the calling action stops.
   */
  private EricServerConfigContainer fetchServerConfig() throws ServerAccessException {
    try {
      return ServletAccess.get(TaxonomyConfigurationServlet.class).readEricServerConfigContainer(node.getObjectID());
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(uiContext, e);
      throw e;
    }
  }

  /**
   * Builds the XBRL bytes for targetVersion. If the writer throws, a dialog shows either a generic
   * message (when the exception has a cause) or the exception's own message, and the method
   * returns null.
   */
  private byte[] createXbrlData(String targetVersion) {
    byte[] xbrlData;
    try {
      InstanceDocumentXBRLDataWriter xbrlWriter = new InstanceDocumentXBRLDataWriter(uiContext, node);
      xbrlData = xbrlWriter.createXBRLData(targetVersion);
    } catch (InstanceDocumentXBRLWriterException e) {
      if (e.getCause() != null) {
        LNExceptionDialogCreator.newDialog(uiContext)
          .withTitle(title)
          .withMessage(UIText.DE("Das XBRL-Dokument konnte nicht erzeugt werden!"))
          .withThrowable(e)
          .show();
      } else {
        LNExceptionDialogCreator.newDialog(uiContext)
          .withTitle(title)
          .withMessage(LNException.getMessageDataFrom(e))
          .withThrowable(e)
          .show();
      }
      return null;
    }
    return xbrlData;
  }
}
