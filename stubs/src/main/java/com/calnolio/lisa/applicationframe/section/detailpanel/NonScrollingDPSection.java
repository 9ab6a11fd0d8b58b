// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

/** A section that keeps its size instead of scrolling. */
public abstract class NonScrollingDPSection extends DPSection {
}
