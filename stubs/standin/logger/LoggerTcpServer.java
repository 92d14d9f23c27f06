/*
 * Stand-in for the data logger device: its Wi-Fi link, the TCP port a logger serves on its own access
 * point (com_wifi/LanDevice7 / ComTcpCommon connect to it), here on 127.0.0.1. It keeps the loggers in
 * range, the one whose access point the phone has joined (a new connection talks to that one, through
 * its own FrameHandler), the open connections, and a test's one-time change to the next reply.
 */
package standin.logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

public class LoggerTcpServer {

    public static final int DEFAULT_PORT = 57172;      // the logger's port (Define.DC_PORT)

    private final int port;
    private final List<Logger> loggers = new CopyOnWriteArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile Logger joined;
    private volatile UnaryOperator<byte[]> nextReply;
    private ServerSocket server;

    /** port 0: an ephemeral port (see getPort). The first logger is the one joined. */
    public LoggerTcpServer(int port, Logger... loggers) {
        this.port = port;
        this.loggers.addAll(Arrays.asList(loggers));
        joined = loggers.length > 0 ? loggers[0] : null;
    }

    public synchronized LoggerTcpServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "logger-tcp-" + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public synchronized int getPort() { return server != null ? server.getLocalPort() : port; }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) close(s);
        clients.clear();
    }

    public List<Logger> getLoggers() { return loggers; }

    public Logger find(long serial) {
        for (Logger l : loggers) if (l.getSerial() == serial) return l;
        return null;
    }

    /** The phone joined this logger's access point: connections from now on talk to it. */
    public void join(Logger logger) {
        if (!loggers.contains(logger)) loggers.add(logger);
        joined = logger;
    }


    /** Changes the next reply sent (for tests of the app's frame checks); null from f: no reply. */
    public void changeNextReply(UnaryOperator<byte[]> f) { nextReply = f; }

    private void acceptLoop() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;                                 // stopped
            }
            Logger l = joined;
            if (l == null) {
                close(s);
                continue;
            }
            clients.add(s);
            Thread t = new Thread(() -> serve(s, new FrameHandler(l)), "logger-link-" + Long.toHexString(l.getSerial()));
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s, FrameHandler h) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[2048];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (byte[] reply : h.feed(buf, 0, n)) {
                    UnaryOperator<byte[]> f = nextReply;
                    nextReply = null;
                    if (f != null) reply = f.apply(reply);
                    if (reply == null) continue;
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            clients.remove(s);
            close(s);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
