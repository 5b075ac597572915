// Stand-in for the monitoring server of the generator stations (the real one commands generator sets):
// serves the app's TCP frames from the sample stations in a data file. Started by hand:
//   java stubs/server/MonitorServer.java [port] [datafile]     (port 9059, data stubs/server/stations.txt)
// then type "upload {json}" or "delete id,id" on standard input to push a station change to the app.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A frame, both ways: header 5a 5f 5d 5c, 4-byte little-endian length L (= 5 + content bytes), 4-byte
 * sync id (zeros), 1 type byte (type "51" is byte 0x51), then L-5 bytes of UTF-8 JSON whose values are
 * all strings.
 */
public class MonitorServer {

	private static final byte[] HEADER = { 0x5a, 0x5f, 0x5d, 0x5c };
	/** Station fields the server keeps to itself: the panel password and the GPS track. */
	private static final Set<String> SERVER_FIELDS = Set.of("PanelPwd", "Track");
	/** Fields whose values the log hides. */
	private static final Set<String> SECRET_FIELDS = Set.of("userPwd", "PanelUnlockPwd");
	/** One "key":"value" pair of a flat JSON object; a value may hold escapes such as \" and \\. */
	private static final Pattern PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final int mPort;
	/** The stations in file order; every use holds its lock. */
	private final List<Map<String, String>> mStations = new ArrayList<Map<String, String>>();
	private final List<Connection> mConnections = new CopyOnWriteArrayList<Connection>();
	private String mUserName = "";
	private String mUserPwd = "";
	private ServerSocket mServerSocket = null;
	private Thread mAcceptThread = null;
	private int mConnectionCount = 0;

