/*
 * Filled by ReceiptPrinter.searchPrinter; the fields of the other search type stay null.
 */
package printer;

/** One device found by a search: IPv4 address and port (network); MAC address and name (Bluetooth). */
public final class DeviceInfo {
    public String ipAddress;
    public String port;
    public String deviceName;
    public String macAddress;
}
