// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.session;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calnolio.sarah.server.file.io.UploadFile;

/** A desktop client's session, with the files it uploaded and the downloads prepared for it. */
public class CalnoLioClientSession extends Session {

    private final UploadManager uploadManager = new UploadManager();
    private final DownloadManager downloadManager = new DownloadManager();

    protected CalnoLioClientSession(String userName) {
        super(userName);
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static final class UploadManager {

        private final Map<String, UploadFile> files = new ConcurrentHashMap<>();

        /** Null where no upload has this key. */
        public UploadFile getAndRemoveFile(String uploadKey) {
            return files.remove(uploadKey);
        }

        /** The client's upload transport puts each file here under a new key. */
        public void addFile(String uploadKey, UploadFile file) {
            files.put(uploadKey, file);
        }
    }

    public static final class DownloadManager {

        private final Map<String, UploadFile> downloads = new ConcurrentHashMap<>();

        public void createDownload(String downloadKey, File file, String fileName, boolean deleteAfterDownload) {
            downloads.put(downloadKey, new UploadFile(file, fileName));
        }

        /** Null where no download has this key. */
        public UploadFile getDownload(String downloadKey) {
            return downloads.get(downloadKey);
        }
    }

    private final java.util.List<ln.base_data.Data> notifications = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Sends the notification to the client: the stand-in keeps it for the client of this JVM. */
    public void notifyClient(ln.base_data.Data notification) {
        notifications.add(notification);
    }
}
