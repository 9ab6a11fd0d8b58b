/*
 * Gives the macOS platform helper a fixed set of Excel file descriptions and launches files
 * through the system "open" command. Unknown extensions get a German generic description, with a
 * separate text for files without an extension.
 */
package com.calnolio.lib.platform.macos;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.lib.platform.PlatformUtil;

import java.io.File;
import java.io.IOException;

import ln.application.SecurityManagerApplicationComponent;
import ln.base_data.i18n.UIText;
import ln.base_io_old.util.FileExecutionException;

import org.jetbrains.annotations.NotNull;

public class MacOSXUtil extends PlatformUtil {
    public MacOSXUtil() {
        // The superclass receives these extension-to-description pairs. Each key includes its
        // leading dot.
        super(IMap.of(
                ".xls", UIText.GLOBAL("Microsoft Excel 97-2004 Workbook (.xls)"),
                ".xlsm", UIText.GLOBAL("Microsoft Excel Macro-Enabled Workbook (.xlsm)"),
                ".xlsx", UIText.GLOBAL("Microsoft Excel Workbook (.xlsx)")
        ));
    }

    @Override
    public void execViaShell(final File file) throws FileExecutionException {
        try {
            // Called right before the exec, with the same command name that is then launched.
            SecurityManagerApplicationComponent.allowSingleExecution("open");
            // Open file on OSX
            Runtime.getRuntime().exec(new String[]{"open", file.toString()});
        } catch (IOException e) {
            // Only an IOException from starting the process is wrapped. The started process is not
            // waited for.
            throw new FileExecutionException(e);
        }
    }

    @NotNull
    @Override
    protected UIText createGenericDescriptionFor(final @NotNull String extension) {
        // An empty extension means the file has no extension at all.
        if(extension.isEmpty()) return UIText.DE("TextEdit.app-Dokument");

        return UIText.DE("Dokument (DE: macOS Finder)");
    }
}
