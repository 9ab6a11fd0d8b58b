// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

/** Makes the section of a section class. */
public interface SectionGenerator {

    Section generate(SectionGeneratorConfig config, SectionClass sectionClass);
}
