// Stand-in for the host platform: only what this project calls.
package jvm.ui_svg.resources;

/** An icon whose painting depends on a content it is given. */
public interface ContentDependentPaintable {
}
