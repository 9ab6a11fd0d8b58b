// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.notification;

import java.io.Serializable;

/** What clients listen to: notifications go out under keys. */
public abstract class NotificationKey implements Serializable {
}
