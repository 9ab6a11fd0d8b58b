// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractModelAccessDMG;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModel;

import ln.imdb.DatabaseAccess;
import ln.imdb.IMDB;

/**
 * Stand-in internal: client and server share this JVM, so a client's data model is the model that
 * the generator a DataModelGeneratorProviderService registered builds, once per parameter and
 * database (anew after the clients released it), in a read transaction. The model events that a write transaction scheduled reach the
 * model accesses listening to their keys at the transaction's end, but for the edits of objects
 * that the transaction created. The listeners that the client registered with DataModelAccess hear
 * each update of their model.
 */
public final class DataModelGeneratorRegistry {

    private static Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> creators;
    private static final Map<IMDB, Map<DataModelGeneratorParameter, AbstractModelAccessDMG<?>>> LIVE = new WeakHashMap<>();

    static {
        NotificationHandler.addListener(DataModelGeneratorRegistry::dispatch);
    }

    private DataModelGeneratorRegistry() {
    }

    private static synchronized Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> creators() {
        if (creators == null) {
            creators = new HashMap<>();
            for (DataModelGeneratorProviderService provider : ServiceLoader.load(DataModelGeneratorProviderService.class)) {
                creators.putAll(provider.getAccessCreators());
            }
        }
        return creators;
    }

    /** The model of a generator that needs no more than its type. */
    public static <M extends DataModel> M get(Class<? extends DataModelGenerator> generatorInterface) throws Exception {
        return get(new TypeParameter(generatorInterface));
    }

    public static <M extends DataModel> M get(DataModelGeneratorParameter parameter) throws Exception {
        return cast(access(parameter).getDataModel());
    }

    /** The model access behind a parameter's model, for its listeners. */
    public static synchronized AbstractModelAccessDMG<?> access(DataModelGeneratorParameter parameter) throws Exception {
        IMDB imdb = IMDB.current();
        Map<DataModelGeneratorParameter, AbstractModelAccessDMG<?>> live = LIVE.computeIfAbsent(imdb, k -> new HashMap<>());
        AbstractModelAccessDMG<?> access = live.get(parameter);
        if (access == null) {
            AccessCreator<ImdbAccessDataModelGenerator> creator = creators().get(parameter.getGeneratorClass().getAnnotation(Generator.class).value());
            if (creator == null) {
                throw new IllegalArgumentException("No data model generator registered for " + parameter.getGeneratorClass().getName());
            }
            AbstractModelAccessDMG<?> created = creator.create().createModelAccess(parameter);
            imdb.read(created::getDataModel);
            // the host pushes each update to the clients: the model's listeners hear it after the transaction, on the event thread
            created.addListener(event -> SwingUtilities.invokeLater(() -> DataModelAccess.fireDataModelChanged(created.getDataModel(), event)));
            live.put(parameter, created);
            access = created;
        }
        return access;
    }

    /** Stand-in internal: no client holds the parameter's model any more. */
    public static synchronized void release(DataModelGeneratorParameter parameter) {
        LIVE.getOrDefault(IMDB.current(), new HashMap<>()).remove(parameter);
    }

    @SuppressWarnings("unchecked")
    private static <M> M cast(Object model) {
        return (M) model;
    }

    private static void dispatch(List<ModelEvent> events) {
        List<AbstractModelAccessDMG<?>> accesses;
        synchronized (DataModelGeneratorRegistry.class) {
            accesses = List.copyOf(LIVE.getOrDefault(IMDB.current(), Map.of()).values());
        }
        for (ModelEvent event : events) {
            // an edit of an object the transaction created is told by the object's create event
            if (event instanceof ModelEditEvent && event.getObject() != null && DatabaseAccess.current().isNewCreated(event.getObject())) {
                continue;
            }
            for (AbstractModelAccessDMG<?> access : accesses) {
                if (access.listensTo(event.getNotificationKey())) {
                    access.modelChanged(event);
                }
            }
        }
    }

    /** Names a model by its generator type alone. */
    private static final class TypeParameter extends DataModelGeneratorParameter {

        TypeParameter(Class<? extends DataModelGenerator> generatorClass) {
            super(generatorClass);
        }
    }
}
