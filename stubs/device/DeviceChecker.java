// Stand-in for an unidentified Flutter plugin's device checker (the plugin is not served): the
// status its "check" method call answers.
package device;

public interface DeviceChecker {
    String getStatus();
}
