// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication;

import java.util.Map;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.web.FileTransmissionContext;


/** The client's access to the server (the same JVM): user, file transfer, navigation. */
public final class SarahAccessBridge {

    private static final SarahAccessBridge INSTANCE = new SarahAccessBridge();

    public static SarahAccessBridge getInstance() {
        return INSTANCE;
    }

    private static CalnoLioClientSession session() {
        return SessionManager.currentSession();
    }

    public String getUserName() {
        return session().getUserName();
    }

    public NavigationPoint loadNavigationPoint(UIContext context, String url) {
        return new NavigationPoint(InternalURL.parse(url).getObjectID());
    }

    public FileUploadService getFileUploadService() {
        return new FileUploadService();
    }

    public FileDownloadService getFileDownloadService() {
        return new FileDownloadService();
    }

    public VirtualSocket getVirtualSocket() {
        return new VirtualSocket();
    }

    public static final class FileUploadService {

        public String upload(FileTransmissionContext transmission, UIContext context) throws ServerAccessException {
            return uploadSynchronously(transmission, context);
        }

        /** Puts a copy of the file into the session's upload manager; its key. */
        public String uploadSynchronously(FileTransmissionContext transmission, UIContext context) throws ServerAccessException {
            try {
                File copy = File.createTempFile("upload", ".tmp");
                copy.deleteOnExit();
                Files.copy(transmission.getPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                String key = "upload_" + UUID.randomUUID();
                session().getUploadManager().addFile(key, new UploadFile(copy, transmission.getPath().getFileName().toString()));
                return key;
            } catch (IOException e) {
                throw new ServerAccessException(e);
            }
        }
    }

    public static final class FileDownloadService {

        /** Asks where to save the download (of the given extension) and saves it there; false where cancelled or unknown. */
        public boolean downloadAndSaveFile(UIContext context, String downloadKey, String extension) throws ServerAccessException {
            UploadFile download = session().getDownloadManager().getDownload(downloadKey);
            if (download == null) {
                return false;
            }
            String name = download.getFileName().endsWith("." + extension) ? download.getFileName() : download.getFileName() + "." + extension;
            File target = com.calnolio.lisa.util.filehandling.LisaFileSupport.displaySaveFileChooser(name, ln.base_data.i18n.UIText.DE("Speichern"), context.getXWindow());
            if (target == null) {
                return false;
            }
            try {
                Files.copy(download.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                throw new ServerAccessException(e);
            }
        }

        /** Copies the download to the file; false where the key is unknown. */
        public boolean downloadFromServerSynchronously(UIContext context, String downloadKey, File target, boolean open) throws IOException {
            UploadFile download = session().getDownloadManager().getDownload(downloadKey);
            if (download == null) {
                return false;
            }
            Files.copy(download.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }

    public static final class VirtualSocket {

        public FileInfo readDownloadFileInfo(String downloadKey) throws IOException {
            UploadFile download = session().getDownloadManager().getDownload(downloadKey);
            if (download == null) {
                throw new IOException("No download " + downloadKey);
            }
            return new FileInfo(download.getFileName());
        }
    }

    /** The panel data of the server node that the view shows. */
    public Map<String, Object> getPanelData(UIContext context, IdentifiableView node) throws ServerAccessException,
            com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException {
        try {
            return com.calnolio.sarah.client.view.DefaultDPSectionModel.readPanelData(node.getObjectID());
        } catch (ServerAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
    }
    /** The key of the model (database) the client works on. */
    public String getModelKey() {
        return "local";
    }

    /** The licence of this installation: the stand-in has none. */
    public License getLicense() {
        return License.NONE;
    }

    /** The bytes of an image stored in the model; none are stored here. */
    public byte[] getImage(String modelFileName, String checksum) {
        return new byte[0];
    }

    /** A licence; NONE has no serial. */
    public static final class License {

        public static final License NONE = new License();

        public ln.base_data.other.UUID getSerialID() {
            return ln.base_data.other.UUID.NIL;
        }
    }

    /** The user of the session. */
    public com.calnolio.user.shared.datamodel.UserTreeDataNode getUser() {
        return new com.calnolio.user.shared.datamodel.UserTreeDataNode(0L, ln.base_data.text.Name.valueOf(getUserName()), null, ln.base_data.uri.URIPath.NIL);
    }
}
