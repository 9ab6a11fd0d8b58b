// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.embedded;

import java.io.File;
import java.io.IOException;

import com.calnolio.lisa.ui.UIContext;

/** Told how loading an attached file ended. */
public interface FileLoaderObserver {

    UIContext getUIContext();

    void succeeded(File file);

    void failed(IOException e);
}
