/*
 * The constructor blocks until the child process prints its first line, so a test never sends
 * commands before the server is listening; a daemon thread then drains every further line into
 * `received`. `next` takes from that queue, waiting at most ten seconds. The two static helpers
 * give ports for failure cases: one that refuses connections and one that accepts but never
 * answers.
 */
package com.dorbevik.extendedpc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in PC server (stubs/PcServer.java) as its own process on a temporary folder, and echoes and hands on each command it prints. */
class StandInServer {

	final int port;
	final Path drive;
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	StandInServer() throws Exception {
		drive = Files.createTempDirectory("drive");
		port = freePort();
		// The child runs on the same JDK as the tests and launches the .java source file directly,
		// which needs Java 11 or later.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process process = new ProcessBuilder(java, "stubs/PcServer.java", "" + port, drive.toString())
				.redirectErrorStream(true).start();
		// Without the hook the server process would outlive the test JVM.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String first = out.readLine();
		// With errors merged into output, a server that fails to start puts its error text in this
		// exception message; null means it exited without printing.
		if (first == null || !first.startsWith("Listening")) throw new IllegalStateException("stand-in server: " + first);
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					System.out.println("[PC] " + line);
					received.add(line);
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so the reading thread never keeps the test JVM from exiting.
		reader.setDaemon(true);
		reader.start();
	}

	/** The next command that the server received. */
	String next() throws InterruptedException {
		String command = received.poll(10, TimeUnit.SECONDS);
		if (command == null) throw new AssertionError("the server received nothing");
		return command;
	}

	/** A loopback port where a server takes one connection, reads the command and closes it without a reply. */
	static int silentPort() throws Exception {
		// Backlog 1 on loopback; only one connection is ever accepted, since the thread closes the
		// socket after it.
		final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket server = silent; Socket s = server.accept()) {
				// Blocks until the client sends at least one byte or closes, then both sockets
				// close without a reply.
				s.getInputStream().read();
			} catch (Exception e) {
			}
		}).start();
		return silent.getLocalPort();
	}

	/** A loopback port where nothing listens. */
	static int freePort() throws Exception {
		// The port is free only when probed: the socket is closed on return, so another program
		// could take it before the test connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
