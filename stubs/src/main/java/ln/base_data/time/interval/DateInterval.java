// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.interval;

import java.io.Serializable;

import ln.base_data.time.point.Date;

/** The days from start to end. */
public final class DateInterval implements Serializable {

    private final Date start;
    private final Date end;

    public DateInterval(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }
}
