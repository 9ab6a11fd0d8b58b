// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.ficategoryhelpers.utility;

import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;

/** The FI data access utility for values that are OIDs. */
public class FICategoryHelperOIDUtility extends FICategoryHelperAbstractUtility {
}
