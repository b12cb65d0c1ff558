// Stand-in for the mall's back-end server (WTCManager REST paths, resources, Wi-Fi portal): seed data plus in-memory state.
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MallServer implements HttpHandler {

	private static final String EXPIRED = "会话已过期，请重新登录";
	private static final String NO_CHANCE = "今天机会用光了，明天再来吧！";
	private static final String[] PROFILE = {"avatorId", "personName", "sex", "birthdate", "identity", "email", "qq", "address"};
	private static final String[] RESUME = {"name", "sex", "age", "education", "address", "positionId", "mobile", "desc", "experience", "avatorId"};
	/** path -> ",method,method," ; methods anyone may call (no session) */
	private static final Map<String, String> ROUTES = new HashMap<>();
	private static final String OPEN = ",sendSms,loginForCustomer,loadBannerList,";
	static {
		String w = "/WTCManager/", r = w + "rest/";
		String[] t = {w + "platform/auth/authAction.do", "sendSms,loginForCustomer",
				r + "appointment/appointmentAction.do", "getDetail,makeAppointment,loadResList,queryAppointmentTypeList,loadList",
				r + "share/shareAction.do", "makeShareAccomplishment", r + "home/homePageADAction.do", "loadBannerList",
				r + "user/userInfo.do", "getUserInfo,getScoreRecord,modifyUserInfo", r + "resume/resumeAction.do", "save,getResumeInfo",
				r + "position/positionAction.do", "queryPosition", r + "coupon/couponAction.do", "getShakeCouponTimes,shakeCoupon",
				r + "probability/probabilityAction.do", "queryProbabilityList,getResult", r + "park/parkAction.do", "getParkRecord",
				r + "resource/resourceAction.do", "download,thumb,upload", w + "appointmentShare/appointmentShareAction.do", "appointmentShare",
				w + "appointmentActivityShare/appointmentShareActivityAction.do", "appointmentActivityShare", "/portal/auth", "portalAuth"};
		for (int i = 0; i < t.length; i += 2) ROUTES.put(t[i], "," + t[i + 1] + ",");
	}

	private final JSONObject seed;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<>(), sessions = new HashMap<>();
	private final Map<String, JSONObject> users = new HashMap<>(), resumes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private HttpServer http;
	private int port;

	/** A refused request: answered with success false and this message. */
	static class Fail extends Exception {
		Fail(String message) { super(message); }
	}

	private MallServer() throws Exception {
		InputStream in = MallServer.class.getResourceAsStream("/mallserver/seed.json");
		if (in == null) in = new FileInputStream("stubs/server/mallserver/seed.json");
		try (InputStream s = in) {
			seed = new JSONObject(new String(s.readAllBytes(), UTF_8));
		}
		JSONArray rs = seed.getJSONArray("resumes");
		for (int i = 0; i < rs.length(); i++) resumes.put(rs.getJSONObject(i).getString("id"), rs.getJSONObject(i));
	}

	public static MallServer start(int port) throws IOException {
		MallServer s;
		try {
			s = new MallServer();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad seed.json", e);
		}
		s.port = port;
		s.setOnline(true);
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** Test hook: off the network (requests fail to connect) and back on, keeping what it holds. */
	public void setOnline(boolean online) throws IOException {
		if (!online) {
			stop();
			return;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		start(18080);
		System.out.println("Mall server stand-in on http://127.0.0.1:18080");
	}

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String getSmsCode(String mobile) {
		return codes.get(mobile);
	}

	/** Test hooks: the shake-coupon and lottery chances left to a user (created when new). */
	public synchronized void setShakeChances(String mobile, int n) { setCount(mobile, "shakeCouponTimes", n); }

	public synchronized void setLotteryChances(String mobile, int n) { setCount(mobile, "lotteryTimes", n); }

	private void setCount(String mobile, String key, int n) {
		try {
			user(mobile).put(key, n);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes(), file = null;
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data")) file = multipart(body, ct, p);
			else form(new String(body, UTF_8), p);
			String path = ex.getRequestURI().getPath();
			String m = path.equals("/portal/auth") ? "portalAuth" : p.getOrDefault("method", "");
			if (!ROUTES.getOrDefault(path, "").contains("," + m + ",")) {
				status = 404;
				out = envelope(false, "未知请求", null);
			} else if (m.equals("download") || m.equals("thumb")) {
				String id = p.getOrDefault("resourceId", "");
				// Ids that were never uploaded still answer, with a generated square PNG of 96
				// pixels for thumb and 240 for download, so any id yields an image. Uploaded bytes
				// whose first byte is 0xFF are sent as image/jpeg, all else as image/png.
				out = uploads.containsKey(id) ? uploads.get(id) : png(id, m.equals("thumb") ? 96 : 240);
				type = out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
			} else if (m.startsWith("appointment")) {
				type = "text/html;charset=UTF-8";
				out = sharePage(m, p).getBytes(UTF_8);
			} else {
				try {
					out = envelope(true, "", api(m, p, file));
				} catch (Fail f) {
					out = envelope(false, f.getMessage(), null);
				}
			}
		} catch (Throwable t) {
			System.err.println("mall server: " + t);
			status = 500;
			out = "{\"success\":false,\"errorMessage\":\"服务器错误\",\"data\":{}}".getBytes(UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		} catch (IOException ignored) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private JSONObject api(String m, Map<String, String> p, byte[] file) throws Exception {
		JSONObject u = users.get(sessions.get(p.get("sessionId"))), d = new JSONObject();
		// Only the OPEN methods run without a session; portalAuth is not among them, so it needs a
		// session whose user has the given mobile.
		if (u == null && !OPEN.contains("," + m + ",")) throw new Fail(EXPIRED);
		String mobile = p.getOrDefault("mobile", "");
		switch (m) {
		case "sendSms":
			if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
			// The code is printed to standard output rather than sent, and tests read it through
			// getSmsCode. It stays valid after a login, and a later send replaces it.
			String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": " + code);
			break;
		case "loginForCustomer":
			if (!p.getOrDefault("code", "").equals(codes.get(mobile))) throw new Fail("验证码错误");
			u = user(mobile);
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, mobile);
			JSONObject level = level(u);
			d.put("dbId", u.getString("dbId")).put("sessionId", sid).put("userId", mobile)
					.put("userInfo", new JSONObject().put("avatorId", u.getString("avatorId")).put("personName", u.getString("personName"))
							.put("userLevel", level.getInt("level")).put("userLevelName", level.getString("name")));
			break;
		case "portalAuth":
			if (!mobile.equals(u.getString("mobile"))) throw new Fail("认证失败");
			break;
		case "getUserInfo":
			for (String k : PROFILE) d.put(k, u.getString(k));
			level = level(u);
			d.put("memberNumber", u.getString("memberNumber")).put("qrCode", "WTC-MEMBER-" + u.getString("memberNumber"))
					.put("score", u.getInt("score")).put("userLevel", level.getInt("level")).put("userLevelName", level.getString("name"))
					.put("levelUpdateProgress", level.getInt("toNext"));
			break;
		case "modifyUserInfo":
			for (String k : PROFILE) if (p.containsKey(k)) u.put(k, p.get(k));
			break;
		case "getScoreRecord":
			JSONArray records = u.getJSONArray("records");
			d.put("scoreRecord", records.getString(records.length() - 1));
			break;
		case "makeShareAccomplishment":
			int points = seed.getInt("shareScore");
			u.put("score", u.getInt("score") + points);
			u.getJSONArray("records").put("分享获得" + points + "积分");
			break;
		case "loadBannerList":
			d.put("list", seed.getJSONArray("banners"));
			break;
		case "queryAppointmentTypeList":
			d.put("list", seed.getJSONArray("categories"));
			break;
		case "queryPosition":
			d.put("list", seed.getJSONArray("positions"));
			break;
		case "loadResList":
		case "loadList":
			JSONArray all = seed.getJSONArray("products"), list = new JSONArray();
			String type = p.getOrDefault("type", "");
			// pageNumber counts from 1: pageNumber 2 with pageSize 10 keeps matching products 10
			// to 19 (counting from 0), and hasMore holds while more than from + size products
			// match. loadResList ignores paging and returns every recommended product.
			int size = Integer.parseInt(p.getOrDefault("pageSize", "10")), from = (Integer.parseInt(p.getOrDefault("pageNumber", "1")) - 1) * size, n = 0;
			for (int i = 0; i < all.length(); i++) {
				JSONObject prod = all.getJSONObject(i);
				if (m.equals("loadResList") ? !prod.optBoolean("recommend") : !type.isEmpty() && !type.equals(prod.getString("type"))) continue;
				if (m.equals("loadResList") || n >= from && n < from + size) list.put(item(prod, u));
				n++;
			}
			d.put("list", list).put("hasMore", m.equals("loadList") && from + size < n);
			break;
		case "getDetail":
			d = item(product(p.get("productId")), u);
			break;
		case "makeAppointment":
			JSONObject prod = product(p.get("productId")), booked = u.getJSONObject("booked");
			if (prod.getInt("remain") <= 0) throw new Fail("商品已经卖完了，到店逛逛吧！");
			if (booked.has(prod.getString("id"))) throw new Fail("已完成预约，请到我的预约中查看");
			if (prod.getInt("start") > 0) throw new Fail("活动尚未开始");
			prod.put("remain", prod.getInt("remain") - 1);
			String qr = "WTC-APPT-" + prod.getString("id") + "-" + u.getString("dbId");
			booked.put(prod.getString("id"), qr);
			d.put("qrCode", qr);
			break;
		case "save":
			String id = p.getOrDefault("id", "");
			JSONObject r = resumes.get(id);
			if (!id.isEmpty() && (r == null || !r.getString("owner").equals(u.getString("mobile")))) throw new Fail("简历不存在");
			if (p.getOrDefault("name", "").isEmpty()) throw new Fail("姓名不能为空");
			position(p.get("positionId"));
			if (id.isEmpty()) id = "r" + (resumes.size() + 1);
			r = new JSONObject().put("id", id).put("owner", u.getString("mobile")).put("state", Integer.parseInt(p.getOrDefault("state", "0")));
			for (String k : RESUME) r.put(k, p.getOrDefault(k, ""));
			resumes.put(id, r);
			d.put("id", id);
			break;
		case "getResumeInfo":
			r = resumes.get(p.getOrDefault("id", ""));
			if (r == null || !r.getString("owner").equals(u.getString("mobile"))) throw new Fail("简历不存在");
			d = new JSONObject(r.toString());
			d.remove("owner");
			d.put("positionName", position(r.getString("positionId")));
			break;
		case "getShakeCouponTimes":
			d.put("shakeCouponTimes", u.getInt("shakeCouponTimes"));
			break;
		case "shakeCoupon":
			n = u.getInt("shakeCouponTimes");
			if (n <= 0) throw new Fail(NO_CHANCE);
			u.put("shakeCouponTimes", n - 1);
			JSONArray coupons = seed.getJSONArray("coupons");
			d.put("couponName", coupons.getString(random.nextInt(coupons.length()))).put("shakeCouponTimes", n - 1);
			break;
		case "queryProbabilityList":
			d.put("list", seed.getJSONArray("prizes")).put("times", u.getInt("lotteryTimes")).put("rest", u.getInt("lotteryTimes"));
			break;
		case "getResult":
			n = u.getInt("lotteryTimes");
			if (n <= 0) throw new Fail(NO_CHANCE);
			u.put("lotteryTimes", n - 1);
			JSONArray prizes = seed.getJSONArray("prizes");
			String prize = prizes.getString(random.nextInt(prizes.length()));
			boolean gift = prize.equals("probability_gift");
			if (prize.equals("probability_parking_ticket")) u.put("park", new JSONObject(seed.getJSONObject("parkingTicket").toString())
					.put("qrCode", "WTC-PARK-" + u.getString("dbId") + "-" + System.currentTimeMillis() / 1000).put("state", 0).put("fromRaffle", true));
			d.put("type", prize).put("rest", n - 1).put("picId", gift ? seed.getJSONObject("gift").getString("picId") : "")
					.put("giftName", gift ? seed.getJSONObject("gift").getString("giftName") : "");
			break;
		case "getParkRecord":
			// the user's own record: a ticket won in the lottery, else the mall's record of seed.json
			if (!u.has("park")) {
				JSONObject park = seed.getJSONObject("parking");
				long parkedAt = System.currentTimeMillis() - park.getLong("minutes") * 60000;
				u.put("park", new JSONObject().put("qrCode", "WTC-PARK-" + u.getString("dbId") + "-" + parkedAt / 1000)
						.put("state", park.getInt("state")).put("fromRaffle", false).put("parkedAt", parkedAt));
			}
			d = new JSONObject(u.getJSONObject("park").toString());
			// hours is derived from parkedAt: parking 90 minutes ago gives 90 / 60.0 = 1.5, sent
			// as "1.5".
			if (d.has("parkedAt")) d.put("hours", String.format(Locale.ROOT, "%.1f", (System.currentTimeMillis() - d.getLong("parkedAt")) / 60000 / 60.0)).remove("parkedAt");
			break;
		case "upload":
			if (file == null || file.length == 0) throw new Fail("没有上传文件");
			id = "up" + (uploads.size() + 1);
			uploads.put(id, file);
			d.put("resourceId", id);
			break;
		}
		return d;
	}

	/** The user of this mobile, created with the seed's new-user values on first use. */
	private JSONObject user(String mobile) throws JSONException {
		JSONObject u = users.get(mobile);
		if (u == null) {
			u = new JSONObject(seed.getJSONObject("newUser").toString());
			int n = users.size() + 1;
			u.put("dbId", "u" + n).put("mobile", mobile).put("memberNumber", String.valueOf(88000000 + n))
					.put("personName", "会员" + mobile.substring(Math.max(0, mobile.length() - 4)))
					.put("records", new JSONArray().put("注册赠送" + u.getInt("score") + "积分"))
					.put("booked", new JSONObject()).put("shares", new JSONObject());
			users.put(mobile, u);
		}
		return u;
	}

	/** The member level the user's score reaches, with the points still missing to the next one (0 at the top). */
	private JSONObject level(JSONObject u) throws JSONException {
		JSONArray levels = seed.getJSONArray("levels");
		int score = u.getInt("score"), i = 0;
		while (i + 1 < levels.length() && levels.getJSONObject(i + 1).getInt("score") <= score) i++;
		JSONObject l = new JSONObject(levels.getJSONObject(i).toString());
		return l.put("toNext", i + 1 < levels.length() ? levels.getJSONObject(i + 1).getInt("score") - score : 0);
	}

	private JSONObject product(String id) throws Exception {
		JSONArray all = seed.getJSONArray("products");
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
		throw new Fail("商品不存在");
	}

	private String position(String id) throws Exception {
		JSONArray all = seed.getJSONArray("positions");
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i).getString("name");
		throw new Fail("求职意向不能为空");
	}

	/** A product as list and detail answer it: defaults, its store, its own fields, dates from today, the user's booking. */
	private JSONObject item(JSONObject prod, JSONObject u) throws JSONException {
		String id = prod.getString("id");
		JSONObject j = new JSONObject();
		merge(j, seed.getJSONObject("productDefaults"));
		merge(j, seed.getJSONObject("stores").getJSONObject(prod.getString("storeId")));
		merge(j, prod);
		int start = prod.getInt("start"), done = u.getJSONObject("shares").optInt(id);
		boolean booked = u.getJSONObject("booked").has(id);
		LocalDate day = LocalDate.now().plusDays(start);
		return j.put("startTime", day.toString()).put("endTime", day.plusDays(j.getInt("days")).toString())
				.put("shortStartTime", day.getMonthValue() + "月" + day.getDayOfMonth() + "日").put("timeLimit", String.valueOf(Math.max(0, start)))
				.put("discount", String.format(Locale.ROOT, "%.1f", 10 * j.getDouble("salesPrice") / j.getDouble("retailPrice")))
				.put("showPic", id + "_show").put("bannerPicList", new JSONArray().put(id + "_1").put(id + "_2"))
				.put("detailPicList", new JSONArray().put(id + "_d1").put(id + "_d2")).put("creatorId", prod.getString("storeId"))
				.put("hasAppointment", booked).put("completedCount", done)
				.put("canAccept", j.getBoolean("joinShare") && booked && done >= j.getInt("totalCount"));
	}

	/** The page a shared link opens; a friend opening an activity link counts for the sharer's booking. */
	private String sharePage(String m, Map<String, String> p) throws JSONException {
		JSONObject prod;
		try {
			prod = product(p.get("id"));
		} catch (Exception e) {
			return "<html><body>商品不存在</body></html>";
		}
		String id = prod.getString("id");
		for (JSONObject u : users.values()) {
			// A visit counts only for an activity link whose userId is a user's dbId and whose
			// product that user booked; it adds one to that user's share count, which item
			// compares with totalCount for canAccept.
			if (m.equals("appointmentActivityShare") && u.getString("dbId").equals(p.get("userId")) && u.getJSONObject("booked").has(id)) {
				u.getJSONObject("shares").put(id, u.getJSONObject("shares").optInt(id) + 1);
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + prod.getString("title") + "</title></head><body><h1>"
				+ prod.getString("title") + "</h1><p>" + prod.getString("subTitle") + "</p></body></html>";
	}

	private static void merge(JSONObject to, JSONObject from) throws JSONException {
		for (Iterator<String> k = from.keys(); k.hasNext(); ) {
			String key = k.next();
			to.put(key, from.get(key));
		}
	}

	private static byte[] envelope(boolean ok, String message, JSONObject data) throws JSONException {
		return new JSONObject().put("success", ok).put("errorMessage", message).put("data", data == null ? new JSONObject() : data)
				.toString().getBytes(UTF_8);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Puts the plain fields of a multipart body into p; answers the bytes of the part named "file". */
	private static byte[] multipart(byte[] body, String contentType, Map<String, String> p) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		byte[] file = null;
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher n = name.matcher(head);
			if (!n.find()) continue;
			if (head.contains("filename=")) {
				if (n.group(1).equals("file")) file = value.getBytes(ISO_8859_1);
			} else {
				p.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return file;
	}

	/** A plain square PNG whose colour follows the resource id. */
	private static byte[] png(String id, int size) throws IOException {
		int c = id.hashCode();
		byte[] row = new byte[1 + size * 3];
		for (int x = 0; x < size; x++) {
			row[1 + x * 3] = (byte) (0x40 | c >> 16);
			row[2 + x * 3] = (byte) (0x40 | c >> 8);
			row[3 + x * 3] = (byte) (0x40 | c);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			for (int y = 0; y < size; y++) d.write(row);
		}
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
