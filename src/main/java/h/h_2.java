package h;

/** One device found by a search: a IPv4 address and b bracket text (network); d MAC address and c name (Bluetooth). */
public final class h_2 {
    public String a;
    public String b;
    public String c;
    public String d;
}
