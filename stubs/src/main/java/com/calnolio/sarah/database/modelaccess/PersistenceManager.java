// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.modelaccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;

import ln.imdb.IMDB;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;

/** Turns plain values into persistent ones and back, and into model XML. */
public final class PersistenceManager {

    private final IMDB imdb;

    private PersistenceManager(IMDB imdb) {
        this.imdb = imdb;
    }

    public static PersistenceManager current() {
        return new PersistenceManager(IMDB.current());
    }

    public XMLSupport getXMLSupport() {
        return new XMLSupport();
    }

    /** Each key and value becomes a SimplePersistentObject. */
    @SuppressWarnings("unchecked")
    public <K, V> PersistentMap<K, V> makePersistent(Map<?, ?> map) {
        PersistentMap<Object, Object> result = new PersistentHashMap<>();
        map.forEach((k, v) -> result.put(new SimplePersistentObject((Serializable) k), new SimplePersistentObject((Serializable) v)));
        return (PersistentMap<K, V>) result;
    }

    public Map<Serializable, Serializable> makeSerializable(Map<?, ?> map) {
        Map<Serializable, Serializable> result = new HashMap<>();
        map.forEach((k, v) -> result.put(plain(k), plain(v)));
        return result;
    }

    private static Serializable plain(Object value) {
        return value instanceof SimplePersistentObject ? ((SimplePersistentObject) value).getValue() : (Serializable) value;
    }

    /** Maps as Map/Entry elements, persistent objects as references by OID, plain values serialized. */
    public final class XMLSupport {

        public LNElement getXMLElement(Object value) {
            if (value instanceof Map) {
                LNElement element = new LNElement("Map");
                ((Map<?, ?>) value).forEach((k, v) -> {
                    LNElement entry = new LNElement("Entry");
                    entry.addChild(getXMLElement(k));
                    entry.addChild(getXMLElement(v));
                    element.addChild(entry);
                });
                return element;
            }
            if (value instanceof DefaultPersistentObject) {
                LNElement element = new LNElement("Reference");
                element.setAttribute("oid", Long.toString(((DefaultPersistentObject) value).getObjectID()));
                return element;
            }
            LNElement element = new LNElement("Value");
            element.setAttribute("serialized", serialize(plain(value)));
            return element;
        }

        public Object configureByXMLElement(LNElement element) {
            switch (element.getName()) {
                case "Map":
                    PersistentMap<Object, Object> map = new PersistentHashMap<>();
                    for (LNElement entry : element.getChildren("Entry")) {
                        List<LNElement> keyAndValue = entry.getChildren();
                        map.put(configureByXMLElement(keyAndValue.get(0)), configureByXMLElement(keyAndValue.get(1)));
                    }
                    return map;
                case "Reference":
                    long oid = Long.parseLong(element.getValue("oid"));
                    Object object = imdb.getObject(oid);
                    if (object == null) {
                        throw new IdentifiableNotFoundException.IdentifiableNotFoundRuntimeException(new IdentifiableNotFoundException(oid));
                    }
                    return object;
                default:
                    return new SimplePersistentObject(deserialize(element.getValue("serialized")));
            }
        }
    }

    /** A value as Base64 of its Java serialization, as model XML attributes hold plain values. */
    public static String serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Serializable deserialize(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
