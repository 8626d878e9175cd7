/*
 * Stand-in for the operator billing SDK's device information. It answers as a handset outside
 * both operator platforms (type -1), so PayPointMenu keeps payPoint.txt's names and codes, and
 * knows no channel, service, place or SIM.
 */
package payment.sdk.device;

import javax.microedition.midlet.MIDlet;

public class DeviceInfo {
    public DeviceInfo(MIDlet midlet) {
    }

    public static int getPlatformType() {
        return -1;
    }

    public static String[] getChannelInfo(int kind) {
        return new String[] { "", "" };
    }

    public static String getProvinceCode() {
        return "";
    }

    public static String getCityCode() {
        return "";
    }

    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getIccid() {
        return "";
    }

    public String[] getServiceInfo(int instructionCode, int serviceCode) {
        return null;
    }
}
