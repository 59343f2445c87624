// Stand-in for the PC server that the app remote-controls. It is not that server and commands no PC:
// it listens on loopback only, prints every command it receives, and answers for real just the
// commands whose replies the app reads:
//   connected                      -> 1
//   fm_*                           -> the file manager, on the folder given on the command line, as drive C:\
//   getScreen                      -> a small image it draws, then it closes the connection
//   tm_apps, tm_new, tm_kill_app   -> the programs it started itself
//   tm_processes, tm_kill_process  -> this machine's processes
// Run: java stubs/PcServer.java [port, default 17683] [folder, default .]

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class PcServer {

	static Path root;
	static final Map<String, Process> apps = new LinkedHashMap<>();
	static int screens = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 17683;
		root = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Listening on 127.0.0.1:" + port + ", drive C:\\ is " + root);
			while (true) {
				try (Socket s = server.accept()) {
					handle(s);
				} catch (IOException e) {
					System.out.println("error: " + e);
				}
			}
		}
	}

	static void handle(Socket s) throws IOException {
		String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		if (line == null) return;
		String cmd = line.substring(line.indexOf('~') + 1);
		System.out.println(cmd);
		String[] a = cmd.split("`", -1);
		OutputStream out = s.getOutputStream();
		if (a[0].equals("getScreen")) {
			out.write(screen());
			return;
		}
		String reply = reply(a);
		if (reply != null) out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static String reply(String[] a) {
		switch (a[0]) {
		case "connected": return "1";
		case "fm_home": return "0C:\\";
		case "fm_view": return view(file(a[1]));
		case "fm_info": return info(file(a[1]));
		case "fm_move": return fileOp("Moved", a);
		case "fm_rename": return fileOp("Renamed", a);
		case "fm_copy": return fileOp("Copied", a);
		case "fm_newfolder": return fileOp("Created", a);
		case "fm_delete": return fileOp("Deleted", a);
		case "tm_apps": return tmApps();
		case "tm_new": return tmNew(a[1]);
		case "tm_kill_app": return tmKillApp(a[1]);
		case "tm_processes": return tmProcesses();
		case "tm_kill_process": return tmKillProcess(a[1]);
		default: return null;
		}
	}

	// C:\dir\name -> <folder>/dir/name
	static Path file(String path) {
		return root.resolve(path.substring(Math.min(3, path.length())).replace('\\', '/'));
	}

	static String view(Path f) {
		if (Files.isRegularFile(f)) return "FileView:Opened " + f.getFileName();
		try (Stream<Path> list = Files.list(f)) {
			String items = list.sorted().map(p -> (Files.isDirectory(p) ? "0" : "1") + p.getFileName())
					.collect(Collectors.joining("`"));
			return items.isEmpty() ? "Empty Folder" : items;
		} catch (IOException e) {
			return "Unable to access this folder";
		}
	}

	static String info(Path f) {
		try {
			String size = Files.isDirectory(f) ? "Folder" : Files.size(f) + " bytes";
			return "Name: " + f.getFileName() + "`Size: " + size + "`Modified: " + Files.getLastModifiedTime(f);
		} catch (IOException e) {
			return "Name: " + f.getFileName() + "`Unable to read details`";
		}
	}

	static String fileOp(String done, String[] a) {
		Path from = file(a[1]);
		try {
			if (done.equals("Moved") || done.equals("Renamed")) Files.move(from, file(a[2]));
			if (done.equals("Copied")) copy(from, file(a[2]));
			if (done.equals("Created")) Files.createDirectory(from);
			if (done.equals("Deleted")) delete(from);
			return done + " " + a[a.length - 1];
		} catch (IOException e) {
			return "Unable to do that: " + e.getMessage();
		}
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : all.collect(Collectors.toList())) Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	static void delete(Path f) throws IOException {
		try (Stream<Path> all = Files.walk(f)) {
			for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
		}
	}

	static byte[] screen() throws IOException {
		BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x1e4a7a));
		g.fillRect(0, 0, 320, 200);
		g.setColor(Color.WHITE);
		g.fillRect(20 + (screens++ % 10) * 25, 80, 40, 40);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String tmApps() {
		apps.values().removeIf(p -> !p.isAlive());
		return String.join("`", apps.keySet());
	}

	static String tmNew(String text) {
		try {
			Process p = new ProcessBuilder(text.trim().split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			String name = text.trim() + " (" + p.pid() + ")";
			apps.put(name, p);
			return "Started " + name;
		} catch (IOException e) {
			return "Unable to start " + text;
		}
	}

	static String tmKillApp(String name) {
		Process p = apps.remove(name);
		if (p == null) return "No app " + name;
		return end(p.toHandle(), name);
	}

	static String tmProcesses() {
		try (Stream<ProcessHandle> all = ProcessHandle.allProcesses()) {
			return all.filter(h -> h.info().command().isPresent())
					.map(h -> Paths.get(h.info().command().get()).getFileName() + " (" + h.pid() + ")")
					.collect(Collectors.joining("`"));
		}
	}

	// "name (pid)" -> ends that pid
	static String tmKillProcess(String name) {
		try {
			long pid = Long.parseLong(name.substring(name.lastIndexOf('(') + 1, name.lastIndexOf(')')));
			Optional<ProcessHandle> h = ProcessHandle.of(pid);
			if (h.isPresent()) return end(h.get(), name);
		} catch (RuntimeException e) {
		}
		return "No process " + name;
	}

	static String end(ProcessHandle h, String name) {
		h.destroy();
		try {
			h.onExit().get(5, TimeUnit.SECONDS);
			return "Ended " + name;
		} catch (Exception e) {
			return "Unable to end " + name;
		}
	}
}
