// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.filehandling;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.ui_x.HeadlessUser;
import ln.ui_x.XWindow;

public final class LisaFileSupport {

    public static final FileFilter APP_FILE_FILTER = new FileNameExtensionFilter("Anwendung (*.lnapp)", "lnapp");
    public static final FileFilter PROGRAM_FILE_FILTER = new FileNameExtensionFilter("Programm (*.lnprg)", "lnprg");
    public static final FileFilter EXCEL_FILE_FILTER = new FileNameExtensionFilter("MS Excel (*.xlsx, *.xls)", "xlsx", "xls");

    private LisaFileSupport() {
    }

    /** The file the user chose to save to, null where cancelled; without a screen the HeadlessUser chooses. */
    public static File displaySaveFileChooser(String fileName, Data title, XWindow window) {
        if (GraphicsEnvironment.isHeadless()) {
            Object answer = HeadlessUser.answer(new File(fileName));
            return answer instanceof File ? (File) answer : null;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title.toString());
        chooser.setSelectedFile(new File(fileName));
        return chooser.showSaveDialog(LNSwingUtilities.componentOf(window)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
    /** The file the user chose to open (of the filter), null where cancelled; without a screen the HeadlessUser chooses. */
    public static File displayOpenFileChooser(FileFilter filter, Data title, Object owner) {
        if (GraphicsEnvironment.isHeadless()) {
            Object answer = HeadlessUser.answer(filter);
            return answer instanceof File ? (File) answer : null;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title.toString());
        chooser.setFileFilter(filter);
        return chooser.showOpenDialog(LNSwingUtilities.componentOf(owner)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** The file with the extension (added where it has another); an existing file is kept for overwriting. */
    public static File checkFileForWriting(File file, String extension, XWindow window) {
        return checkFileForWriting(file, extension, window, true, false);
    }

    /** As above; where the extension is not to be added, the file stays as named. */
    public static File checkFileForWriting(File file, String extension, XWindow window, boolean addExtension, boolean askForOverwrite) {
        if (addExtension && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            return new File(file.getPath() + "." + extension);
        }
        return file;
    }

    /** The file the user chose to open (of the given extensions), null where cancelled; without a screen the HeadlessUser chooses. */
    public static File displayOpenFileChooser(String[] extensions, int selectionMode, Data title, XWindow window) {
        if (GraphicsEnvironment.isHeadless()) {
            Object answer = HeadlessUser.answer(extensions);
            return answer instanceof File ? (File) answer : null;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title.toString());
        chooser.setFileSelectionMode(selectionMode);
        chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
        return chooser.showOpenDialog(LNSwingUtilities.componentOf(window)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** The file the user chose to save to (of the given extensions), null where cancelled; without a screen the HeadlessUser chooses. */
    public static File displaySaveFileChooser(String fileName, String[] extensions, int selectionMode, Data title, XWindow window) {
        if (GraphicsEnvironment.isHeadless()) {
            Object answer = HeadlessUser.answer(new File(fileName));
            return answer instanceof File ? (File) answer : null;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title.toString());
        chooser.setFileSelectionMode(selectionMode);
        chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
        chooser.setSelectedFile(new File(fileName));
        return chooser.showSaveDialog(LNSwingUtilities.componentOf(window)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