	/** Reads the data file at once; port 0 picks a free port when started. */
	public MonitorServer(int port, String dataFile) {
		mPort = port;
		try {
			for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("account ")) {
					String[] parts = line.split("\\s+");
					mUserName = parts[1];
					mUserPwd = parts.length > 2 ? parts[2] : "";
				} else if (line.startsWith("{")) {
					mStations.add(parse(line));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The port listened on once started, else the one asked for. */
	public int getPort() {
		return mServerSocket != null ? mServerSocket.getLocalPort() : mPort;
	}

	/** Listens on 127.0.0.1 and accepts connections in a background daemon thread. */
	public void start() throws IOException {
		mServerSocket = new ServerSocket();
		mServerSocket.setReuseAddress(true);
		mServerSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
		mAcceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptConnections();
			}
		}, "monitor-accept");
		mAcceptThread.setDaemon(true);
		mAcceptThread.start();
		log("listening on 127.0.0.1:" + getPort() + ", " + mStations.size() + " stations");
	}

	/** Closes the listening socket and every connection. */
	public void stop() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
				mAcceptThread.join(2000);
			}
		} catch (IOException | InterruptedException e) {
			log("stop: " + e.getMessage());
		}
		for (Connection connection : mConnections) {
			connection.close();
		}
	}

	/**
	 * A line as typed on standard input: "upload {json}" sends the station to every logged-in
	 * connection (frame 56) and adds it, or replaces the one with its Id; "delete id,id" sends
	 * frame 57 and removes them.
	 */
	public void command(String line) {
		line = line.trim();
		if (line.startsWith("upload ")) {
			Map<String, String> station = parse(line.substring(7));
			String id = station.get("Id");
			if (id == null) {
				log("upload: the station needs an Id");
				return;
			}
			synchronized (mStations) {
				Map<String, String> old = findStation(id);
				if (old != null) {
					for (String field : SERVER_FIELDS) {
						if (!station.containsKey(field) && old.containsKey(field)) {
							station.put(field, old.get(field));
						}
					}
					mStations.set(mStations.indexOf(old), station);
				} else {
					mStations.add(station);
				}
				sendToLoggedIn(frame("56", toJson(publicFields(station))));
			}
		} else if (line.startsWith("delete ")) {
			String ids = line.substring(7).replaceAll("\\s", "");
			synchronized (mStations) {
				for (String id : ids.split(",")) {
					mStations.remove(findStation(id));
				}
				Map<String, String> content = new LinkedHashMap<String, String>();
				content.put("Ids", ids);
				sendToLoggedIn(frame("57", toJson(content)));
			}
		} else if (line.length() > 0) {
			log("commands: upload {json} | delete id,id");
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9059;
		String dataFile = args.length > 1 ? args[1] : "stubs/server/stations.txt";
		MonitorServer server = new MonitorServer(port, dataFile);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			server.command(line);
		}
		// standard input is closed (started in the background, say): serve on until killed
		Thread.currentThread().join();
	}

	private void acceptConnections() {
		while (!mServerSocket.isClosed()) {
			try {
				Socket socket = mServerSocket.accept();
				if (mServerSocket.isClosed()) {
					socket.close();
					break;
				}
				Connection connection = new Connection(socket, "conn" + (++mConnectionCount));
				mConnections.add(connection);
				Thread thread = new Thread(connection, connection.mName);
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!mServerSocket.isClosed()) {
					log("accept: " + e.getMessage());
				}
			}
		}
	}

	private void sendToLoggedIn(Frame frame) {
		for (Connection connection : mConnections) {
			if (connection.mLoggedIn) {
				List<Frame> burst = new ArrayList<Frame>();
				burst.add(frame);
				connection.send(burst);
			}
		}
	}

	/** One client; the app opens a new one after losing a socket. */
	private class Connection implements Runnable {

		private final Socket mSocket;
		private final String mName;
		private volatile boolean mLoggedIn = false;

		Connection(Socket socket, String name) {
			mSocket = socket;
			mName = name;
		}

		@Override
		public void run() {
			log(mName + " connected from " + mSocket.getRemoteSocketAddress());
			try {
				// TCP urgent data (the app's connection test) is dropped: OOBInline stays off
				DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
				Frame request;
				while ((request = readFrame(in)) != null) {
					log(mName + " <- " + request.describe());
					List<Frame> reply = answer(this, request);
					if (!reply.isEmpty()) {
						send(reply);
					}
				}
			} catch (IOException e) {
				log(mName + " " + e.getMessage());
			} finally {
				close();
				log(mName + " closed");
			}
		}

		/** Writes every frame of a burst in one write, since the app parses whole reads only. */
		synchronized void send(List<Frame> burst) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (Frame frame : burst) {
				byte[] frameBytes = frame.toBytes();
				bytes.write(frameBytes, 0, frameBytes.length);
			}
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(bytes.toByteArray());
				out.flush();
				for (Frame frame : burst) {
					log(mName + " -> " + frame.describe());
				}
			} catch (IOException e) {
				log(mName + " send: " + e.getMessage());
			}
		}

		void close() {
			mConnections.remove(this);
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** The reply frames to one request; none for a type the server does not know. */
	private List<Frame> answer(Connection connection, Frame request) {
		Map<String, String> in = parse(request.mContent);
		List<Frame> reply = new ArrayList<Frame>();
		synchronized (mStations) {
			Map<String, String> station = findStation(in.get("Id"));
			if (request.mType.equals("50")) {
				boolean ok = mUserName.equals(in.get("userName")) && mUserPwd.equals(in.get("userPwd"));
				connection.mLoggedIn = ok;
				reply.add(frame("51", result(ok)));
				if (ok) {
					for (Map<String, String> each : mStations) {
						reply.add(frame("56", toJson(publicFields(each))));
					}
				}
			} else if (request.mType.equals("52")) {
				reply.add(frame("53", station != null ? toJson(publicFields(station)) : "{}"));
			} else if (request.mType.equals("54")) {
				reply.add(frame("55", result(station != null && writeDevice(station, in))));
			} else if (request.mType.equals("58")) {
				reply.add(frame("59", station != null ? location(station, in) : result(false)));
			}
		}
		return reply;
	}

	/** Unlocks the panel, or presses a panel button; false for a wrong panel password. */
	private boolean writeDevice(Map<String, String> station, Map<String, String> in) {
		if (in.containsKey("PanelUnlockPwd")) {
			if (!in.get("PanelUnlockPwd").equals(station.get("PanelPwd"))) {
				return false;
			}
			station.put("PanelLock", "1");
			return true;
		}
		String code = String.valueOf(in.get("PanelButtonCode"));
		if (code.equals("35700")) {
			setMode(station, "0", "1", "0", "0");
		} else if (code.equals("35701")) {
			setMode(station, "1", "0", "0", "1");
		} else if (code.equals("35702")) {
			setMode(station, "2", "0", "1", "0");
		}
		// 35705 start, 35706 mute, 35708 generator load, 35709 mains load: accepted, nothing changes
		return true;
	}

	private void setMode(Map<String, String> station, String workMode, String stopLed, String manualLed,
			String autoLed) {
		station.put("WorkMode", workMode);
		station.put("StopButtonLED", stopLed);
		station.put("ManualButtonLED", manualLed);
		station.put("AutoButtonLED", autoLed);
	}

	/**
	 * Type "Current": Value "date,lat,lng"; otherwise the track points dated from Start to End,
	 * each "date,lat,lng", joined by ';'.
	 */
	private String location(Map<String, String> station, Map<String, String> in) {
		String type = String.valueOf(in.get("Type"));
		String value;
		if (type.equals("Current")) {
			value = station.get("CurGPSDateTime") + "," + station.get("CurGPSLoc");
		} else {
			String start = String.valueOf(in.get("Start"));
			String end = String.valueOf(in.get("End"));
			List<String> points = new ArrayList<String>();
			for (String point : String.valueOf(station.getOrDefault("Track", "")).split(";")) {
				String date = point.split(",")[0].trim();
				if (point.length() > 0 && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
					points.add(point.trim());
				}
			}
			value = String.join(";", points);
		}
		Map<String, String> content = new LinkedHashMap<String, String>();
		content.put("result", "0");
		content.put("Id", station.get("Id"));
		content.put("Type", type);
		content.put("Value", value);
		return toJson(content);
	}

	private Map<String, String> findStation(String id) {
		for (Map<String, String> station : mStations) {
			if (station.get("Id").equals(id)) {
				return station;
			}
		}
		return null;
	}

	private static Map<String, String> publicFields(Map<String, String> station) {
		Map<String, String> fields = new LinkedHashMap<String, String>(station);
		fields.keySet().removeAll(SERVER_FIELDS);
		return fields;
	}

	private static String result(boolean ok) {
		return "{\"result\":\"" + (ok ? "0" : "1") + "\"}";
	}

	/** A flat {"key":"value",...} object; anything else in the text is skipped. */
	static Map<String, String> parse(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher matcher = PAIR.matcher(json);
		while (matcher.find()) {
			map.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
		}
		return map;
	}

	static String toJson(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
		}
		return sb.append('}').toString();
	}

	private static Frame frame(String type, String content) {
		return new Frame(type, content);
	}

	/** The next frame, skipping bytes up to a header; null at the end of the stream. */
	private static Frame readFrame(DataInputStream in) throws IOException {
		int matched = 0;
		while (matched < HEADER.length) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			matched = b == HEADER[matched] ? matched + 1 : (b == HEADER[0] ? 1 : 0);
		}
		byte[] lengthBytes = new byte[4];
		in.readFully(lengthBytes);
		int length = (lengthBytes[0] & 0xff) | (lengthBytes[1] & 0xff) << 8
				| (lengthBytes[2] & 0xff) << 16 | (lengthBytes[3] & 0xff) << 24;
		if (length < 5 || length > (1 << 20)) {
			throw new IOException("bad frame length " + length);
		}
		in.readFully(new byte[4]);
		String type = String.format("%02x", in.readUnsignedByte());
		byte[] content = new byte[length - 5];
		in.readFully(content);
		return new Frame(type, new String(content, StandardCharsets.UTF_8));
	}

	private static class Frame {

		final String mType;
		final String mContent;

		Frame(String type, String content) {
			mType = type;
			mContent = content;
		}

		byte[] toBytes() {
			byte[] content = mContent.getBytes(StandardCharsets.UTF_8);
			int length = 5 + content.length;
			byte[] bytes = new byte[13 + content.length];
			System.arraycopy(HEADER, 0, bytes, 0, 4);
			for (int i = 0; i < 4; i++) {
				bytes[4 + i] = (byte) (length >> (8 * i));
			}
			// bytes 8..11: the sync id, zeros
			bytes[12] = (byte) Integer.parseInt(mType, 16);
			System.arraycopy(content, 0, bytes, 13, content.length);
			return bytes;
		}

		/** "type content" for the log, passwords hidden, cut at 120 characters. */
		String describe() {
			String text = mContent;
			for (String field : SECRET_FIELDS) {
				text = text.replaceAll("(\"" + field + "\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\"", "$1***\"");
			}
			if (text.length() > 120) {
				text = text.substring(0, 117) + "...";
			}
			return mType + " " + text;
		}
	}

	private static void log(String line) {
		System.out.println(line);
	}
}
