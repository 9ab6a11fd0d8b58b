// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.fi.modelaccess;

/** What the host's FI data access gives the category helpers. */
public abstract class FICategoryHelperAbstractUtility {
}
