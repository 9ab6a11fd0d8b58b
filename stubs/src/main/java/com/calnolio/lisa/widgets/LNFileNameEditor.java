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
        return name.getText().isBlank() ? null : new File(name.getText().trim());
    }

    public void setFile(File file) {
        name.setText(file == null ? "" : file.getPath());
    }

    public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data title, Data toolTip, String[] extensions) {
        return createOpenFileNameEditorEmbedded(title, toolTip,
                List.of(new javax.swing.filechooser.FileNameExtensionFilter(String.join(", ", extensions), extensions)));
    }

    /** A name of an Excel file to write; its extension tells the version. */
    public static LNFileNameEditor createSaveFileNameEditorForExcelEmbedded(Data title, Data toolTip) {
        return createOpenFileNameEditorEmbedded(title, toolTip, new String[] {"xlsx", "xls"});
    }

    /** Excel 97-2003 for a name ending in .xls, else Excel 2007. */
    public calnolio.service.excel.ExcelVersion getSelectedExcelVersion() {
        return name.getText().trim().toLowerCase().endsWith(".xls") ? calnolio.service.excel.ExcelVersion.EXCEL_2003
                                                                    : calnolio.service.excel.ExcelVersion.EXCEL_2007;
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
}
