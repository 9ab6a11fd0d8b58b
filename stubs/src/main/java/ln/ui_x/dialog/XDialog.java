// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.ui_x.HeadlessUser;

/** A modal dialog; without a screen it goes to the HeadlessUser and is cancelled unless committed there. */
public class XDialog implements ln.ui_x.XWindow {

    private final OKCancelDialogBuilder spec;
    private boolean canceled = true;
    private JDialog dialog;

    XDialog(OKCancelDialogBuilder spec) {
        this.spec = spec;
        okButton.setEnabled(spec.okUsable);
        if (spec.content instanceof JComponent) {
            ((JComponent) spec.content).putClientProperty(XDialog.class, this);
        }
    }

    public java.awt.Component getContent() {
        return spec.content;
    }

    public void show() {
        if (spec.onShow != null) {
            spec.onShow.accept(this::showNow);
        } else {
            showNow();
        }
    }

    private void showNow() {
        if (GraphicsEnvironment.isHeadless()) {
            HeadlessUser.answer(this);
            return;
        }
        Window owner = LNSwingUtilities.windowOf(spec.owner);
        dialog = new JDialog(owner, spec.title, Dialog.ModalityType.APPLICATION_MODAL);
        // the window's close button runs the dialog's cancel handling, as Cancel does
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModalityType(spec.modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        dialog.setTitle(title == null ? spec.title : title);
        JPanel buttons = buttonPanel;
        JButton ok = okButton;
        ok.setText(spec.okText);
        ok.addActionListener(e -> commit());
        if (!spec.okHidden) {
            buttons.add(ok);
        }
        if (!spec.cancelHidden) {
            JButton cancel = cancelButton;
            cancel.setText(spec.cancelText);
            cancel.addActionListener(e -> spec.onCancel.accept(this::cancel));
            buttons.add(cancel);
        }
        if (spec.additionalRightComponent != null) {
            buttons.add(spec.additionalRightComponent, 0);
        }
        mainPanel.add(spec.content, BorderLayout.CENTER);
        dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
        if (!spec.buttonsHidden) {
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        }
        dialog.getRootPane().setDefaultButton(spec.defaultButtonSet ? spec.defaultButton : ok);
        dialog.addWindowFocusListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent e) {
                spec.onFocusGained.run();
            }
        });
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                spec.onCancel.accept(XDialog.this::cancel);
            }

            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                if (!closed) {
                    closed = true;
                    spec.onClose.run();
                }
            }
        });
        dialog.pack();
        if (spec.minimumSize != null) {
            dialog.setMinimumSize(spec.minimumSize.apply(this).toDimension());
        }
        if (spec.maximumSize != null) {
            dialog.setMaximumSize(spec.maximumSize.apply(this).toDimension());
        }
        dialog.setLocationRelativeTo(owner);
        if (spec.focusedOnShow != null) {
            spec.focusedOnShow.requestFocusInWindow();
        }
        dialog.setVisible(true);
    }

    /** OK: closes the dialog where its commit check lets it. */
    public void commit() {
        spec.onCommit.accept(() -> close(false));
    }

    public void cancel() {
        close(true);
    }

    private void close(boolean cancel) {
        canceled = cancel;
        if (dialog != null) {
            dialog.dispose();
        }
        if (!closed) {
            closed = true;
            spec.onClose.run();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void pack() {
        if (dialog != null) {
            dialog.pack();
        }
    }
    private final com.calnolio.lisa.widgets.LNButton okButton = new com.calnolio.lisa.widgets.LNButton();
    private final com.calnolio.lisa.widgets.LNButton cancelButton = new com.calnolio.lisa.widgets.LNButton();

    public com.calnolio.lisa.widgets.LNButton getOkButton() {
        return okButton;
    }

    public com.calnolio.lisa.widgets.LNButton getCancelButton() {
        return cancelButton;
    }

    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private boolean closed;
    private String title;
    private java.awt.Dimension size;

    /** Closes the dialog as Cancel does. */
    public void close() {
        close(true);
    }

    public void setTitleData(ln.base_data.Data title) {
        this.title = title.toString();
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

    public void setOKButtonUsable(boolean usable) {
        okButton.setEnabled(usable);
    }

    /** The panel around the content. */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    public java.awt.Dimension getPreferredSize() {
        return dialog != null ? dialog.getPreferredSize() : mainPanel.getPreferredSize();
    }

    public void setSize(int width, int height) {
        size = new java.awt.Dimension(width, height);
        if (dialog != null) {
            dialog.setSize(size);
        }
    }

    /** The window of the dialog; null while it is not shown. */
    public Window getDelegate() {
        return dialog;
    }

    public void toFront() {
        if (dialog != null) {
            dialog.toFront();
        }
    }

    public void repaint() {
        mainPanel.repaint();
    }

    /** The Swing dialog, null while none is shown (no screen). */
    @Override
    public Window getWindow() {
        return dialog;
    }

    /** The owner the dialog was built with. */
    public Object getOwner() {
        return spec.owner;
    }

    public ln.base_data.Data getTitleData() {
        return spec.titleData;
    }

    /** The largest size the dialog may take (the screen's without a limit of its own). */
    public java.awt.Dimension getMaximumSize() {
        return dialog != null ? dialog.getMaximumSize()
                : GraphicsEnvironment.isHeadless() ? new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE)
                : java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    }
}
