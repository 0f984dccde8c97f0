/*
 * Part of the stand-in of the robot controller (behind the host program PolyScope): the robot's
 * actual TCP pose and the controller's real-time interface that sends it.
 */
package polyscope;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One stand-in robot per JVM. Its pose is [x, y, z] in metres and the rotation vector
 * [rx, ry, rz] in radians, in the base frame.
 */
public class RobotController {
    static final int REALTIME_PORT = 30003;
    /** Packet layout: int32 total length, then doubles; the actual TCP pose is at byte 444. */
    static final int PACKET_LENGTH = 1116;
    static final int TCP_POSE_OFFSET = 444;

    private static double[] pose = {0.3, -0.2, 0.4, 0.0, 3.1416, 0.0};
    private static boolean realtimeStarted = false;

    public static synchronized double[] getPose() {
        return pose.clone();
    }

    public static synchronized void setPose(double... newPose) {
        pose = newPose.clone();
    }

    /** Serves 127.0.0.1:30003 once per JVM: a packet about every 8 ms to each client. */
    static synchronized void startRealtimeInterface() {
        if (realtimeStarted) {
            return;
        }
        realtimeStarted = true;
        final ServerSocket server;
        try {
            server = new ServerSocket(REALTIME_PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            System.err.println("Real-time interface not started on 127.0.0.1:" + REALTIME_PORT + ": " + e);
            return;
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread sender = new Thread(() -> send(client), "realtime-client");
                    sender.setDaemon(true);
                    sender.start();
                } catch (IOException e) {
                    System.err.println("Real-time interface: " + e);
                    return;
                }
            }
        }, "realtime-interface");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void send(Socket client) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            while (true) {
                out.write(packet());
                out.flush();
                Thread.sleep(8);
            }
        } catch (IOException | InterruptedException e) {
            // The client has gone.
        }
    }

    static byte[] packet() {
        ByteBuffer buffer = ByteBuffer.allocate(PACKET_LENGTH);
        buffer.putInt(0, PACKET_LENGTH);
        double[] current = getPose();
        for (int i = 0; i < 6; i++) {
            buffer.putDouble(TCP_POSE_OFFSET + 8 * i, current[i]);
        }
        return buffer.array();
    }
}
