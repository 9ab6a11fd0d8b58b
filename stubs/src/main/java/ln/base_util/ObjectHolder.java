// Stand-in for the host platform: only what this project calls.
package ln.base_util;

/** Holds one object, e.g. to hand a value out of a lambda. */
public class ObjectHolder {

    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
