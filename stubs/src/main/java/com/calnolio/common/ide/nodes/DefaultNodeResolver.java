// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes;

/** Resolves within the tree. */
public class DefaultNodeResolver implements NodeResolver {
}
