// Stand-in for the app's backend server: its in-memory state (users, follows, videos, comments, presents,
// messages, cloud reminders, packages, campaigns), the seed data, and the JSON shapes built from that state.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {

	/** The official account: everybody follows it and nobody may unfollow it (status 116). */
	public static final long OFFICIAL_ID = 1;
	/** Weibo uid of the default sign-in: not on the app until it first logs in. */
	public static final long DEFAULT_WEIBO_UID = 1900000001L;

	static final String MEDIA = "http://s1.media.example/social";
	static final String SHARE_LINK = "http://www.alarmclock-app.example/video/";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] SIGNS = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座" };
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	static final Map<Integer, String> AREAS = Map.of(1, "北京", 101, "北京", 2, "上海", 201, "上海", 3, "广东", 301, "广州", 302,
			"深圳");

	public static final class User {
		public long id, weiboUid;
		public String zid, nick, weiboNick, weiboAvatar, birthday = "", signature = "", avatar = "", cover = "",
				intro = "", province = "", city = "";
		public int gender, provinceId, cityId, coins, popularity;
		public int allowMessage = 1, quietlyLike, pushMessage = 1, pushFollow = 1, pushVideo = 1;
		public boolean official, freeClaimed, newUser;
		public final Set<Long> follows = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(),
				invited = new LinkedHashSet<>();
		long reviewSeen, systemSeen;
	}

	public static final class Video {
		public long id, owner, actionId, time;
		public String url = "", pic = "", memo = "";
		public int viewType = 1, category, views, downloads, shares;
		public boolean ready, cloud, deleted;
		public final Map<Long, Long> likes = new LinkedHashMap<>();
	}

	static final class Comment {
		long id, video, user, replyUser, time;
		String text;
	}

	static final class Log {
		long id, user, video, time;
		String type;
	}

	static final class Goods {
		long id;
		String name, img;
		int price, popularity;
	}

	static final class Gift {
		long id, from, to, goods, video, time;
		int type;
	}

	static final class Group {
		long id, a, b;
		final Map<Long, Long> cleared = new HashMap<>();
	}

	static final class Message {
		long id, group, from, to, goods, time;
		String text;
		int type;
		boolean read;
	}

	static final class SysMsg {
		long id, to, from, video, time;
		String type;
		int points;
	}

	public static final class Remind {
		public long id, from, to, video, remindTime, time;
		public String content;
		public int accept;
		public boolean read, fromDeleted, toDeleted;
	}

	static final class Pack {
		long id, time;
		String title, description;
		int mark, downloads;
		double price;
		boolean free;
		final List<Long> assistants = new ArrayList<>(), videos = new ArrayList<>();
		final Set<Long> paid = new LinkedHashSet<>(), downloaded = new LinkedHashSet<>();
	}

	/** One assistant in a user's collection: videos of another user that the owner keeps. */
	static final class Mine {
		long id, owner, assistant;
		final Set<Long> videos = new LinkedHashSet<>();
	}

	static final class Campaign {
		long id, due;
		String name, intro, reward, rule, banner;
		final Map<Long, Long> members = new LinkedHashMap<>();
	}

	static final class Currency {
		long id;
		int coins, present, status;
		double price;
		String key;
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<Long, Video> videos = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Log> logs = new ArrayList<>();
	final Map<Long, Goods> goods = new LinkedHashMap<>();
	final List<Gift> gifts = new ArrayList<>();
	final List<Group> groups = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<SysMsg> systemMessages = new ArrayList<>();
	final List<Remind> reminds = new ArrayList<>();
	final Map<Long, Pack> packs = new LinkedHashMap<>();
	final List<Mine> mine = new ArrayList<>();
	final Map<Long, Campaign> campaigns = new LinkedHashMap<>();
	final Map<Integer, String> categories = new LinkedHashMap<>();
	final List<Currency> currencies = new ArrayList<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, byte[]> media = new HashMap<>();
	/** Weibo accounts (uid to nick name) and who is whose Weibo friend. */
	final Map<Long, String> weibo = new LinkedHashMap<>();
	final Map<Long, Set<Long>> sinaFriends = new HashMap<>();
	final Map<String, Integer> cacheSeconds = new LinkedHashMap<>();
	final List<String> feedback = new ArrayList<>(), reports = new ArrayList<>(), posts = new ArrayList<>();
	public String latestVersion = "2.2";
	private long seq = 1, nextUser = 1001, clock;

	Store() {
		Seed.fill(this);
	}

	// ---------------------------------------------------------------- test access (between requests)

	public User user(long id) {
		return users.get(id);
	}

	public User userByWeibo(long weiboUid) {
		return users.values().stream().filter(u -> u.weiboUid == weiboUid).findFirst().orElse(null);
	}

	public List<Video> videosOf(long owner) {
		return videos.values().stream().filter(v -> v.owner == owner && !v.deleted).collect(Collectors.toList());
	}

	public List<Remind> reminds() {
		return reminds;
	}

	/** Puts a video into a member's assistants, as a download of it does. */
	public synchronized void keep(long owner, long videoId) {
		keep(owner, videos.get(videoId));
	}

	/** A private message from one member to another, as add-message stores it. */
	public synchronized void sendMessage(long from, long to, String text) {
		SocialApi.send(this, users.get(from), users.get(to), text, 0, 0);
	}

	/** A present from one member to another, or to their video when video > 0, as give-goods stores it. */
	public synchronized void givePresent(long from, long to, long goodsId, long video) {
		addGift(from, to, goodsId, video, video > 0 ? 2 : 1, now());
	}

	/** One member follows another, as follow-user does (the followed one gets a system message). */
	public synchronized void follow(long who, long whom) {
		AccountApi.follow(this, users.get(who), users.get(whom));
	}

	/** The texts of the private messages between two members, oldest first. */
	public synchronized List<String> messages(long a, long b) {
		return messages.stream().filter(m -> (m.from == a && m.to == b) || (m.from == b && m.to == a)).map(m -> m.text)
				.collect(Collectors.toList());
	}

	/** The reports of members received (feedback on people). */
	public List<String> reports() {
		return reports;
	}

	/** The feedback received, each as "<member id or guest>: <text>". */
	public List<String> feedback() {
		return feedback;
	}

	/** What upload-sina-weibo posted on Weibo, each as "<weibo uid>: <text>". */
	public List<String> posts() {
		return posts;
	}

	/** Adds a package of these videos (their authors are its assistants), price 0 = free; returns its id. */
	public synchronized long addPack(String title, double price, long... videoIds) {
		long[] owners = java.util.Arrays.stream(videoIds).map(v -> videos.get(v).owner).distinct().toArray();
		Seed.pack(this, title, title, price, 1, now(), owners, videoIds);
		return packs.size();
	}

	/** Members who told the server (download-package) that they installed the package. */
	public Set<Long> packDownloads(long packId) {
		return packs.get(packId).downloaded;
	}

	/** Serves other bytes under a media path (e.g. a broken zip). */
	public synchronized void putMedia(String path, byte[] data) {
		media.put(path, data);
	}

	/** The bytes served under a media path (e.g. an uploaded file), or null. */
	public synchronized byte[] media(String path) {
		return media.get(path);
	}

	/** A video's comments, newest first, as "author:text" or "author->replied member:text". */
	public synchronized List<String> comments(long videoId) {
		return commentsOf(videoId).stream().map(c -> c.user + (c.replyUser > 0 ? "->" + c.replyUser : "") + ":"
				+ c.text).collect(Collectors.toList());
	}

	/** A member's log entries, oldest first, as "type:video" (A1 posted, A7 shared). */
	public synchronized List<String> logs(long userId) {
		return logs.stream().filter(l -> l.user == userId).map(l -> l.type + ":" + l.video).collect(Collectors
				.toList());
	}

	/** The videos that owner keeps of this assistant (author). */
	public List<Long> kept(long owner, long assistant) {
		return mine.stream().filter(x -> x.owner == owner && x.assistant == assistant).flatMap(x -> x.videos
				.stream()).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- ids, time, media

	long id() {
		return seq++;
	}

	/** Strictly increasing milliseconds, so that "newest first" is a stable order. */
	long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	static String time(long ms) {
		return TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
	}

	String putPicture(String path, long key) {
		media.put(path, Media.png(key));
		return path;
	}

	/** The address of a Weibo account's picture (served from here). */
	String weiboAvatar(long weiboUid) {
		return MEDIA + putPicture("/weibo/" + weiboUid + ".png", weiboUid);
	}

	// ---------------------------------------------------------------- users and sessions

	User newUser(long weiboUid, String weiboNick) {
		User u = new User();
		u.id = nextUser++;
		u.zid = String.valueOf(500000 + u.id);
		u.weiboUid = weiboUid;
		u.weiboNick = weiboNick;
		u.nick = weiboNick;
		u.weiboAvatar = weiboAvatar(weiboUid);
		u.newUser = true;
		users.put(u.id, u);
		return u;
	}

	String openSession(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		return token;
	}

	User bySession(String token) {
		Long id = token == null ? null : sessions.get(token);
		return id == null ? null : users.get(id);
	}

	int relation(User me, User other) {
		if (me == null || other == null || !me.follows.contains(other.id)) {
			return 0;
		}
		return other.follows.contains(me.id) ? 2 : 1;
	}

	List<User> fans(User x) {
		return users.values().stream().filter(u -> u.follows.contains(x.id)).collect(Collectors.toList());
	}

	static int age(String birthday) {
		try {
			return Math.max(0, Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String constellation(String birthday) {
		try {
			LocalDate d = LocalDate.parse(birthday);
			int m = d.getMonthValue();
			return SIGNS[d.getDayOfMonth() >= SIGN_START[m - 1] ? m - 1 : (m + 10) % 12];
		} catch (RuntimeException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- videos

	boolean visible(Video v, User viewer) {
		if (v == null || v.deleted || !v.ready || v.cloud) {
			return false;
		}
		if (viewer != null && viewer.id == v.owner) {
			return true;
		}
		User owner = users.get(v.owner);
		return v.viewType == 1 || (v.viewType == 2 && relation(viewer, owner) == 2);
	}

	List<Comment> commentsOf(long videoId) {
		return comments.stream().filter(c -> c.video == videoId).sorted(Comparator.comparingLong((Comment c) -> c.id)
				.reversed()).collect(Collectors.toList());
	}

	int hotScore(Video v) {
		return v.likes.size() * 3 + v.views + 2 * (v.downloads + v.shares) + commentsOf(v.id).size()
				+ (int) gifts.stream().filter(g -> g.video == v.id).count() * 2;
	}

	/** Users who liked the video or sent a present to it, newest first. */
	List<Map<String, Object>> footers(Video v) {
		record Row(long time, Map<String, Object> item) {
		}
		List<Row> rows = new ArrayList<>();
		v.likes.forEach((uid, t) -> rows.add(new Row(t, u(users.get(uid)))));
		for (Gift g : gifts) {
			if (g.video == v.id) {
				Map<String, Object> m = u(users.get(g.from));
				m.put("GoodsImgUrl", goods.get(g.goods).img);
				rows.add(new Row(g.time, m));
			}
		}
		rows.sort(Comparator.comparingLong(Row::time).reversed());
		return rows.stream().map(Row::item).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- JSON shapes

	Map<String, Object> u(User x) {
		return Json.obj("UserID", x.id, "ZalrilinID", x.zid, "NickName", x.nick, "Avatar", x.avatar, "WeiboNickName",
				x.weiboNick, "WeiboAvatar", x.weiboAvatar);
	}

	/** U plus the details that member lists show. */
	Map<String, Object> person(User x, User viewer) {
		return Json.with(u(x), "Gender", x.gender, "Age", age(x.birthday), "BirthDay", x.birthday, "Constellation",
				constellation(x.birthday), "Signature", x.signature, "PopularityNumbers", x.popularity, "IsFollow",
				relation(viewer, x), "SourceName", "新浪微博", "IsMe", viewer != null && viewer.id == x.id ? 1 : 0);
	}

	/** A member's profile; own=true adds what only the member may see. */
	Map<String, Object> profile(User x, User viewer, boolean own) {
		Map<String, Object> m = person(x, viewer);
		long likes = videos.values().stream().filter(v -> v.owner == x.id && !v.deleted).mapToLong(v -> v.likes.size())
				.sum();
		Json.with(m, "FansNumbers", fans(x).size(), "GoodsNumbers", gifts.stream().filter(g -> g.to == x.id)
				.count(), "LikeNumbers", likes, "CoverUrl", x.cover, "IntroduceVideoUrl", x.intro, "Province",
				x.province, "City", x.city, "ProvinceID", x.provinceId, "CityID", x.cityId, "SourceID", 1,
				"IsBindSinaWeibo", 1, "IsExistSecretVideo", videos.values().stream().anyMatch(v -> v.owner == x.id
						&& v.ready && !v.deleted && !v.cloud && !visible(v, viewer)) ? 1 : 0);
		if (own) {
			Json.with(m, "VirtualCurrency", x.coins, "IsAllowMessage", x.allowMessage, "QuietlyLike", x.quietlyLike,
					"IsBindMobile", 0, "ReceiveLikePush", 1, "ReceiveMessagePush", x.pushMessage, "ReceiveFollowPush",
					x.pushFollow, "ReceiveVideoPush", x.pushVideo);
		}
		return m;
	}

	Map<String, Object> videoBrief(Video v) {
		return Json.obj("VideoID", v.id, "VideoUrl", v.url, "VideoPreviewPic", v.pic);
	}

	/** U of x with each key under a prefix (ByUserID, ReplyNickName...), put into m. */
	void putUser(Map<String, Object> m, String prefix, User x) {
		u(x).forEach((k, v) -> m.put(prefix + k, v));
	}

	/** A comment: its author, and Reply* of the member it answers (if any). */
	Map<String, Object> comment(Comment c) {
		Map<String, Object> m = Json.with(u(users.get(c.user)), "ReviewID", c.id, "Review", c.text, "CreateTime",
				time(c.time), "ReviewType", c.replyUser > 0 ? 1 : 0);
		if (c.replyUser > 0) {
			putUser(m, "Reply", users.get(c.replyUser));
		}
		return m;
	}

	/** A feed item: the poster, the video and its counts, footers and latest comments. */
	Map<String, Object> feed(Video v, User viewer) {
		User owner = users.get(v.owner);
		Map<String, Object> m = u(owner);
		List<Map<String, Object>> review = commentsOf(v.id).stream().limit(3).map(this::comment)
				.collect(Collectors.toList());
		m.putAll(videoBrief(v));
		return Json.with(m, "GoodsNumbers", gifts.stream().filter(g -> g.video == v.id).count(), "LikeNumbers",
				v.likes.size(), "DownloadNumbers", v.downloads, "ShareNumbers", v.shares, "ViewNumbers", v.views,
				"VideoMemo", v.memo, "ReviewNumbers", commentsOf(v.id).size(), "VideoCreateTime", time(v.time),
				"CreateTime", time(v.time), "UnixCreateTime", String.valueOf(v.time / 1000), "City", owner.city,
				"IsLike", viewer != null && v.likes.containsKey(viewer.id) ? 1 : 0, "ShareVideoURL", SHARE_LINK + v.id,
				"Footer", footers(v).stream().limit(20).collect(Collectors.toList()), "Review", review, "ID", v.id);
	}

	/** A log entry: the log's member on top; a share ("A7") adds the video's author as By*. */
	Map<String, Object> logItem(Log l, User viewer) {
		Video v = videos.get(l.video);
		Map<String, Object> m = feed(v, viewer);
		m.putAll(u(users.get(l.user)));
		Json.with(m, "LogType", l.type, "LogID", l.id, "ID", l.id, "CreateTime", time(l.time), "UnixCreateTime",
				String.valueOf(l.time / 1000));
		if ("A7".equals(l.type)) {
			putUser(m, "By", users.get(v.owner));
		}
		return m;
	}

	/** A reminder with the other member of it (the sender when received) and its video. */
	Map<String, Object> remind(Remind r, boolean received) {
		Map<String, Object> m = Json.with(videoBrief(videos.get(r.video)), "LogID", r.id, "RemindContent", r.content,
				"RemindTime", time(r.remindTime), "CreateTime", time(r.time), "AcceptType", r.accept);
		m.putAll(u(users.get(received ? r.from : r.to)));
		return m;
	}

	Map<String, Object> goodsItem(Goods g) {
		return Json.obj("GoodsID", g.id, "GoodsName", g.name, "GoodsImgUrl", g.img);
	}

	// ---------------------------------------------------------------- unread counts

	boolean messageVisible(Message msg, long userId) {
		Group g = groups.stream().filter(x -> x.id == msg.group).findFirst().orElse(null);
		return g != null && msg.id > g.cleared.getOrDefault(userId, 0L);
	}

	List<Comment> reviewsFor(User me) {
		return comments.stream().filter(c -> c.user != me.id && (c.replyUser == me.id || (videos.get(c.video).owner
				== me.id && !videos.get(c.video).deleted))).sorted(Comparator.comparingLong((Comment c) -> c.id)
				.reversed()).collect(Collectors.toList());
	}

	Map<String, Object> unread(User me) {
		if (me == null) {
			return Json.obj("MessageNums", 0, "ReviewMessageNums", 0, "SystemMessageNums", 0);
		}
		// conversations with unread messages: the app takes one off per conversation read
		long msgs = messages.stream().filter(m -> m.to == me.id && !m.read && messageVisible(m, me.id)).map(m -> m.group)
				.distinct().count();
		long reviews = reviewsFor(me).stream().filter(c -> c.id > me.reviewSeen).count();
		long sys = systemMessages.stream().filter(s -> s.to == me.id && s.id > me.systemSeen).count();
		return Json.obj("MessageNums", msgs, "ReviewMessageNums", reviews, "SystemMessageNums", sys);
	}

	// ---------------------------------------------------------------- helpers for the handlers

	void notify(long to, long from, String type, long video, int points) {
		if (to == from) {
			return;
		}
		SysMsg s = new SysMsg();
		s.id = id();
		s.to = to;
		s.from = from;
		s.type = type;
		s.video = video;
		s.points = points;
		s.time = now();
		systemMessages.add(s);
	}

	void addLog(long user, long video, String type, long time) {
		Log l = new Log();
		l.id = id();
		l.user = user;
		l.video = video;
		l.type = type;
		l.time = time;
		logs.add(l);
	}

	Comment addComment(long video, long user, long replyUser, String text, long time) {
		Comment c = new Comment();
		c.id = id();
		c.video = video;
		c.user = user;
		c.replyUser = replyUser;
		c.text = text;
		c.time = time;
		comments.add(c);
		return c;
	}

	void addGift(long from, long to, long goods, long video, int type, long time) {
		Gift g = new Gift();
		g.id = id();
		g.from = from;
		g.to = to;
		g.goods = goods;
		g.video = video;
		g.type = type;
		g.time = time;
		gifts.add(g);
	}

	void addRemind(long from, long to, long video, String content, long remindTime, long time) {
		Remind r = new Remind();
		r.id = id();
		r.from = from;
		r.to = to;
		r.video = video;
		r.content = content;
		r.remindTime = remindTime;
		r.time = time;
		reminds.add(r);
	}

	/** The members of these ids, the last one added first. */
	List<User> latestFirst(java.util.Collection<Long> ids) {
		List<User> list = new ArrayList<>();
		ids.forEach(id -> list.add(0, users.get(id)));
		return list;
	}

	/** Adds a video to the owner's collection under its author. */
	void keep(long owner, Video v) {
		Mine m = mine.stream().filter(x -> x.owner == owner && x.assistant == v.owner).findFirst().orElse(null);
		if (m == null) {
			m = new Mine();
			m.id = id();
			m.owner = owner;
			m.assistant = v.owner;
			mine.add(m);
		}
		m.videos.add(v.id);
	}

	<T> List<T> filter(List<T> list, Predicate<T> p) {
		return list.stream().filter(p).collect(Collectors.toList());
	}
}
