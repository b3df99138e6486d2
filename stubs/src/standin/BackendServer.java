// Stand-in for the app's backend (api.example, crowdfunding.example, crowdfunding.app.example),
// which does not exist: a small server on this machine, HTTP on 127.0.0.1:80 and HTTPS on :443,
// that keeps users, SMS codes, sessions, projects, forecasts, votes and investments in memory,
// seeded from stubs/projects.json. No SMS is sent: a code is logged and kept for smsCode(phone).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

public class BackendServer {

	private static final String[] LEVELS = {"gold", "silver", "bronze"};
	private static final String[] MEDALS = {"金牌投资人", "银牌投资人", "铜牌投资人"};
	private static BackendServer instance;

	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, JsonObject> projects = new LinkedHashMap<>();
	private final List<JsonObject> investments = new ArrayList<>();
	/** project id -> phone -> guess */
	private final Map<String, Map<String, String>> guesses = new HashMap<>();
	/** "project/phone" -> character id -> tickets */
	private final Map<String, Map<String, Integer>> tickets = new HashMap<>();
	private final Map<String, Integer> storyVotes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Starts the server once per JVM. A port already bound means a copy of this class in another
	 * class loader started it.
	 */
	public static synchronized BackendServer start() throws Exception {
		if (instance != null) {
			return instance;
		}
		BackendServer server = new BackendServer(System.getProperty("standin.data", "stubs/projects.json"));
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newFixedThreadPool(4));
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			SSLContext tls = sslContext();
			https.setHttpsConfigurator(new HttpsConfigurator(tls) {
				// A resumed TLS session never finishes its handshake between the JDK's TLS and the
				// app's HTTP client, so each connection gets a new one (tickets are off in the pom).
				@Override
				public void configure(HttpsParameters params) {
					SSLSessionContext sessions = tls.getServerSessionContext();
					for (byte[] id : Collections.list(sessions.getIds())) {
						SSLSession session = sessions.getSession(id);
						if (session != null) {
							session.invalidate();
						}
					}
					super.configure(params);
				}
			});
			https.createContext("/", server::handle);
			https.setExecutor(Executors.newFixedThreadPool(4));
			http.start();
			https.start();
		} catch (BindException e) {
			System.out.println("[stand-in backend] ports in use, taken as already running");
		}
		instance = server;
		return server;
	}

	/** The last SMS code sent to a phone, or null. */
	public static synchronized String smsCode(String phone) {
		return instance == null ? null : instance.smsCodes.get(phone);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/backend.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	BackendServer(String dataFile) throws IOException {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement user : data.getAsJsonArray("users")) {
			users.put(str(user.getAsJsonObject(), "phone"), user.getAsJsonObject());
		}
		for (JsonElement project : data.getAsJsonArray("projects")) {
			projects.put(str(project.getAsJsonObject(), "id"), project.getAsJsonObject());
		}
		for (JsonElement investment : data.getAsJsonArray("investments")) {
			investments.add(investment.getAsJsonObject());
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file;
				synchronized (this) {
					file = files.get(path.substring(1));
				}
				reply = file != null ? file : placeholderPng();
				type = "image/png";
			} else {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				JsonObject request = body.trim().isEmpty() ? new JsonObject()
						: JsonParser.parseString(body).getAsJsonObject();
				JsonObject answer;
				synchronized (this) {
					answer = answer(path, request);
				}
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			reply = fail("请求无效").toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	JsonObject answer(String path, JsonObject request) {
		switch (path) {
			case "/user/sms":
				return sms(request);
			case "/user/login":
				return login(request);
			case "/user/register":
				return register(request);
			case "/user/update":
				return update(request);
			case "/user/upload":
				return upload(request);
			case "/user/my":
				return my(request);
			case "/project/list":
				return list(request, "");
			case "/project/search":
				return list(request, str(request, "name"));
			case "/project/show":
			case "/activity/forcast":
			case "/activity/charactor":
			case "/activity/story":
			case "/activity/invest":
				return projectCall(path, request);
			default:
				return fail("未知接口");
		}
	}

	private JsonObject sms(JsonObject request) {
		String phone = str(request, "phone");
		if (!phone.matches("\\d{11}")) {
			JsonObject reply = code(1);
			reply.addProperty("errmsg", "手机号无效");
			return reply;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stand-in backend] SMS code for " + phone + ": " + code);
		return code(0);
	}

	/** Checks and uses up the phone's SMS code. */
	private boolean takeSmsCode(JsonObject request) {
		String code = smsCodes.get(str(request, "phone"));
		if (code == null || !code.equals(str(request, "smscode"))) {
			return false;
		}
		smsCodes.remove(str(request, "phone"));
		return true;
	}

	private JsonObject login(JsonObject request) {
		String phone;
		if (request.has("loginname")) {
			phone = str(request, "loginname");
			JsonObject user = users.get(phone);
			if (user == null) {
				return loginFail("用户不存在");
			}
			if (!str(user, "password").equals(str(request, "password"))) {
				return loginFail("密码错误");
			}
		} else {
			phone = str(request, "phone");
			if (!users.containsKey(phone)) {
				return loginFail("用户不存在");
			}
			if (!takeSmsCode(request)) {
				return loginFail("验证码错误");
			}
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, phone);
		JsonObject user = users.get(phone);
		JsonObject result = new JsonObject();
		result.addProperty("session", session);
		result.addProperty("phone", phone);
		result.addProperty("username", str(user, "username"));
		result.addProperty("photo", str(user, "photo"));
		JsonObject reply = ok("登录成功");
		reply.add("result", result);
		return reply;
	}

	private JsonObject loginFail(String message) {
		JsonObject reply = fail(message);
		reply.addProperty("errMsg", message);
		return reply;
	}

	private JsonObject register(JsonObject request) {
		String phone = str(request, "phone");
		if (users.containsKey(phone)) {
			return fail("手机号已注册");
		}
		if (str(request, "password").length() < 6 || str(request, "username").isEmpty()) {
			return fail("密码或昵称无效");
		}
		if (!takeSmsCode(request)) {
			return fail("验证码错误");
		}
		JsonObject user = new JsonObject();
		user.addProperty("phone", phone);
		user.addProperty("password", str(request, "password"));
		user.addProperty("username", str(request, "username"));
		user.addProperty("photo", str(request, "photo"));
		users.put(phone, user);
		return ok("注册成功");
	}

	private JsonObject update(JsonObject request) {
		JsonObject user = users.get(str(request, "phone"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (str(request, "password").length() < 6) {
			return fail("密码无效");
		}
		if (!takeSmsCode(request)) {
			return fail("验证码错误");
		}
		user.addProperty("password", str(request, "password"));
		return ok("密码修改成功");
	}

	private JsonObject upload(JsonObject request) {
		String name = str(request, "pic_name");
		if (name.isEmpty() || name.contains("/") || !"upload".equals(str(request, "action"))) {
			return fail("上传失败");
		}
		files.put("upload/" + name, Base64.getMimeDecoder().decode(str(request, "pic_data")));
		JsonObject reply = code(0);
		reply.addProperty("filepath", "upload/");
		reply.addProperty("filename", name);
		return reply;
	}

	private JsonObject my(JsonObject request) {
		String phone = sessions.get(str(request, "session"));
		if (phone == null) {
			return fail("请登录");
		}
		Map<String, float[]> cashes = new LinkedHashMap<>();
		float[] sum = new float[12];
		boolean[] tiers = new boolean[3];
		for (JsonObject investment : investments) {
			if (!phone.equals(str(investment, "phone"))) {
				continue;
			}
			String id = str(investment, "project");
			int level = levelIndex(str(investment, "level"));
			tiers[level] = true;
			float amount = projects.get(id).get(LEVELS[level] + "_cash").getAsFloat();
			float[] series = cashes.computeIfAbsent(id, k -> new float[12]);
			// Cumulative by month: month 11 is this month.
			for (int m = 11 - investment.get("monthsAgo").getAsInt(); m < 12; m++) {
				series[m] += amount;
				sum[m] += amount;
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, float[]> entry : cashes.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("id", Long.parseLong(entry.getKey()));
			item.add("cashes", floats(entry.getValue()));
			list.add(item);
		}
		JsonArray medals = new JsonArray();
		for (int i = 0; i < 3; i++) {
			if (tiers[i]) {
				medals.add(medal(MEDALS[i]));
			}
		}
		for (String id : projects.keySet()) {
			if (tickets.containsKey(id + "/" + phone)) {
				medals.add(medal("一掌乾坤"));
				break;
			}
		}
		JsonObject reply = code(0);
		reply.add("projects", list);
		reply.add("sumcashes", floats(sum));
		reply.add("medals", medals);
		return reply;
	}

	private JsonObject list(JsonObject request, String name) {
		String phone = sessions.get(str(request, "session"));
		JsonArray result = new JsonArray();
		for (String id : projects.keySet()) {
			if (str(projects.get(id), "name").contains(name)) {
				result.add(view(id, phone));
			}
		}
		JsonObject reply = code(0);
		reply.add("result", result);
		return reply;
	}

	private JsonObject projectCall(String path, JsonObject request) {
		String id = str(request, "project");
		if (!projects.containsKey(id)) {
			return fail("项目不存在");
		}
		String phone = sessions.get(str(request, "session"));
		if (path.equals("/project/show")) {
			JsonObject reply = code(0);
			reply.add("result", view(id, phone));
			return reply;
		}
		if (phone == null) {
			return fail("请登录");
		}
		JsonObject project = projects.get(id);
		String message;
		switch (path) {
			case "/activity/forcast":
				if (!section(project, "forcast") || !str(request, "guess").matches("\\d+(\\.\\d+)?")) {
					return fail("预测无效");
				}
				guesses.computeIfAbsent(id, k -> new HashMap<>()).put(phone, str(request, "guess"));
				message = "预测成功";
				break;
			case "/activity/charactor":
				String character = str(request, "charactor");
				if (!section(project, "character") || find(project, "character", "characters", character) == null) {
					return fail("角色不存在");
				}
				if (leftTickets(project, tickets.getOrDefault(id + "/" + phone, new HashMap<>())) <= 0) {
					return fail("票数已用完");
				}
				tickets.computeIfAbsent(id + "/" + phone, k -> new HashMap<>()).merge(character, 1, Integer::sum);
				message = "投票成功";
				break;
			case "/activity/story":
				if (!section(project, "story")) {
					return fail("投票未开放");
				}
				storyVotes.merge(id + "/" + phone, 1, Integer::sum);
				return ok("投票成功");
			default:
				int level = levelIndex(str(request, "level"));
				if (level < 0 || !project.get(LEVELS[level] + "click").getAsBoolean()) {
					return fail("该档位不可投资");
				}
				JsonObject investment = new JsonObject();
				investment.addProperty("phone", phone);
				investment.addProperty("project", Long.parseLong(id));
				investment.addProperty("level", LEVELS[level]);
				investment.addProperty("monthsAgo", 0);
				investments.add(investment);
				return ok("投资成功");
		}
		JsonObject reply = ok(message);
		reply.add("project", view(id, phone));
		return reply;
	}

	/** The project as the given user (null for a visitor) sees it now. */
	private JsonObject view(String id, String phone) {
		JsonObject view = projects.get(id).deepCopy();
		int cash = 0;
		int count = 0;
		int[] tierCounts = new int[3];
		for (JsonObject investment : investments) {
			if (id.equals(str(investment, "project"))) {
				int level = levelIndex(str(investment, "level"));
				cash += view.get(LEVELS[level] + "_cash").getAsInt();
				count++;
				tierCounts[level]++;
			}
		}
		view.addProperty("investment_cash", cash);
		view.addProperty("investment_count", count);
		view.addProperty("goldcash_count", tierCounts[0]);
		view.addProperty("silvercash_count", tierCounts[1]);
		view.addProperty("bronzecash_count", tierCounts[2]);
		for (String section : new String[] {"forcast", "product", "star", "story", "character"}) {
			if (!view.has(section)) {
				JsonObject disabled = new JsonObject();
				disabled.addProperty("disable", 1);
				view.add(section, disabled);
			}
		}
		if (section(view, "forcast")) {
			JsonObject forcast = view.getAsJsonObject("forcast");
			Map<String, String> all = guesses.getOrDefault(id, new HashMap<>());
			double total = 0;
			for (String guess : all.values()) {
				total += Double.parseDouble(guess);
			}
			forcast.addProperty("average", all.isEmpty() ? "0" : String.valueOf(Math.round(total / all.size())));
			forcast.addProperty("guess", phone == null ? "" : all.getOrDefault(phone, ""));
		}
		if (section(view, "character")) {
			JsonObject character = view.getAsJsonObject("character");
			Map<String, Integer> mine = tickets.getOrDefault(id + "/" + phone, new HashMap<>());
			for (JsonElement element : character.getAsJsonArray("characters")) {
				JsonObject item = element.getAsJsonObject();
				String cid = str(item, "id");
				int votes = 0;
				for (Map.Entry<String, Map<String, Integer>> entry : tickets.entrySet()) {
					if (entry.getKey().startsWith(id + "/")) {
						votes += entry.getValue().getOrDefault(cid, 0);
					}
				}
				item.addProperty("count", String.valueOf(votes));
				item.addProperty("myticket", String.valueOf(mine.getOrDefault(cid, 0)));
			}
			character.addProperty("mylefttickets", String.valueOf(leftTickets(view, mine)));
			character.remove("tickets");
		}
		return view;
	}

	private int leftTickets(JsonObject project, Map<String, Integer> mine) {
		int used = 0;
		for (int n : mine.values()) {
			used += n;
		}
		return project.getAsJsonObject("character").get("tickets").getAsInt() - used;
	}

	private static boolean section(JsonObject project, String name) {
		return project.has(name) && project.getAsJsonObject(name).get("disable").getAsInt() == 0;
	}

	private static JsonObject find(JsonObject project, String section, String list, String id) {
		for (JsonElement element : project.getAsJsonObject(section).getAsJsonArray(list)) {
			if (id.equals(str(element.getAsJsonObject(), "id"))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static int levelIndex(String level) {
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].equals(level)) {
				return i;
			}
		}
		return -1;
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject medal(String name) {
		JsonObject medal = new JsonObject();
		medal.addProperty("name", name);
		return medal;
	}

	private static JsonArray floats(float[] values) {
		JsonArray array = new JsonArray();
		for (float value : values) {
			array.add(value);
		}
		return array;
	}

	private static JsonObject code(int code) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		return reply;
	}

	private static JsonObject ok(String message) {
		JsonObject reply = code(0);
		reply.addProperty("message", message);
		return reply;
	}

	private static JsonObject fail(String message) {
		JsonObject reply = code(1);
		reply.addProperty("message", message);
		return reply;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A 32x32 solid grey-blue PNG, the picture served for any path not uploaded. */
	private static byte[] placeholderPng() throws IOException {
		int size = 32;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = 0x53;
				raw[i++] = 0x73;
				raw[i++] = (byte) 0xAE;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[4096];
		int length = deflater.deflate(buffer);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
