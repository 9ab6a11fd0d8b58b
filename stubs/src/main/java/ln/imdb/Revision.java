// Stand-in for the host platform: only what this project calls.
package ln.imdb;

/** A state of the database: read transactions see the last committed one, each write transaction has its own. */
public final class Revision {

    private final long number;

    public Revision(long number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Revision && ((Revision) o).number == number;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(number);
    }

    @Override
    public String toString() {
        return "Revision " + number;
    }
}
