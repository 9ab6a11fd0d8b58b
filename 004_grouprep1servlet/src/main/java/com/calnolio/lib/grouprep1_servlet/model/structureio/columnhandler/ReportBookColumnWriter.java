/*
 * Writes the State and ProcessType of one instance document collection as a single row block. The
 * values are set once in fillStaticValuesOnce. The writer reports exactly one pending block, which
 * processNextColumnBlock consumes, after which hasNextColumnBlock returns false.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;

import java.util.Arrays;
import java.util.NoSuchElementException;

public class ReportBookColumnWriter extends ElementColumnWriter<InstanceDocumentCollection> {

  /**
   * True until the first processNextColumnBlock call; it is never reset, so each writer instance
   * yields one block.
   */
  private boolean columnBlockPending = true;
  
  public ReportBookColumnWriter(InstanceDocumentCollection element) {
    super(element);
  }

  @Override
  protected boolean hasNextColumnBlock() {
    return columnBlockPending;
  }

  @Override
  protected void clearColumnValues(RowOutputHandler outputHandler) {
    // Clears the same two columns that fillStaticValuesOnce sets.
    for (String columnName : Arrays.asList("State", "ProcessType")) {
      outputHandler.clearValue(columnName);
    }
  }

  @Override
  protected void fillStaticValuesOnce(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException {
    InstanceDocumentCollection idc = getElement();
    outputHandler.setValue("State", idc.getDocumentCollectionState().getStructureIOName());
    outputHandler.setValue("ProcessType", idc.getTaskType().getStructureIOName());
  }

  @Override
  protected void processNextColumnBlock(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException {
    if (!hasNextColumnBlock()) {
      throw new NoSuchElementException("snh: iterator has no elements.");
    }
    columnBlockPending = false;
  }
}
