// Stand-in for the app's HTTP API, used by the tests and the start command (not part of the app).
// The endpoints and the in-memory state behind them; every public-facing method locks this object.
package com.tortemex.chb.stub;

import com.tortemex.chb.stub.Seed.Activity;
import com.tortemex.chb.stub.Seed.Comment;
import com.tortemex.chb.stub.Seed.News;
import com.tortemex.chb.stub.Seed.Notice;
import com.tortemex.chb.stub.Seed.Photo;
import com.tortemex.chb.stub.Seed.Topic;
import com.tortemex.chb.stub.Seed.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Backend {
	static final Map<Integer, String> ERRORS = Map.ofEntries(Map.entry(100, "成功"),
			Map.entry(101, "签名错误"), Map.entry(102, "缺少参数"), Map.entry(103, "暂无数据"),
			Map.entry(104, "已赞过"), Map.entry(105, "验证码错误"), Map.entry(106, "手机号或密码错误"),
			Map.entry(107, "用户不存在"), Map.entry(108, "该手机号已注册"), Map.entry(109, "内容不存在"),
			Map.entry(110, "活动已结束"), Map.entry(111, "接口不存在"));

	/** One reply: errno, errstr and info (any JSON-able value, or null). */
	static final class Reply {
		final int errno;
		final String errstr;
		final Object info;

		Reply(int errno, Object info) {
			this.errno = errno;
			this.errstr = ERRORS.get(errno);
			this.info = info;
		}
	}

	/** A file part of a multipart upload. */
	static final class Upload {
		final byte[] bytes;
		final String contentType;

		Upload(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	private final Seed data;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, News> news = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Set<String>> likes = new HashMap<>();
	private final Map<String, LinkedHashSet<String>> collects = new HashMap<>();
	private final List<Map<String, String>> complaints = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Map<String, Upload> files = new HashMap<>();
	/**
	 * Accounts, codes, likes, collections, comments, uploads and complaints exist only in these
	 * maps and in the seed object. Nothing is written out, so all of it is lost when the process
	 * ends.
	 */
	private final SecureRandom random = new SecureRandom();
	private int nextPhoto = 5001, nextUser = 1, avatarSerial = 0;

	Backend(Seed seed) {
		data = seed;
		for (User u : seed.users) {
			users.put(u.uid, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.uid) + 1);
		}
		for (News n : seed.news) {
			news.put(n.id, n);
		}
		for (Photo p : seed.photos) {
			photos.put(p.id, p);
			nextPhoto = Math.max(nextPhoto, Integer.parseInt(p.id) + 1);
		}
	}

	// ---- test-facing reads and writes ----

	synchronized String codeFor(String mobile, String type) {
		return codes.get(mobile + "|" + type);
	}

	synchronized int likes(String type, String id) {
		int base = 0;
		if ("1".equals(type) && news.containsKey(id)) {
			base = news.get(id).likes;
		} else if ("2".equals(type) && photos.containsKey(id)) {
			base = photos.get(id).likes;
		}
		return base + likes.getOrDefault(type + "|" + id, Set.of()).size();
	}

	synchronized List<String> comments(String type, String id) {
		List<String> out = new ArrayList<>();
		for (Comment c : data.comments) {
			if (c.type.equals(type) && c.id.equals(id)) {
				out.add(c.comment);
			}
		}
		return out;
	}

	synchronized String password(String mobile) {
		User u = byMobile(mobile);
		return u == null ? null : u.password;
	}

	synchronized String nickname(String uid) {
		User u = users.get(uid);
		return u == null ? null : u.nickname;
	}

	synchronized String avatar(String uid) {
		User u = users.get(uid);
		return u == null ? null : u.avatar;
	}

	synchronized List<Map<String, String>> complaints() {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : complaints) {
			out.add(new LinkedHashMap<>(c));
		}
		return out;
	}

	synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	synchronized List<String> photoIds(String aid) {
		List<String> out = new ArrayList<>();
		for (Photo p : photosOf(aid)) {
			out.add(p.id);
		}
		return out;
	}

	synchronized boolean collected(String deviceId, String newsId) {
		return collects.getOrDefault(deviceId, new LinkedHashSet<>()).contains(newsId);
	}

	synchronized void setVersion(String officialid, String install) {
		data.version.put("officialid", officialid);
		data.version.put("install", install);
	}

	synchronized Upload file(String path) {
		return files.get(path);
	}

	// ---- the API ----

	/** Answers endpoint ep (the path after /api.php/); null when there is no such endpoint. */
	synchronized Reply handle(String ep, Map<String, String> p, Upload file) {
		switch (ep) {
		case "index/checkVersion":
			return ok(new LinkedHashMap<>(data.version));
		case "index/sendVerify":
			return sendVerify(p);
		case "user/register":
			return register(p);
		case "user/findPassword":
			return findPassword(p);
		case "user/login":
			return login(p);
		case "user/upNickname":
			return upNickname(p);
		case "user/upAvatar":
			return upAvatar(p, file);
		case "user/userCenter":
			return userCenter(p);
		case "user/myNotice":
			return myNotice(p);
		case "user/myActivity":
			return myActivity(p);
		case "user/myCollect":
			return myCollect(p);
		case "news/newslist":
			return newsList(p);
		case "news/newsInfo":
			return newsInfo(p);
		case "index/like":
			return like(p);
		case "index/collect":
		case "index/cancelCollect":
			return collect(p, ep.equals("index/collect"));
		case "index/commentList":
			return commentList(p);
		case "index/comment":
			return comment(p);
		case "index/feedBack":
			if (!has(p, "content")) return err(102);
			feedback.add(p.get("content"));
			return ok(null);
		case "topic/topicList":
			return topicList(p);
		case "topic/topicInfo":
			return topicInfo(p);
		case "activity/activityList":
			return page(p, data.activities, false, this::activityRow, map());
		case "activity/activityPicList":
			return activityPicList(p);
		case "activity/upload":
			return upload(p, file);
		case "activity/complaint":
			return complaint(p);
		default:
			return null;
		}
	}

	private Reply sendVerify(Map<String, String> p) {
		String type = p.get("type");
		if (!has(p, "type", "mobile") || !(type.equals("1") || type.equals("2"))) return err(102);
		if (type.equals("2") && byMobile(p.get("mobile")) == null) return err(107);
		// The code is kept only in the codes map and printed to standard output; no message is
		// sent to the phone, so tests read the code back through codeFor.
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(p.get("mobile") + "|" + type, code);
		System.out.println("[sms] " + p.get("mobile") + " type " + type + " code " + code);
		return ok(null);
	}

	private Reply register(Map<String, String> p) {
		if (!has(p, "mobile", "captcha", "password")) return err(102);
		String mobile = p.get("mobile");
		if (byMobile(mobile) != null) return err(108);
		if (!p.get("captcha").equals(codes.get(mobile + "|1"))) return err(105);
		User u = new User();
		u.uid = String.valueOf(nextUser++);
		u.mobile = mobile;
		u.password = p.get("password");
		u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
		users.put(u.uid, u);
		data.users.add(u);
		return ok(Map.of("uid", u.uid));
	}

	private Reply findPassword(Map<String, String> p) {
		if (!has(p, "mobile", "captcha", "password")) return err(102);
		User u = byMobile(p.get("mobile"));
		if (u == null) return err(107);
		if (!p.get("captcha").equals(codes.get(u.mobile + "|2"))) return err(105);
		u.password = p.get("password");
		return ok(null);
	}

	private Reply login(Map<String, String> p) {
		if (!has(p, "mobile", "password")) return err(102);
		User u = byMobile(p.get("mobile"));
		if (u == null) return err(107);
		return u.password.equals(p.get("password")) ? ok(Map.of("uid", u.uid)) : err(106);
	}

	private Reply upNickname(Map<String, String> p) {
		if (!has(p, "uid", "nickname")) return err(102);
		User u = users.get(p.get("uid"));
		if (u == null) return err(107);
		u.nickname = p.get("nickname");
		return ok(null);
	}

	private Reply upAvatar(Map<String, String> p, Upload file) {
		if (!has(p, "uid") || file == null || file.bytes.length == 0) return err(102);
		User u = users.get(p.get("uid"));
		if (u == null) return err(107);
		String path = "/upload/avatar_" + u.uid + "_" + (++avatarSerial) + ext(file.contentType);
		files.put(path, file);
		// The uploaded bytes stay in memory under this path. ApiServer serves them back for any
		// URL whose path contains /upload/, whatever host the URL names.
		u.avatar = "http://img.user.example" + path;
		return ok(null);
	}

	private Reply userCenter(Map<String, String> p) {
		if (!has(p, "uid")) return err(102);
		User u = users.get(p.get("uid"));
		if (u == null) return err(107);
		return ok(map("avatar", u.avatar, "nickname", u.nickname,
				"newNotice", noticesOf(u.uid).isEmpty() ? 0 : 1));
	}

	private Reply myNotice(Map<String, String> p) {
		if (!has(p, "uid")) return err(102);
		if (!users.containsKey(p.get("uid"))) return err(107);
		return page(p, noticesOf(p.get("uid")), true,
				n -> map("title", n.title, "addTime", n.addTime, "content", n.content), map());
	}

	private Reply myActivity(Map<String, String> p) {
		if (!has(p, "uid")) return err(102);
		if (!users.containsKey(p.get("uid"))) return err(107);
		List<Activity> mine = new ArrayList<>();
		for (Activity a : data.activities) {
			for (Photo ph : photosOf(a.id)) {
				if (ph.uid.equals(p.get("uid"))) {
					mine.add(a);
					break;
				}
			}
		}
		return page(p, mine, true, this::activityRow, map());
	}

	private Reply myCollect(Map<String, String> p) {
		if (!has(p, "deviceId")) return err(102);
		List<News> rows = new ArrayList<>();
		for (String id : collects.getOrDefault(p.get("deviceId"), new LinkedHashSet<>())) {
			rows.add(0, news.get(id));
		}
		return page(p, rows, true, n -> newsRow(n, p.get("deviceId")), map());
	}

	private Reply newsList(Map<String, String> p) {
		if (!has(p, "deviceId", "cid")) return err(102);
		List<News> rows = new ArrayList<>();
		for (News n : data.news) {
			if (n.cid.equals(p.get("cid"))) {
				rows.add(n);
			}
		}
		return page(p, rows, false, n -> newsRow(n, p.get("deviceId")), map());
	}

	private Reply newsInfo(Map<String, String> p) {
		if (!has(p, "deviceId", "newsId")) return err(102);
		News n = news.get(p.get("newsId"));
		if (n == null) return err(109);
		return ok(map("title", n.title, "like", String.valueOf(likes("1", n.id)),
				"islike", liked(p.get("deviceId"), "1", n.id),
				"comment", String.valueOf(comments("1", n.id).size()),
				"iscollect", collected(p.get("deviceId"), n.id) ? 1 : 0, "list", n.pictures));
	}

	private Reply like(Map<String, String> p) {
		if (!has(p, "deviceId", "id", "type")) return err(102);
		String type = p.get("type"), id = p.get("id");
		if (!(type.equals("1") ? news.containsKey(id) : type.equals("2") && photos.containsKey(id))) {
			return err(109);
		}
		boolean added = likes.computeIfAbsent(type + "|" + id, k -> new HashSet<>()).add(p.get("deviceId"));
		return added ? ok(null) : err(104);
	}

	private Reply collect(Map<String, String> p, boolean add) {
		if (!has(p, "deviceId", "newsId")) return err(102);
		LinkedHashSet<String> set = collects.computeIfAbsent(p.get("deviceId"), k -> new LinkedHashSet<>());
		if (!add) {
			set.remove(p.get("newsId"));
			return ok(null);
		}
		if (!news.containsKey(p.get("newsId"))) return err(109);
		set.add(p.get("newsId"));
		return ok(null);
	}

	private Reply commentList(Map<String, String> p) {
		if (!has(p, "id", "type")) return err(102);
		List<Comment> rows = new ArrayList<>();
		for (Comment c : data.comments) {
			if (c.type.equals(p.get("type")) && c.id.equals(p.get("id"))) {
				rows.add(0, c); // newest first
			}
		}
		return page(p, rows, true, c -> {
			User u = users.get(c.uid);
			return map("nickname", u == null ? "" : u.nickname, "comment", c.comment,
					"avatar", u == null ? null : u.avatar);
		}, map());
	}

	private Reply comment(Map<String, String> p) {
		if (!has(p, "id", "type", "uid", "comment")) return err(102);
		if (!users.containsKey(p.get("uid"))) return err(107);
		String type = p.get("type"), id = p.get("id");
		if (!(type.equals("1") ? news.containsKey(id) : type.equals("2") && photos.containsKey(id))) {
			return err(109);
		}
		data.comments.add(new Comment(type, id, p.get("uid"), p.get("comment")));
		return ok(null);
	}

	private Reply topicList(Map<String, String> p) {
		return page(p, data.topics, false, t -> {
			int sum = 0;
			for (String id : t.news) {
				sum += likes("1", id);
			}
			return map("id", t.id, "title", t.title, "image", t.image, "like", String.valueOf(sum));
		}, map());
	}

	private Reply topicInfo(Map<String, String> p) {
		if (!has(p, "tid")) return err(102);
		Topic t = null;
		for (Topic x : data.topics) {
			t = x.id.equals(p.get("tid")) ? x : t;
		}
		if (t == null) return err(109);
		List<News> rows = new ArrayList<>();
		for (String id : t.news) {
			rows.add(news.get(id));
		}
		return page(p, rows, false, n -> newsRow(n, p.get("deviceId")), map("description", t.description));
	}

	private Reply activityPicList(Map<String, String> p) {
		if (!has(p, "aid")) return err(102);
		Activity a = activity(p.get("aid"));
		if (a == null) return err(109);
		Map<String, Object> head = map("description", a.description, "startTime", a.startTime,
				"endTime", a.endTime, "isOver", a.isOver);
		return page(p, photosOf(a.id), false, ph -> {
			User u = users.get(ph.uid);
			return map("id", ph.id, "nickname", u == null ? "" : u.nickname,
					"avatar", u == null ? null : u.avatar, "imageUrl", ph.imageUrl,
					"description", ph.description, "like", String.valueOf(likes("2", ph.id)),
					"islike", liked(p.get("deviceId"), "2", ph.id),
					"comment", String.valueOf(comments("2", ph.id).size()));
		}, head);
	}

	private Reply upload(Map<String, String> p, Upload file) {
		if (!has(p, "uid", "aid") || file == null || file.bytes.length == 0) return err(102);
		if (!users.containsKey(p.get("uid"))) return err(107);
		Activity a = activity(p.get("aid"));
		if (a == null) return err(109);
		if (a.isOver == 1) return err(110);
		Photo ph = new Photo();
		ph.id = String.valueOf(nextPhoto++);
		ph.aid = a.id;
		ph.uid = p.get("uid");
		ph.description = p.getOrDefault("desc", "");
		String path = "/upload/p" + ph.id + ext(file.contentType);
		ph.imageUrl = "http://img.activity.example" + path;
		files.put(path, file);
		photos.put(ph.id, ph);
		data.photos.add(ph);
		return ok(null);
	}

	private Reply complaint(Map<String, String> p) {
		if (!has(p, "pid") || !(has(p, "reason") || has(p, "detail"))) return err(102);
		Map<String, String> c = new LinkedHashMap<>();
		for (String k : new String[] {"pid", "reason", "uid", "detail"}) {
			c.put(k, p.getOrDefault(k, ""));
		}
		complaints.add(c);
		return ok(null);
	}

	// ---- helpers ----

	/**
	 * One page of rows: info holds head's fields, then nextpage (page+1, or null on the last page)
	 * and list. An empty page is 103 when none103, else an empty list.
	 */
	private <T> Reply page(Map<String, String> p, List<T> rows, boolean none103, Function<T, Object> row,
			Map<String, Object> head) {
		int page = Math.max(1, number(p.get("page"), 1)), limit = number(p.get("limit"), 10);
		limit = limit > 0 ? limit : 10;
		int from = (int) Math.min(rows.size(), (long) (page - 1) * limit);
		int to = (int) Math.min(rows.size(), (long) from + limit);
		if (from == to && none103) return err(103);
		List<Object> list = new ArrayList<>();
		for (T t : rows.subList(from, to)) {
			list.add(row.apply(t));
		}
		head.put("nextpage", to < rows.size() ? Integer.valueOf(page + 1) : null);
		head.put("list", list);
		return ok(head);
	}

	private Map<String, Object> newsRow(News n, String deviceId) {
		return map("id", n.id, "title", n.title, "type", n.type, "tag", n.tag,
				"imgurl1", n.imgurl1, "imgurl2", n.imgurl2, "imgurl3", n.imgurl3, "imgurl4", n.imgurl4,
				"like", String.valueOf(likes("1", n.id)), "islike", liked(deviceId, "1", n.id),
				"videourl", n.videourl);
	}

	private Object activityRow(Activity a) {
		List<Photo> list = photosOf(a.id);
		Set<String> joined = new HashSet<>();
		List<String> images = new ArrayList<>();
		for (Photo ph : list) {
			joined.add(ph.uid);
			if (images.size() < 3) {
				images.add(ph.imageUrl);
			}
		}
		return map("id", a.id, "title", a.title,
				"joinNum", String.valueOf(joined.size()), "picNum", String.valueOf(list.size()),
				"isOver", a.isOver, "images", images);
	}

	/** The photos of activity aid, newest first. */
	private List<Photo> photosOf(String aid) {
		List<Photo> out = new ArrayList<>();
		for (Photo ph : data.photos) {
			if (ph.aid.equals(aid)) {
				out.add(ph);
			}
		}
		Collections.reverse(out);
		return out;
	}

	private List<Notice> noticesOf(String uid) {
		List<Notice> out = new ArrayList<>();
		for (Notice n : data.notices) {
			if (n.uid.equals(uid)) {
				out.add(n);
			}
		}
		return out;
	}

	private Activity activity(String id) {
		for (Activity a : data.activities) {
			if (a.id.equals(id)) return a;
		}
		return null;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) return u;
		}
		return null;
	}

	private int liked(String deviceId, String type, String id) {
		return deviceId != null && likes.getOrDefault(type + "|" + id, Set.of()).contains(deviceId) ? 1 : 0;
	}

	private static boolean has(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.get(n) == null || p.get(n).isEmpty()) return false;
		}
		return true;
	}

	private static int number(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String ext(String contentType) {
		return contentType.equals("image/png") ? ".png" : contentType.equals("image/gif") ? ".gif" : ".jpg";
	}

	/** An ordered map from alternating keys and values. */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Reply ok(Object info) {
		return new Reply(100, info);
	}

	private static Reply err(int errno) {
		return new Reply(errno, null);
	}
}
