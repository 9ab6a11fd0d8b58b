// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import javax.swing.JPanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.ui_x.XComponent;

/**
 * A section of a node's detail panel. The host creates it by class name (no-argument constructor,
 * with the context already set), then its model of getDPSectionModelClass, then calls initDPSection,
 * setUsableComponents(false) and activate.
 */
public abstract class DPSection extends JPanel implements XComponent {

    private static final ThreadLocal<DetailPanelContext> CREATING = new ThreadLocal<>();

    protected final DetailPanelContext context = CREATING.get();
    protected DPSectionModel model;

    /** Stand-in internal: what the host does to open a section of the given class. */
    public static DPSection create(String className, DetailPanelContext context) throws ReflectiveOperationException {
        return create(className, context, model -> { });
    }

    public void initDPSection() {
    }

    public DPSectionModel getDPSectionModel() {
        return model;
    }

    public DetailPanelContext getDetailPanelContext() {
        return context;
    }

    @SuppressWarnings("rawtypes")
    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    /** True while the user edits the node. */
    public void setUsableComponents(boolean usable) {
    }

    public void activate() {
    }

    public void deactivate() {
    }
    public com.calnolio.lisa.help.HelpID getHelpID() {
        return null;
    }

    /** The components the section puts into the panel's title. */
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[0];
    }
    public com.calnolio.ui_scaling.dto.UIScaleContext getUIScaleContext() {
        return new com.calnolio.ui_scaling.dto.UIScaleContext(1);
    }

    /** Stand-in internal: opens a section whose model the caller configures before the section is built. */
    public static DPSection create(String className, DetailPanelContext context, java.util.function.Consumer<DPSectionModel> configure)
            throws ReflectiveOperationException {
        DPSection section;
        CREATING.set(context);
        try {
            section = (DPSection) Class.forName(className).getDeclaredConstructor().newInstance();
        } finally {
            CREATING.remove();
        }
        Class<?> modelClass = section.getDPSectionModelClass();
        try {
            section.model = (DPSectionModel) modelClass.getConstructor(DetailPanelContext.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            section.model = (DPSectionModel) modelClass.getConstructor().newInstance();
            try {
                section.model.setContext(context);
            } catch (LoadDataException ex) {
                throw new java.lang.reflect.InvocationTargetException(ex);
            }
        }
        configure.accept(section.model);
        section.initDPSection();
        section.setUsableComponents(false);
        section.activate();
        return section;
    }
}
