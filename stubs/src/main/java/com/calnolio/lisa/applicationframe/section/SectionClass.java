// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import ln.base_data.text.Name;

/** What describes a section: its key, name and the class of its generator. */
public interface SectionClass {

    String getKey();

    Name getName();

    String getGeneratorClassName();
}
