// Stand-in for the receipt printer SDK's text encoder: turns text into GBK bytes for the printer.
package f.a.c;

import java.nio.charset.Charset;

public class d_2 {

    public static byte[] a(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }
}
