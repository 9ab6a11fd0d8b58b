/*
 * Backs the "Build" detail-panel section with its server actions. initialise captures the
 * section's panel context and model, which createExecutable and getRevisionList then rely on.
 * createExecutable asks a servlet to build an executable for the current explorer node. On success
 * it lets the user save the download and shows the build log; on failure it shows the log as an
 * error, and exceptions go to an exception dialog.
 */
package com.calnolio.lib.app_repository_client.build;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_shared.ExecutableDownloadServlet;
import com.calnolio.lib.app_repository_shared.ProgramContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.optionpane.OptionPaneFactory;

public class BuildDPSectionConfiguration {

   public static final UIText TITLE = UIText.DE("Build");

   private final XComponent owner;
   private DetailPanelContext<IdentifiableView> detailPanelContext;
   private DPSectionModel sectionModel;

   public BuildDPSectionConfiguration(XComponent owner) {
      this.owner = owner;
   }

   /**
    * Must be called before the other methods: both fields stay null until then.
    */
   public void initialise(DPSection section) {
      detailPanelContext = section.getDetailPanelContext();
      sectionModel = section.getDPSectionModel();
   }

   public void createExecutable() {
      try {
         // The servlet call runs behind a please-wait indicator and receives the object id of the
         // current explorer node; its result carries the success flag, download key and build log.
         ProgramContainer result = PleaseWaitFactory.showIfNecessary(detailPanelContext, UIText.DE("Erzeuge Datei..."), () ->
                 ((ExecutableDownloadServlet) ServletAccess.get(ExecutableDownloadServlet.class))
                         .readExecutableDownload(DefaultDPSectionModel.getCurrentExplorerNode(detailPanelContext.getCurrentExplorerNode()).getObjectID())
         );
         if (result.wasSuccessful()) {
            // The success message only appears when a file was actually saved; a cancelled save
            // dialog shows nothing.
            if (saveDownloadFile(result.getDownloadKey())) {
               LNOptionPane.showMessageForLogView(
                       detailPanelContext,
                       UIText.DE("Ausführbare Datei erzeugen"),
                       UIText.DE("Die ausführbare Datei wurde erfolgreich erstellt."),
                       OptionPaneFactory.MessageType.INFORMATION_MESSAGE,
                       result.getBuildLog());
            }
         } else {
            // On a failed build the log is still shown, so the user can see why it failed.
            LNOptionPane.showMessageForLogView(
                    detailPanelContext,
                    UIText.DE("Ausführbare Datei erzeugen"),
                    UIText.DE("Beim Erstellen der ausführbaren Datei ist ein Fehler aufgetreten!"),
                    OptionPaneFactory.MessageType.ERROR_MESSAGE,
                    result.getBuildLog());
         }
      } catch (ExecutionException | IOException e) {
         // These exceptions are wrapped by the please-wait call, so the dialog shows the
         // underlying cause rather than the wrapper.
         LNExceptionDialogCreator.newDialog(detailPanelContext)
                 .withTitle(UIText.DE("Ausführbare Datei erzeugen"))
                 .withMessage(LNException.getMessageDataFrom(e.getCause()))
                 .withThrowable(e.getCause())
                 .show();
      } catch (CompilerException e) {
         // A CompilerException carries its own message data and is shown directly, without
         // unwrapping.
         LNExceptionDialogCreator.newDialog(detailPanelContext)
                 .withTitle(UIText.DE("Ausführbare Datei erzeugen"))
                 .withMessage(e.getMessageData())
                 .withThrowable(e)
                 .show();
      }
   }

   public List<RevisionContainer> getRevisionList() {
      // Revisions are looked up for the build project stored under "keyBuildProject" in the
      // section model.
      return ExecutableProgramAccessor.getRevisionsContainers((IdentifiableView) sectionModel.get("keyBuildProject"), detailPanelContext);
   }

   private boolean saveDownloadFile(String downloadKey) throws IOException {
      // The download key first yields the server's file info, whose file name becomes the default
      // in the save dialog.
      FileInfo downloadFileInfo = getAccessBridge().getVirtualSocket().readDownloadFileInfo(downloadKey);
      XWindow window = detailPanelContext.getUiContainer().getXWindowOrNull();
      File file = LisaFileSupport.displaySaveFileChooser(
              downloadFileInfo.getFileName(),
              UIText.DE("Datei speichern"),
              window);
      // A null file means the user cancelled the chooser; no download takes place.
      if (file == null) {
         return false;
      }
      // The download blocks until the file has been written to the chosen location.
      getAccessBridge().getFileDownloadService().downloadFromServerSynchronously(detailPanelContext, downloadKey, file, false);
      return true;
   }

   private static SarahAccessBridge getAccessBridge() {
      // The bridge instance is fetched inside a privileged block, so permission checks stop at
      // this code.
      return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
   }
}
