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
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (spec.onClose != null) {
                    spec.onClose.run();
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = okButton;
        ok.setText(spec.okText);
        ok.addActionListener(e -> commit());
        buttons.add(ok);
        if (!spec.cancelHidden) {
            JButton cancel = cancelButton;
            cancel.setText("Abbrechen");
            cancel.addActionListener(e -> spec.onCancel.accept(this::cancel));
            buttons.add(cancel);
        }
        dialog.getContentPane().add(spec.content, BorderLayout.CENTER);
        if (!spec.buttonsHidden) {
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        }
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        if (spec.minimumSize != null) {
            dialog.setMinimumSize(spec.minimumSize.apply(this).toDimension());
        }
        if (spec.maximumSize != null) {
            dialog.setMaximumSize(spec.maximumSize.apply(this).toDimension());
        }
        if (spec.focusedComponent instanceof java.awt.Component) {
            ((java.awt.Component) spec.focusedComponent).requestFocusInWindow();
        }
        dialog.setLocationRelativeTo(owner);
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
