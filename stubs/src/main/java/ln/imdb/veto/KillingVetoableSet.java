// Stand-in for the host platform: only what this project calls.
package ln.imdb.veto;

import java.util.LinkedHashSet;
import java.util.Set;

public class KillingVetoableSet {

    private final Set<Object> objects = new LinkedHashSet<>();

    public void add(Object object) {
        objects.add(object);
    }
}
