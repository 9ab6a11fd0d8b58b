// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

/** The handler of the objects whose facts (values) imported rows write or delete. */
public abstract class FactsHandler<T> extends ObjectHandler<T> {
}
