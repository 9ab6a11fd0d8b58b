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

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (java.awt.Component child : getComponents()) {
            child.setEnabled(enabled);
        }
    }
}
