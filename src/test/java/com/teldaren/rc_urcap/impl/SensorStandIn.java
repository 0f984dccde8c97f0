package com.teldaren.rc_urcap.impl;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the sensor stand-in (stubs/rc_visard) on a free loopback port for a test, with its
 * scene file, and waits until it answers.
 */
public class SensorStandIn {
	private final Process process;
	public final String ip;

	public SensorStandIn() throws Exception {
		this("stubs/rc_visard/scene.json");
	}

	/** Starts it on the given scene file instead. */
	public SensorStandIn(String scene) throws Exception {
		int port = freePort();
		ip = "127.0.0.1:" + port;
		process = new ProcessBuilder("python3", "stubs/rc_visard/rc_visard_standin.py", "--port", "" + port,
				"--scene", scene).redirectOutput(new File("/dev/null")).redirectErrorStream(true).start();
		long end = System.currentTimeMillis() + 10000;
		while (!answers()) {
			if (System.currentTimeMillis() > end || !process.isAlive()) {
				stop();
				throw new IOException("The sensor stand-in did not start on " + ip);
			}
			Thread.sleep(100);
		}
	}

	/** Starts it on a scene given as JSON text, which goes to a temporary file. */
	public static SensorStandIn onScene(String json) throws Exception {
		File scene = File.createTempFile("scene", ".json");
		scene.deleteOnExit();
		Files.write(scene.toPath(), json.getBytes(StandardCharsets.UTF_8));
		return new SensorStandIn(scene.getPath());
	}

	/** The stand-in's own scene as JSON text. */
	public static String scene() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/rc_visard/scene.json")), StandardCharsets.UTF_8);
	}

	/** A loopback address where nothing listens. */
	public static String deadIp() throws IOException {
		return "127.0.0.1:" + freePort();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private boolean answers() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ip + "/api/v2/system").openConnection();
			connection.setConnectTimeout(200);
			return connection.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	public void stop() {
		process.destroy();
	}
}
