// Stand-in for the receipt printer SDK's ESC/POS command builder: returns raw command bytes.
package f.a.c;

import java.nio.charset.StandardCharsets;

public class a_2 {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    // Initialise printer: ESC @
    public static byte[] b() {
        return new byte[] {ESC, 0x40};
    }

    // Print and feed 3 lines: ESC d 3
    public static byte[] c() {
        return new byte[] {ESC, 0x64, 0x03};
    }

    // Justification: ESC a n
    public static byte[] e(int n) {
        return new byte[] {ESC, 0x61, (byte) n};
    }

    // HRI character position: GS H n
    public static byte[] g(int n) {
        return new byte[] {GS, 0x48, (byte) n};
    }

    // Barcode module width: GS w n
    public static byte[] i(int n) {
        return new byte[] {GS, 0x77, (byte) n};
    }

    // Barcode height: GS h n
    public static byte[] h(int n) {
        return new byte[] {GS, 0x68, (byte) n};
    }

    // Print barcode: GS k m n followed by the text's bytes
    public static byte[] d(int m, int n, String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[4 + data.length];
        out[0] = GS;
        out[1] = 0x6B;
        out[2] = (byte) m;
        out[3] = (byte) n;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    // Cut paper: GS V m n
    public static byte[] f(int m, int n) {
        return new byte[] {GS, 0x56, (byte) m, (byte) n};
    }
}
