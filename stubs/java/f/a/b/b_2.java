// Stand-in for the receipt printer SDK's binder: connects, sends to and disconnects a TCP printer.
package f.a.b;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b_2 extends Binder {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;

    // Connects to address:port and keeps the socket open.
    public void c(final String address, final int port, final d_2 callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeQuietly();
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                    socket = s;
                    report(callback, true);
                } catch (IOException | RuntimeException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    report(callback, false);
                }
            }
        });
    }

    // Closes the open socket; fails when none is open.
    public void a(final d_2 callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (socket == null) {
                    report(callback, false);
                    return;
                }
                try {
                    socket.close();
                    socket = null;
                    report(callback, true);
                } catch (IOException e) {
                    socket = null;
                    report(callback, false);
                }
            }
        });
    }

    // Sends every command of source in order over the open socket.
    public void b(final d_2 callback, final c_2 source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (socket == null || socket.isClosed()) {
                    report(callback, false);
                    return;
                }
                try {
                    List<byte[]> commands = source.a();
                    OutputStream out = socket.getOutputStream();
                    if (commands != null) {
                        for (byte[] command : commands) {
                            if (command != null) {
                                out.write(command);
                            }
                        }
                    }
                    out.flush();
                    report(callback, true);
                } catch (IOException e) {
                    report(callback, false);
                }
            }
        });
    }

    private void closeQuietly() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void report(final d_2 callback, final boolean success) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.a();
                } else {
                    callback.b();
                }
            }
        });
    }
}
