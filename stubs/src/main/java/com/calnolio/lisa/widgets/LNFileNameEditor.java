// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import ln.base_data.Data;

/** A file name with a button that opens a file chooser. */
public class LNFileNameEditor extends JPanel {

    private final JTextField name = new JTextField(24);

    private LNFileNameEditor(Data title, List<FileFilter> filters) {
        super(new BorderLayout(4, 0));
        JButton choose = new JButton("...");
        choose.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(title.toString());
            filters.forEach(chooser::addChoosableFileFilter);
            if (!filters.isEmpty()) {
                chooser.setFileFilter(filters.get(0));
            }
            if (directories) {
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setFile(chooser.getSelectedFile());
            }
        });
        add(name, BorderLayout.CENTER);
        add(choose, BorderLayout.EAST);
    }

    public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data title, Data toolTip, List<FileFilter> filters) {
        LNFileNameEditor editor = new LNFileNameEditor(title, filters);
        editor.setToolTipText(toolTip.toString());
        return editor;
    }

    /** Null where no name is given. */
    public File getFile() {
        if (directories && !name.getText().isBlank() && !new File(name.getText().trim()).isDirectory()) {
            return null;
        }
        return name.getText().isBlank() ? null : new File(name.getText().trim());
    }

    public void setFile(File file) {
        name.setText(file == null ? "" : file.getPath());
    }

    public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data title, Data toolTip, String[] extensions) {
        return createOpenFileNameEditorEmbedded(title, toolTip,
                List.of(new javax.swing.filechooser.FileNameExtensionFilter(String.join(", ", extensions), extensions)));
    }

    /** "" where no name is given. */
    public String getFileName() {
        return name.getText().trim();
    }

    public void setFileName(String fileName) {
        name.setText(fileName == null ? "" : fileName);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (java.awt.Component child : getComponents()) {
            child.setEnabled(enabled);
        }
    }

    private calnolio.service.excel.ExcelVersion excelVersion = calnolio.service.excel.ExcelVersion.EXCEL_2007;

    /** An editor for the name of an Excel workbook to write (.xlsx, or .xls for the old format). */
    public static LNFileNameEditor createSaveFileNameEditorForExcelEmbedded(Data title, Data toolTip) {
        LNFileNameEditor editor = new LNFileNameEditor(title, List.of(new javax.swing.filechooser.FileNameExtensionFilter("Excel (*.xlsx)", "xlsx"),
                new javax.swing.filechooser.FileNameExtensionFilter("Excel 97-2003 (*.xls)", "xls")));
        editor.setToolTipText(toolTip.toString());
        return editor;
    }

    /** The format the file name asks for: .xls the old one, else the XML one. */
    public calnolio.service.excel.ExcelVersion getSelectedExcelVersion() {
        File file = getFile();
        return file != null && file.getName().toLowerCase().endsWith(".xls") ? calnolio.service.excel.ExcelVersion.EXCEL_2003 : excelVersion;
    }

    /** Where the file exists, asks whether to overwrite it; true where the user refuses (without a screen the HeadlessUser answers). */
    public boolean isOverrideExistingFileRefused(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        return !com.calnolio.lisa.widgets.LNOptionPane.showYesNoDialog(this, ln.base_data.i18n.UIText.DE("Datei \u00fcberschreiben"),
                ln.base_data.i18n.UIText.DE("Die Datei " + file.getName() + " existiert bereits. \u00dcberschreiben?"));
    }

    /** Only directories are chosen; a name that is no directory gives no file. */
    private boolean directories;

    public static LNFileNameEditor createDirectoryNameEditorEmbedded(Data title, Data toolTip) {
        LNFileNameEditor editor = new LNFileNameEditor(title, List.of());
        editor.directories = true;
        editor.setToolTipText(toolTip.toString());
        return editor;
    }

    /** An editor for the name of a file to write with one of the extensions. */
    public static LNFileNameEditor createSaveFileNameEditorEmbedded(Data title, Data toolTip, String[] extensions) {
        LNFileNameEditor editor = new LNFileNameEditor(title, List.of(new javax.swing.filechooser.FileNameExtensionFilter(String.join(", ", extensions), extensions)));
        editor.setToolTipText(toolTip.toString());
        return editor;
    }
}
