// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard;

/** A dashboard component that is told when it is shown. */
public interface ActivatableDashboardComponent {

    void activate();

    void deactivate();
}
