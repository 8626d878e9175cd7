/*
 * Stand-in for the operator portal SDK's device information: its "more games" link points at
 * this machine.
 */
package platform.sdk.util;

public class DeviceInfo {
    public static String getUrl() {
        return "http://localhost/";
    }
}
