// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;

/**
 * Writes an element's own columns into its export rows: its columns are cleared and its static
 * values filled once, then each row takes its next column block.
 */
public abstract class ElementColumnWriter<T> {

    /** Writes nothing. */
    public static final ElementColumnWriter<Object> EMPTY_WRITER = new ElementColumnWriter<Object>(null) {
        @Override
        protected boolean hasNextColumnBlock() {
            return false;
        }

        @Override
        protected void clearColumnValues(RowOutputHandler outputHandler) {
        }

        @Override
        protected void fillStaticValuesOnce(RowOutputHandler outputHandler) {
        }

        @Override
        protected void processNextColumnBlock(RowOutputHandler outputHandler) {
        }
    };

    private final T element;
    private boolean started;

    protected ElementColumnWriter(T element) {
        this.element = element;
    }

    public T getElement() {
        return element;
    }

    protected abstract boolean hasNextColumnBlock();

    protected abstract void clearColumnValues(RowOutputHandler outputHandler);

    protected abstract void fillStaticValuesOnce(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException;

    protected abstract void processNextColumnBlock(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException;

    /** Fills the next block into the row; false where none is left. */
    boolean writeNextBlock(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException {
        if (!started) {
            started = true;
            clearColumnValues(outputHandler);
            fillStaticValuesOnce(outputHandler);
        }
        if (!hasNextColumnBlock()) {
            return false;
        }
        processNextColumnBlock(outputHandler);
        return true;
    }
}
