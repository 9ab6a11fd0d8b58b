// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.credentials;

/** Identifies a program's session with a model. */
public final class IDEModelSessionKey {
}
