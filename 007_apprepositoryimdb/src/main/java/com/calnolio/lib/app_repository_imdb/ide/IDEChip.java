/*
 * Persistent chip contract that adds the meta model node ID and element name; DefaultIDEChip
 * derives both from its property map.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import ln.base_data.text.Name;
import ln.imdb.Persistent;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for the common IDE chip.
 */
@Persistent
public interface IDEChip extends Chip {

    @NotNull NodeID getIDENodeMetaInfoID();

    @NotNull Name getElementName();

}
