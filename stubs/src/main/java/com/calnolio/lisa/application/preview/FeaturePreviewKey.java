// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.application.preview;

/** Features that are shown only as previews. */
public enum FeaturePreviewKey {
    CALNOLIO_IDE
}
