/**
 * Declares the platform module as open, so all its packages allow reflective access at run time,
 * while only two packages are exported for compile-time use.
 */
open module lib.platform {

    requires ln.base_lang;
    requires ln.base_data;
    requires ln.base_util;
    requires ln.base_io_old;
    requires ln.application;
    requires ln.base_log;
    requires java.desktop;
    requires com.calnolio.base;
    requires jdk.unsupported;
    requires com.sun.jna.platform;
    requires com.sun.jna;
    requires annotations;
    exports com.calnolio.lib.platform;
    exports com.calnolio.lib.platform.registry;
}
