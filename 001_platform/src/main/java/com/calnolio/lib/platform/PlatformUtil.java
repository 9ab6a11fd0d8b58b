/*
 * Provides desktop-platform services behind one shared object. getInstance picks a Windows or
 * macOS subclass, or this base class on other systems, and the base versions of the link and shell
 * methods refuse the operation. URLs and URIs are opened in the system browser through
 * java.awt.Desktop, off the Swing event thread when called from it. File descriptions are looked
 * up by lowercased extension in the map given to the constructor, with a generic fallback, and
 * font files are listed from fixed per-system directories.
 */
package com.calnolio.lib.platform;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lib.platform.macos.MacOSXUtil;
import com.calnolio.lib.platform.windows.WindowsUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.SystemUtil;
import ln.base_util.exception.NotSupportedException;

import org.jetbrains.annotations.NotNull;

public class PlatformUtil {

    private static PlatformUtil instance;

    public enum LinkLocation {
        DESKTOP, QUICKLAUNCH, STARTMENU
    }

    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    public static PlatformUtil getInstance() {
        // Created on the first call and reused afterwards; the base class gets an empty
        // description map, so every file gets the generic description.
        if (instance == null) {
            if (SystemUtil.isWindows()) {
                instance = new WindowsUtil();
            } else if (SystemUtil.isMac_OS_X()) {
                instance = new MacOSXUtil();
            } else {

                instance = new PlatformUtil(IMap.of());
            }
        }
        return instance;
    }

    private final @NotNull IMap<String, UIText> descriptions;
    
    protected PlatformUtil(@NotNull IMap<String, UIText> descriptions) {
        IMapBuilder builder = IMapBuilder.of();
        // Keys are lowercased so the lookup in getFileDescriptionFor, which lowercases the
        // extension, matches whatever case was stored; keys include the leading dot, as
        // extensionOf returns it.
        for (RMap.Entry<String, UIText> entry : descriptions) {
            builder.inject(entry.key().toLowerCase(), entry.value());
        }
        this.descriptions = builder.build();
    }

    public static List<File> getDefaultTrueTypeFontFiles() {
        return listFontFiles(f -> f.getName().toLowerCase().endsWith(".ttf"));
    }

    public File getDefaultTrueTypeFontFile(@NotNull String fontName) {
        // Matches any file whose name ends with fontName, ignoring case, and returns the first in
        // listing order, or null if none matches.
        List<File> files = listFontFiles(f -> f.getName().toLowerCase().endsWith(fontName.toLowerCase()));
        return files.size() > 0 ? files.get(0) : null;
    }

    public boolean isQuickLaunchLinkSupported() {
        return false;
    }

    public void createLink(LinkLocation location, File targetFile, File workingDirectory, String linkName, String shortcutDescription, File iconFile, String arguments) throws IOException {
        throw new UnsupportedOperationException();
    }

    public File getLinkFile(LinkLocation location, String linkName) {
        throw new UnsupportedOperationException();
    }

    public void execViaShell(File file) throws NotSupportedException, FileExecutionException {
        throw new NotSupportedException();
    }

    public final void browseURL(final URL url) throws NotSupportedException, FileExecutionException {
        // A URL that cannot be converted to a URI is reported as a FileExecutionException.
        try {
            browseURI(url.toURI());
        } catch (URISyntaxException e) {
            throw new FileExecutionException(e);
        }
    }

    public final void browseURI(final URI uri) throws FileExecutionException, NotSupportedException {
        // On the event dispatch thread the browse runs in a SwingWorker, and get waits for it so
        // that its exceptions reach this caller.
        if (SwingUtilities.isEventDispatchThread()) {

            SwingWorker<Void, Void> helperThread = new SwingWorker<>() {
                @Override
                protected Void doInBackground() throws Exception {
                    openUri(uri);
                    return null;
                }
            };
            helperThread.execute();
            try {
                helperThread.get();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                // FileExecutionException and NotSupportedException are rethrown unchanged; any
                // other cause is wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                if (cause instanceof FileExecutionException) {
                    throw (FileExecutionException)cause;
                } else if (cause instanceof NotSupportedException) {
                    throw (NotSupportedException)cause;
                }
                throw new IllegalStateException(cause);
            }
            return;
        }

        openUri(uri);
    }

    public BrowserSettings currentBrowserSettings() {
        return BrowserSettings.NOT_AVAILABLE;
    }

    public final @NotNull UIText getFileDescriptionFor(@NotNull String filePath) {
        String ext = extensionOf(filePath);
        return descriptions.getOrDefault(ext.toLowerCase(), createGenericDescriptionFor(ext));
    }

    protected final Desktop getDesktop(Desktop.Action requiredCapability) throws NotSupportedException {
        // Throws NotSupportedException when the platform has no Desktop support or lacks the
        // requested action, so callers get one exception for both cases.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(requiredCapability)) {
            throw new NotSupportedException();
        }
        return Desktop.getDesktop();
    }

    private void openUri(URI uri) throws NotSupportedException, FileExecutionException {
        try {
            Desktop desktop = getDesktop(Desktop.Action.BROWSE);
            desktop.browse(uri);
        } catch (IOException e) {
            throw new FileExecutionException(e);
        }
    }

    private static List<File> listFontFiles(FileFilter filter) {
        List<File> fontDirs = new ArrayList<>();
        if (SystemUtil.isWindows()) {
            fontDirs.add(new File("C:\\Windows\\Fonts"));
        } else if (SystemUtil.isLinux()) {
            fontDirs.add(new File("/usr/share/fonts"));
            fontDirs.add(new File("/usr/share/fonts/Truetype-Font"));
        } else if (SystemUtil.isMac_OS_X()) {
            fontDirs.add(new File("/System/Library/Fonts"));
            fontDirs.add(new File("/Library/Fonts"));
        }

        List<File> result = new ArrayList<>();
        for (File fontDir : fontDirs) {
            // listFiles does not recurse and returns null for a missing or unreadable directory,
            // which is then skipped; on an unrecognised system the result is empty.
            File[] fontFiles = fontDir.listFiles(filter);
            if (fontFiles != null) {
                result.addAll(Arrays.asList(fontFiles));
            }
        }
        return result;
    }

    protected @NotNull UIText createGenericDescriptionFor(@NotNull String ext) {
        // The extension arrives with its dot, which substring(1) drops: ".pdf" becomes
        // "PDF-Datei", and an empty extension gives "Datei".
        return ext.isEmpty() ? UIText.DE("Datei") : UIText.textDE("%1-Datei").param("%1", Text.valueOf(ext.substring(1).toUpperCase())).build();
    }

    private String extensionOf(@NotNull String filePath) {
        int len = filePath.length() - 1;
        int n = filePath.lastIndexOf('.');
        // No dot, or a dot as the last character, means no extension: "name." and "name" both give
        // "", while "Report.PDF" gives ".pdf".
        if (n == -1 || n == len) {
            return "";
        }
        String ext = filePath.substring(n);
        return ext.toLowerCase();
    }
}
