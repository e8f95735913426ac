// Stand-in for the app's backend server: the data a fresh server starts with (seeded users, Weibo friends,
// videos, presents, packages, campaigns). Pictures and videos are plain placeholders made here.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Seed {

	private static final long HOUR = 3600_000L;

	private Seed() {
	}

	static void fill(Store s) {
		long base = s.now();
		// id, ZalrilinID, nick, gender, birthday, province, city, weibo uid, weibo nick, popularity
		Object[][] people = { { 1L, "404322", "林小雨", 2, "1996-04-25", 1, 101, 1900000000L, "官方账号", 2005 },
				{ 2L, "404323", "阿杰", 1, "1992-08-15", 1, 101, 1900000002L, "阿杰在微博", 320 },
				{ 3L, "404324", "小美", 2, "1995-12-01", 2, 201, 1900000003L, "小美爱旅行", 450 },
				{ 4L, "404325", "大伟", 1, "1990-03-08", 1, 101, 1900000004L, "大伟早安", 180 },
				{ 5L, "404326", "糖糖", 2, "1998-06-30", 3, 301, 1900000005L, "糖糖", 260 },
				{ 6L, "404327", "老王", 1, "1985-10-10", 2, 201, 1900000006L, "老王", 40 } };
		for (Object[] p : people) {
			Store.User u = new Store.User();
			u.id = (Long) p[0];
			u.zid = (String) p[1];
			u.nick = (String) p[2];
			u.gender = (Integer) p[3];
			u.birthday = (String) p[4];
			u.provinceId = (Integer) p[5];
			u.cityId = (Integer) p[6];
			u.province = Store.AREAS.get(u.provinceId);
			u.city = Store.AREAS.get(u.cityId);
			u.weiboUid = (Long) p[7];
			u.weiboNick = (String) p[8];
			u.popularity = (Integer) p[9];
			u.coins = 300;
			u.freeClaimed = true;
			u.official = u.id == Store.OFFICIAL_ID;
			u.signature = u.nick + "的签名";
			u.avatar = s.putPicture("/avatar/" + u.id + ".png", u.id);
			u.cover = s.putPicture("/cover/" + u.id + ".png", u.id + 3);
			u.weiboAvatar = s.weiboAvatar(u.weiboUid);
			s.users.put(u.id, u);
			s.weibo.put(u.weiboUid, u.weiboNick);
		}
		s.weibo.put(Store.DEFAULT_WEIBO_UID, "微博新人");
		s.weibo.put(1900000101L, "微博好友甲");
		s.weibo.put(1900000102L, "微博好友乙");
		s.weibo.put(1900000103L, "微博好友丙");
		for (long w : new long[] { 1900000002L, 1900000003L, 1900000101L, 1900000102L, 1900000103L }) {
			sinaFriends(s, Store.DEFAULT_WEIBO_UID, w);
		}
		sinaFriends(s, 1900000002L, 1900000003L);
		sinaFriends(s, 1900000002L, 1900000101L);
		for (long id = 2; id <= 6; id++) {
			s.user(id).follows.add(Store.OFFICIAL_ID);
		}
		follow(s, 2, 3, 4);
		follow(s, 3, 2);
		follow(s, 4, 2);
		follow(s, 5, 3);
		follow(s, 6, 2);

		String[] cats = { "搞笑", "萌宠", "生活", "旅行" };
		for (int i = 0; i < cats.length; i++) {
			s.categories.put(i + 1, cats[i]);
			s.putPicture("/category/" + (i + 1) + ".png", 20 + i);
		}
		// owner, category, memo, view type (1 all, 2 mutual followers, 3 private), hours ago
		Object[][] clips = { { 1L, 3, "早安，记得吃早餐", 1, 48 }, { 1L, 3, "喝水时间到", 1, 30 }, { 2L, 1, "今天的搞笑瞬间", 1, 20 },
				{ 2L, 4, "周末去爬山", 1, 10 }, { 2L, 1, "只给自己看", 3, 9 }, { 3L, 2, "我家猫咪", 1, 8 },
				{ 3L, 4, "互相关注才可见的旅行", 2, 7 }, { 4L, 3, "起床啦", 1, 6 }, { 4L, 3, "该睡觉了", 1, 5 },
				{ 5L, 2, "糖糖的午安", 1, 4 }, { 5L, 3, "下午茶提醒", 1, 3 }, { 6L, 1, "老王讲笑话", 1, 2 } };
		for (Object[] c : clips) {
			Store.Video v = new Store.Video();
			v.id = s.id();
			v.owner = (Long) c[0];
			v.category = (Integer) c[1];
			v.memo = (String) c[2];
			v.viewType = (Integer) c[3];
			v.time = base - (Integer) c[4] * HOUR;
			v.url = "/video/" + v.id + ".mp4";
			v.pic = s.putPicture("/video/" + v.id + ".png", v.id);
			s.media.put(v.url, Media.mp4(v.id));
			v.ready = true;
			v.views = 10 * (int) v.id;
			s.videos.put(v.id, v);
		}
		s.videos.values().forEach(v -> s.addLog(v.owner, v.id, "A1", v.time));
		s.addLog(3, 3, "A7", base - HOUR);
		like(s, 3, base, 3, 4);
		like(s, 6, base, 2, 5);
		like(s, 1, base, 2, 3, 4, 5);
		s.addComment(3, 3, 0, "哈哈哈太逗了", base - 19 * HOUR);
		s.addComment(3, 2, 3, "谢谢捧场", base - 18 * HOUR);
		s.addComment(6, 5, 0, "好可爱", base - 7 * HOUR);

		String[] names = { "玫瑰", "蛋糕", "钻戒", "跑车" };
		int[][] prices = { { 10, 1 }, { 50, 6 }, { 520, 60 }, { 1000, 120 } };
		for (int i = 0; i < names.length; i++) {
			Store.Goods g = new Store.Goods();
			g.id = i + 1;
			g.name = names[i];
			g.price = prices[i][0];
			g.popularity = prices[i][1];
			g.img = s.putPicture("/goods/" + g.id + ".png", 30 + i);
			s.goods.put(g.id, g);
		}
		s.addGift(3, 2, 1, 3, 2, base - 17 * HOUR);
		s.addGift(4, 2, 2, 0, 1, base - 16 * HOUR);

		message(s, 3, 2, "周末一起爬山吗？", base - 2 * HOUR);
		message(s, 2, 3, "好啊", base - HOUR).read = true;

		s.addRemind(3, 2, 6, "记得喂猫", base + 24 * HOUR, base - HOUR / 2);

		pack(s, "大伟的早安包", "大伟陪你早起早睡", 0, 5, base - 40 * HOUR, new long[] { 4 }, 8, 9);
		pack(s, "糖糖的午后时光", "糖糖提醒你午休和下午茶", 30, 4, base - 30 * HOUR, new long[] { 5 }, 10, 11);
		pack(s, "双人豪华包", "大伟和糖糖全天陪伴", 500, 5, base - 20 * HOUR, new long[] { 4, 5 }, 8, 9, 10, 11);

		campaign(s, "晒出你的早安视频", "拍一段早安视频叫醒大家", "前三名获得520A币", "上传视频即可参加", base + 30 * 24 * HOUR);
		campaign(s, "春节拜年视频大赛", "用视频给大家拜年", "最佳视频获得跑车一辆", "活动已结束", base - 10 * 24 * HOUR);
		Store.Campaign first = s.campaigns.values().iterator().next();
		s.videos.get(3L).actionId = first.id;
		s.videos.get(6L).actionId = first.id;
		first.members.put(2L, base - 20 * HOUR);
		first.members.put(3L, base - 8 * HOUR);

		Object[][] coins = { { 60, 0, 6.0 }, { 300, 30, 30.0 }, { 980, 120, 98.0 } };
		for (Object[] c : coins) {
			Store.Currency cur = new Store.Currency();
			cur.id = s.currencies.size() + 1;
			cur.coins = (Integer) c[0];
			cur.present = (Integer) c[1];
			cur.price = (Double) c[2];
			cur.key = "zalrilin_coin_" + cur.coins;
			cur.status = 1;
			s.currencies.add(cur);
		}
		String[] caches = { "AipaiTypePicCache", "AipaiTypeListCache", "AipaiNewListCache", "AipaiFollowListCache",
				"ActionListCache", "RankListHongRenCache", "RankListAssistantCache", "RankListZalriLinCache",
				"UserSpaceCache", "UserCenterCache", "GoodsListCache", "ChangListCache", "FriendListCache",
				"FollowListCache", "FansListCache" };
		for (String k : caches) {
			s.cacheSeconds.put(k, k.startsWith("Goods") || k.startsWith("Chang") || k.endsWith("PicCache") ? 86400
					: 600);
		}
	}

	private static void sinaFriends(Store s, long a, long b) {
		s.sinaFriends.computeIfAbsent(a, k -> new java.util.LinkedHashSet<>()).add(b);
		s.sinaFriends.computeIfAbsent(b, k -> new java.util.LinkedHashSet<>()).add(a);
	}

	private static void follow(Store s, long who, long... whom) {
		for (long w : whom) {
			s.user(who).follows.add(w);
		}
	}

	private static void like(Store s, long video, long base, long... users) {
		for (long u : users) {
			s.videos.get(video).likes.put(u, base - HOUR * 12 + u);
		}
	}

	private static Store.Message message(Store s, long from, long to, String text, long time) {
		Store.Message m = SocialApi.send(s, s.user(from), s.user(to), text, 0, 0);
		m.time = time;
		return m;
	}

	static void pack(Store s, String title, String description, double price, int mark, long time,
			long[] assistants, long... videos) {
		Store.Pack p = new Store.Pack();
		p.id = s.packs.size() + 1;
		p.title = title;
		p.description = description;
		p.price = price;
		p.free = price == 0;
		p.mark = mark;
		p.time = time;
		p.downloads = 3 * mark;
		for (long a : assistants) {
			p.assistants.add(a);
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (long v : videos) {
			Store.Video video = s.videos.get(v);
			p.videos.add(v);
			entries.put(video.owner + "_" + v + ".mp4", s.media.get(video.url));
			entries.put(video.owner + "_" + v + ".jpg", Media.picture(v, "jpg"));
		}
		s.putPicture("/package/" + p.id + ".png", p.id);
		s.media.put("/package/" + p.id + ".mp4", Media.mp4(p.id));
		s.media.put("/package/" + p.id + ".zip", Media.zip(entries));
		s.packs.put(p.id, p);
	}

	private static void campaign(Store s, String name, String intro, String reward, String rule, long due) {
		Store.Campaign c = new Store.Campaign();
		c.id = s.campaigns.size() + 1;
		c.name = name;
		c.intro = intro;
		c.reward = reward;
		c.rule = rule;
		c.due = due;
		c.banner = s.putPicture("/action/" + c.id + ".png", c.id);
		s.campaigns.put(c.id, c);
	}
}
