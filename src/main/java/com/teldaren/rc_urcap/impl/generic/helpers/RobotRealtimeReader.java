package com.teldaren.rc_urcap.impl.generic.helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Reads one packet from the robot controller's real-time interface and keeps the actual TCP pose
 * from it.
 */
public class RobotRealtimeReader {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 30003;
    private static final int TIMEOUT_MS = 1000;
    /**
     * Byte offset of the actual TCP pose (6 big-endian doubles) in a packet, counted from the
     * start of its int32 length field.
     */
    private static final int TCP_POSE_OFFSET = 444;

    private final double[] actualTcpPose = new double[6];

    /**
     * Reads one packet. On an I/O failure the pose stays at zeros and the error is printed.
     */
    public void readNow() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            // The rest of the packet after the 4-byte length field.
            byte[] packet = new byte[length - 4];
            in.readFully(packet);
            ByteBuffer buffer = ByteBuffer.wrap(packet);
            for (int i = 0; i < 6; i++) {
                actualTcpPose[i] = buffer.getDouble(TCP_POSE_OFFSET - 4 + 8 * i);
            }
        } catch (IOException e) {
            System.err.println("Could not read the robot pose from " + HOST + ":" + PORT + ": " + e);
        }
    }

    /**
     * @return [x, y, z] in metres and the rotation vector [rx, ry, rz] in radians, base frame
     */
    public double[] getActualTcpPose() {
        return actualTcpPose;
    }
}
