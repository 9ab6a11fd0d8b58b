/*
 * Returns the six change data types (create, remove, children, content, incremental content and
 * dependency) through the DataTypesProviderService hook so they get registered.
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.lib.app_repository_imdb.revision.change.ChildrenChange;
import com.calnolio.lib.app_repository_imdb.revision.change.ContentChange;
import com.calnolio.lib.app_repository_imdb.revision.change.CreateChange;
import com.calnolio.lib.app_repository_imdb.revision.change.DependencyChange;
import com.calnolio.lib.app_repository_imdb.revision.change.IncrementalContentChange;
import com.calnolio.lib.app_repository_imdb.revision.change.RemoveChange;

import java.util.Arrays;
import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.spi.DataTypesProviderService;

public class RepositoryDataTypesProviderService implements DataTypesProviderService {
    @Override
    public Collection<DataType<? extends Data>> getDataTypesToRegister() {
        // A change type whose TYPE is not listed here is not registered by this provider.
        return Arrays.asList(
                CreateChange.TYPE,
                RemoveChange.TYPE,
                ChildrenChange.TYPE,
                ContentChange.TYPE,
                IncrementalContentChange.TYPE,
                DependencyChange.TYPE);
    }
}
