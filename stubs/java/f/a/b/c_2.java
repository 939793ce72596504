// Stand-in for the receipt printer SDK's command source: supplies the byte commands to send.
package f.a.b;

import java.util.List;

public interface c_2 {

    List<byte[]> a();
}
