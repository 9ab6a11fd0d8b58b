// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.DefaultDetailPanelController;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Shows the detail panel section of a node in a dialog. Where it may be edited, OK saves the section's model and
 * Cancel gives the changes up; else the dialog only shows.
 */
public final class DetailPanelDialogCreator {

    private DetailPanelDialogCreator() {
    }

    /** Shows the dialog; the owner (null: the context's window) is what the dialog stays in front of. */
    public static XOKCancelDialog showDialog(Object owner, Config config, UIContext context, DialogSizeConfig size, boolean editable) {
        LNPanel content = new LNPanel();
        content.setLayout(new java.awt.BorderLayout());
        DetailPanelContext<IdentifiableView> panelContext = new DetailPanelContext<>() {
            @Override
            public IdentifiableView getCurrentExplorerNode() {
                return config.node;
            }

            @Override
            public Component getDetailPanel() {
                return content;
            }

            @Override
            public UIContainer getUiContainer() {
                return context.getUiContainer();
            }

            @Override
            public AppFrameViewConfig getAppFrameViewConfig() {
                return config.viewConfig;
            }
        };
        DPSection section;
        try {
            section = DPSection.create(config.controller.getSectionClass().getName(), panelContext,
                    model -> config.controller.configureDPSectionModel(model, !editable));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        boolean edit = editable && config.enterEditModeOnStart;
        section.setUsableComponents(edit);
        content.add(new JScrollPane(section), java.awt.BorderLayout.CENTER);
        content.setPreferredSize(new Dimension(size.width, size.height));
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .owner(owner != null ? owner : config.window)
                .title(config.title)
                .content(content)
                .onCommit(close -> {
                    if (!edit || !(section.getDPSectionModel() instanceof DefaultDPSectionModel)
                        || ((DefaultDPSectionModel) section.getDPSectionModel()).commitChanges()) {
                        close.run();
                    }
                })
                .onCancel(close -> {
                    if (edit && section.getDPSectionModel() instanceof DefaultDPSectionModel) {
                        ((DefaultDPSectionModel) section.getDPSectionModel()).abortChanges();
                    }
                    close.run();
                })
                .create();
        dialog.show();
        section.deactivate();
        return dialog;
    }

    /** What the dialog shows: the node, its title, the section (through the controller) and how it opens. */
    public static final class Config {

        private final XWindow window;
        private final AppFrameViewConfig viewConfig;
        private final DefaultDetailPanelController controller;
        private final IdentifiableView node;
        private final Data title;
        private boolean enterEditModeOnStart;

        private Config(XWindow window, AppFrameViewConfig viewConfig, DefaultDetailPanelController controller, IdentifiableView node, Data title) {
            this.window = window;
            this.viewConfig = viewConfig;
            this.controller = controller;
            this.node = node;
            this.title = title;
        }

        /** Builds a configuration. */
        public static final class ConfigBuilder {

            private final Config config;

            public ConfigBuilder(XWindow window, UIContext context, AppFrameViewConfig viewConfig, DefaultDetailPanelController controller,
                                 IdentifiableView node, Data title) {
                config = new Config(window, viewConfig, controller, node, title);
            }

            public ConfigBuilder modal(boolean modal) {
                return this;
            }

            public ConfigBuilder enterEditModeOnStart(boolean enter) {
                config.enterEditModeOnStart = enter;
                return this;
            }

            public Config buildConfig() {
                return config;
            }
        }
    }

    /** The dialog's size. */
    public static final class DialogSizeConfig {

        private final int width;
        private final int height;

        private DialogSizeConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static DialogSizeConfig withSize(int width, int height) {
            return new DialogSizeConfig(width, height);
        }
    }
}
