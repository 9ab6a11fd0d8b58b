// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.help;

/** A component that has a help page. */
public interface HelpIDHolder {

    HelpID getHelpID();
}
