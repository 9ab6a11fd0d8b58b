// Stand-in for the host platform: only what this project calls.
package ln.base_data.spi;

import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.DataType;

public interface DataTypesProviderService {

    Collection<DataType<? extends Data>> getDataTypesToRegister();
}
