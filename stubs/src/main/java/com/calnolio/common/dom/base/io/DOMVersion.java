// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.io;

/** Versions of the DOM file format, oldest first. */
public enum DOMVersion {
    V1908, V9_1
}
