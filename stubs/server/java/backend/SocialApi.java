// Stand-in for the app's backend server: private messages, comment and system messages, presents and coins,
// and cloud reminders between friends.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SocialApi {

	private SocialApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("get-message-group-list", r -> {
			Store.User me = r.user();
			List<Store.Message> last = new ArrayList<>();
			for (Store.Group g : r.s.groups) {
				r.s.messages.stream().filter(x -> x.group == g.id && r.s.messageVisible(x, me.id) && (g.a == me.id
						|| g.b == me.id)).max(Comparator.comparingLong(x -> x.id)).ifPresent(last::add);
			}
			last.sort(Comparator.comparingLong((Store.Message x) -> x.id).reversed());
			return r.page(last, x -> {
				return Json.with(r.s.u(r.s.user(x.from == me.id ? x.to : x.from)), "MessageGroupID", x.group,
						"LastMessage", message(r.s, x));
			}, 10);
		});
		m.put("get-message-list", r -> {
			Store.User me = r.user(), other = r.other("uid");
			Store.Group g = group(r.s, me.id, other.id, false);
			List<Store.Message> list = r.s.filter(r.s.messages, x -> g != null && x.group == g.id && r.s
					.messageVisible(x, me.id));
			list.sort(Comparator.comparingLong((Store.Message x) -> x.id).reversed());
			List<Object> page = r.page(list, x -> message(r.s, x), 10);
			list.stream().filter(x -> x.to == me.id).forEach(x -> x.read = true);
			return Json.obj("IsFollow", r.s.relation(me, other), "MessageGroupID", g == null ? 0 : g.id, "Messages",
					page);
		});
		m.put("add-message", r -> {
			Store.User me = r.user(), to = r.other("uid");
			boolean ok = to.id != me.id && !r.text("content").isEmpty() && !to.blocked.contains(me.id)
					&& (to.allowMessage == 1 || r.s.relation(to, me) > 0);
			Store.Message x = ok ? send(r.s, me, to, r.text("content"), 0, 0) : null;
			Store.Group g = group(r.s, me.id, to.id, false);
			return Json.obj("sendResult", ok, "messageCode", r.text("messageCode"), "MessageGroupID", x != null
					? x.group : g == null ? 0 : g.id);
		});
		m.put("delete-message-group", r -> {
			long me = r.user().id, gid = r.lng("gid", -1);
			for (Store.Group g : r.s.groups) {
				if (g.id == gid && (g.a == me || g.b == me)) {
					g.cleared.put(me, r.s.id());
					return true;
				}
			}
			return false;
		});
		m.put("get-review-message", r -> {
			Store.User me = r.user();
			List<Store.Comment> list = r.s.reviewsFor(me);
			list.stream().mapToLong(c -> c.id).max().ifPresent(id -> me.reviewSeen = Math.max(me.reviewSeen, id));
			return r.page(list, c -> {
				Map<String, Object> item = r.s.comment(c);
				item.putAll(r.s.videoBrief(r.s.videos.get(c.video)));
				return item;
			}, 10);
		});
		m.put("get-system-message", r -> {
			Store.User me = r.user();
			List<Store.SysMsg> list = r.s.filter(r.s.systemMessages, x -> x.to == me.id);
			list.sort(Comparator.comparingLong((Store.SysMsg x) -> x.id).reversed());
			list.stream().mapToLong(x -> x.id).max().ifPresent(id -> me.systemSeen = Math.max(me.systemSeen, id));
			return r.page(list, x -> {
				Store.User from = r.s.user(x.from);
				Map<String, Object> item = Json.with(r.s.u(from), "CreateTime", Store.time(x.time), "LogType", x.type,
						"IsFollow", r.s.relation(me, from));
				Store.Video v = r.s.videos.get(x.video);
				if (v != null) {
					item.put("Video", Json.with(r.s.videoBrief(v), "Status", v.deleted ? 0 : 1, "Popularity",
							x.points));
				}
				return item;
			}, 10);
		});
		m.put("get-goods-list", r -> r.page(new ArrayList<>(r.s.goods.values()), g -> Json.with(r.s.goodsItem(g),
				"GoodsPrice", g.price, "Popularity", g.popularity), 120));
		m.put("give-goods", SocialApi::give);
		m.put("get-goods-message", r -> {
			Store.User x = r.lng("uid", 0) <= 0 ? r.user() : r.other("uid");
			List<Store.Gift> list = r.s.filter(r.s.gifts, g -> g.to == x.id);
			list.sort(Comparator.comparingLong((Store.Gift g) -> g.id).reversed());
			return r.page(list, g -> {
				Store.Goods goods = r.s.goods.get(g.goods);
				Map<String, Object> item = Json.with(r.s.u(r.s.user(g.from)), "CreateTime", Store.time(g.time),
						"Popularity", goods.popularity, "LogType", String.valueOf(g.type), "VideoID", g.video);
				item.putAll(r.s.goodsItem(goods));
				return item;
			}, 12);
		});
		m.put("chang-currency-list", r -> {
			List<Object> out = new ArrayList<>();
			r.s.currencies.forEach(c -> out.add(Json.obj("ID", c.id, "VirtualCurrency", c.coins, "Present",
					c.present, "Price", c.price, "ChangKey", c.key, "Status", c.status)));
			return out;
		});
		m.put("add-currency", r -> {
			Store.User me = r.user();
			Store.Currency c = r.s.currencies.stream().filter(x -> x.id == r.lng("productID", -1) && x.key.equals(
					r.text("changKey")) && x.status == 1).findFirst().orElseThrow(() -> new ApiError(102, "充值项目不存在"));
			me.coins += c.coins + c.present;
			return Json.obj("virtualCurrency", me.coins);
		});
		m.put("login-get-free200", r -> {
			Store.User me = r.user();
			boolean first = !me.freeClaimed;
			if (first) {
				me.freeClaimed = true;
				me.coins += 200;
			}
			return Json.obj("virtualCurrency", me.coins, "status", first ? 1 : 0);
		});
		m.put("yun-remind", r -> {
			Store.User me = r.user(), to = r.other("uid");
			Store.Video v = r.s.videos.get(r.lng("vid", -1));
			long seconds = r.lng("rtime", 0);
			if (to.id == me.id) {
				throw new ApiError(107, "不能对自己进行当前操作");
			}
			if (v == null || v.deleted || !v.ready || (v.owner != me.id && !r.s.visible(v, me)) || seconds <= 0
					|| to.blocked.contains(me.id)) {
				throw new ApiError(102, "提醒参数不正确");
			}
			r.s.addRemind(me.id, to.id, v.id, r.text("content"), seconds * 1000, r.s.now());
			return true;
		});
		m.put("get-yun-remind", r -> {
			Store.User me = r.user();
			// type 2: sent to me and not yet answered; 1: the ones I sent, with the friend's answer
			boolean received = r.num("type", 2) == 2;
			List<Store.Remind> list = r.s.filter(r.s.reminds, x -> received ? x.to == me.id && !x.toDeleted
					&& x.accept == 0 : x.from == me.id && !x.fromDeleted);
			list.sort(Comparator.comparingLong((Store.Remind x) -> x.id).reversed());
			List<Object> out = new ArrayList<>();
			list.forEach(x -> out.add(r.s.remind(x, received)));
			if (received) {
				list.forEach(x -> x.read = true);
			}
			return out;
		});
		m.put("operation-yun-remind", r -> {
			long me = r.user().id, id = r.lng("id", -1);
			int type = r.num("type", 0);
			Store.Remind x = r.s.reminds.stream().filter(y -> y.id == id && y.to == me && !y.toDeleted).findFirst()
					.orElseThrow(() -> new ApiError(102, "提醒不存在"));
			if (type != 1 && type != 2) {
				throw new ApiError(102, "操作不正确");
			}
			x.accept = type;
			x.read = true;
			if (type == 1 && !r.s.videos.get(x.video).deleted) {
				r.s.keep(me, x.video);
			}
			return true;
		});
		m.put("delete-yun-remind-mark", r -> {
			long me = r.user().id;
			List<Long> ids = r.ids("id");
			boolean any = false;
			for (Store.Remind x : r.s.reminds) {
				if (ids.contains(x.id) && (x.from == me || x.to == me)) {
					x.fromDeleted |= x.from == me;
					x.toDeleted |= x.to == me;
					any = true;
				}
			}
			return any;
		});
		m.put("get-new-yun-remind-info", r -> {
			long me = r.user().id;
			List<Store.Remind> unread = r.s.filter(r.s.reminds, x -> x.to == me && !x.read && !x.toDeleted);
			r.extra.put("notReadRemindNums", unread.size());
			return unread.stream().max(Comparator.comparingLong(x -> x.id)).map(x -> (Object) r.s.remind(x, true))
					.orElse(null);
		});
	}

	/** Presents: the giver pays the price, the receiver gains its popularity (108 when short of coins). */
	private static Object give(Req r) {
		Store.User me = r.user(), to = r.other("uid");
		Store.Goods goods = r.s.goods.get(r.lng("gid", -1));
		int type = r.num("type", 1);
		long vid = r.lng("vid", 0);
		if (to.id == me.id) {
			throw new ApiError(107, "不能给自己送礼");
		}
		if (goods == null || type < 1 || type > 3 || (vid > 0 && r.s.videos.get(vid) == null)) {
			throw new ApiError(102, "礼物参数不正确");
		}
		if (me.coins < goods.price) {
			throw new ApiError(108, "A币不足，请先充值");
		}
		me.coins -= goods.price;
		to.popularity += goods.popularity;
		r.s.addGift(me.id, to.id, goods.id, type == 2 ? Math.max(vid, 0) : 0, type, r.s.now());
		if (type == 3) {
			send(r.s, me, to, "[礼物]" + goods.name, 1, goods.id);
		}
		return Json.obj("virtualCurrency", me.coins, "popularity", goods.popularity);
	}

	static Store.Message send(Store s, Store.User from, Store.User to, String text, int type, long goods) {
		Store.Message x = new Store.Message();
		x.id = s.id();
		x.group = group(s, from.id, to.id, true).id;
		x.from = from.id;
		x.to = to.id;
		x.text = text;
		x.type = type;
		x.goods = goods;
		x.time = s.now();
		s.messages.add(x);
		return x;
	}

	static Store.Group group(Store s, long a, long b, boolean create) {
		for (Store.Group g : s.groups) {
			if ((g.a == a && g.b == b) || (g.a == b && g.b == a)) {
				return g;
			}
		}
		if (!create) {
			return null;
		}
		Store.Group g = new Store.Group();
		g.id = s.id();
		g.a = a;
		g.b = b;
		s.groups.add(g);
		return g;
	}

	private static Map<String, Object> message(Store s, Store.Message x) {
		Store.User from = s.user(x.from), to = s.user(x.to);
		Store.Goods g = s.goods.get(x.goods);
		return Json.obj("SendUserID", from.id, "SendZalrilinID", from.zid, "ReceiveUserID", to.id,
				"ReceiveZalrilinID", to.zid, "Message", x.text, "ReadStatus", x.read ? 1 : 0, "CreateTime", Store.time(
						x.time), "MessageType", x.type, "GoodsID", x.goods, "GoodsName", g == null ? "" : g.name,
				"GoodsImgUrl", g == null ? "" : g.img);
	}
}
