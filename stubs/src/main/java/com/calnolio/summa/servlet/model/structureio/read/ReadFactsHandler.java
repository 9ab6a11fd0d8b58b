// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.read;

import java.io.IOException;
import java.util.Map;

import com.calnolio.lisa.datawrapper.data.DataType;

/** Writes the facts of a facts export. */
public interface ReadFactsHandler {

    Map<String, DataType> getColumnsForOutput();

    void createRows(RowOutputHandler rowOutputHandler) throws IOException;
}
