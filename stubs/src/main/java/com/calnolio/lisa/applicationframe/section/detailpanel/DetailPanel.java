// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

/**
 * Stand-in internal: the host's detail panel of one node. It opens the DPSections whose class names
 * the node's panel data gives; "Bearbeiten" locks the node and makes the sections usable,
 * "Speichern" writes their models back, "Abbrechen" reads them again.
 */
public class DetailPanel extends JPanel implements DetailPanelContext<IdentifiableView>, UIContainer {

    private IdentifiableView node;
    private final Consumer<NavigationPoint> navigator;
    private final List<DPSection> sections = new ArrayList<>();
    private final JButton editButton = new JButton("Bearbeiten");
    private final JButton saveButton = new JButton("Speichern");
    private final JButton cancelButton = new JButton("Abbrechen");
    private Lock lock;

    public DetailPanel(IdentifiableView node, Consumer<NavigationPoint> navigator) throws Exception {
        super(new BorderLayout());
        this.node = node;
        this.navigator = navigator;
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        DPSectionJavaClassNameInfo classNames = (DPSectionJavaClassNameInfo)
                DefaultDPSectionModel.readPanelData(node.getObjectID()).get("dpSectionJavaClassNames");
        for (String className : classNames.getClassNames()) {
            DPSection section = DPSection.create(className, this);
            sections.add(section);
            content.add(section);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(editButton);
        buttons.add(saveButton);
        buttons.add(cancelButton);
        editButton.addActionListener(e -> run(this::edit));
        saveButton.addActionListener(e -> run(this::save));
        cancelButton.addActionListener(e -> run(this::cancel));
        add(buttons, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        showEditing(false);
    }

    public List<DPSection> getSections() {
        return sections;
    }

    public void edit() throws Exception {
        Lock newLock = new Lock();
        newLock.lockObject(node.getObjectID());
        lock = newLock;
        showEditing(true);
    }

    public void save() throws Exception {
        for (DPSection section : sections) {
            if (section.getDPSectionModel() instanceof DefaultDPSectionModel
                    && !((DefaultDPSectionModel) section.getDPSectionModel()).commitChanges()) {
                return;
            }
        }
        cancel();
    }

    public void cancel() throws Exception {
        if (lock != null) {
            lock.unlockAllObjects();
            lock = null;
        }
        // read again as shown, not as edited: no section asks about the values it gets back
        showEditing(false);
        reload();
    }

    /** The models read again, as after a change on the server. */
    public void reload() throws Exception {
        for (DPSection section : sections) {
            if (section.getDPSectionModel() instanceof DefaultDPSectionModel) {
                ((DefaultDPSectionModel) section.getDPSectionModel()).reload();
            }
        }
    }

    /** The panel goes: its sections are deactivated, an edit is given up. */
    public void close() {
        if (lock != null) {
            lock.unlockAllObjects();
            lock = null;
        }
        sections.forEach(DPSection::deactivate);
    }

    public boolean isEditing() {
        return lock != null;
    }

    private void showEditing(boolean editing) {
        sections.forEach(section -> section.setUsableComponents(editing));
        editButton.setEnabled(!editing);
        saveButton.setEnabled(editing);
        cancelButton.setEnabled(editing);
    }

    private interface Step {
        void run() throws Exception;
    }

    private void run(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            LNOptionPane.showErrorMessage(this, UIText.DE("Fehler"), LNException.getMessageDataFrom(e));
        }
    }

    @Override
    public IdentifiableView getCurrentExplorerNode() {
        return node;
    }

    /** The explorer hands on its node as it has read it anew (its children as they are now). */
    public void setCurrentExplorerNode(IdentifiableView node) {
        this.node = node;
    }

    @Override
    public Component getDetailPanel() {
        return this;
    }

    @Override
    public UIContainer getUiContainer() {
        return this;
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    @Override
    public void navigateTo(NavigationPoint point) {
        navigator.accept(point);
    }

    @Override
    public XWindow getXWindow() {
        return DetailPanelContext.super.getXWindow();
    }
}
