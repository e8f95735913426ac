// Stand-in for the app's backend server: sign-in, profile and settings, follows, friends and Sina friends,
// member spaces, blacklist and reports, config and version check.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class AccountApi {

	private AccountApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("account-login", AccountApi::login);
		m.put("account-logout", r -> {
			r.user();
			r.s.sessions.values().removeIf(id -> id == r.me.id);
			r.me = null;
			r.session(null);
			return true;
		});
		m.put("get-user-info", r -> r.s.profile(r.user(), r.me, true));
		m.put("modify-user-info", AccountApi::modify);
		m.put("modify-user-set", r -> {
			Store.User me = r.user();
			int v = r.num("value", -1) == 0 ? 0 : 1;
			switch (r.text("type")) {
				case "1": me.allowMessage = v; break;
				case "4": me.pushMessage = v; break;
				case "5": me.pushFollow = v; break;
				case "8": me.pushVideo = v; break;
				default: throw new ApiError(102, "未知的设置项");
			}
			return 1;
		});
		m.put("checkupdate", r -> Json.obj("VersionCode", r.s.latestVersion, "VersionName", r.s.latestVersion,
				"DownloadUrl", "http://www.alarmclock-app.example/download/alarmclock-" + r.s.latestVersion + ".apk",
				"Description", ""));
		m.put("get-config", r -> "1".equals(r.text("config_type")) ? r.s.cacheSeconds : Json.obj());
		m.put("feedback", r -> {
			boolean ok = !r.text("content").isEmpty();
			if (ok) {
				r.s.feedback.add((r.me == null ? "guest" : r.me.id) + ": " + r.text("content"));
			}
			return Json.obj("sendResult", ok);
		});
		m.put("follow-user", r -> {
			Store.User me = r.user(), x = r.other("followUserID");
			if (x.id == me.id) {
				throw new ApiError(107, "不能关注自己");
			}
			if (me.follows.remove(x.id)) {
				if (x.official) {
					me.follows.add(x.id);
					throw new ApiError(116, "不能取消关注官方账号");
				}
				return 0;
			}
			follow(r.s, me, x);
			return r.s.relation(me, x);
		});
		m.put("batch-follow-user", r -> {
			Store.User me = r.user();
			for (long id : r.ids("uid")) {
				Store.User x = r.s.user(id);
				if (x != null && x.id != me.id && !me.follows.contains(x.id) && !x.blocked.contains(me.id)) {
					follow(r.s, me, x);
				}
			}
			return true;
		});
		m.put("my-friend", r -> {
			Store.User me = r.user();
			List<Store.User> fans = r.s.fans(me), following = r.s.latestFirst(me.follows);
			List<Store.User> list = "0".equals(r.text("type")) ? fans : "1".equals(r.text("type")) ? following
					: "2".equals(r.text("type")) ? r.s.filter(following, fans::contains) : List.of();
			return r.people(list);
		});
		m.put("user-fans", r -> r.people(r.s.fans(r.other("uid"))));
		m.put("search-users", r -> {
			String k = r.text("keyword").toLowerCase();
			List<Store.User> found = r.s.filter(new ArrayList<>(r.s.users.values()), u -> u.nick.toLowerCase()
					.contains(k) || u.zid.contains(k) || u.weiboNick.toLowerCase().contains(k));
			// the search screen knows 0 (not followed) and 1 (followed) only
			return r.page(found, x -> Json.with(r.s.person(x, r.me), "IsFollow", r.s.relation(r.me, x) > 0 ? 1 : 0), 10);
		});
		m.put("search-sina-in-zalrilin-friend", r -> {
			// the joined tab offers "follow" on every row: list the ones not yet followed
			List<Store.User> on = r.s.filter(new ArrayList<>(r.s.users.values()), u -> sinaFriends(r).contains(
					u.weiboUid) && !r.me.follows.contains(u.id));
			return Json.obj("zalrilinUsers", r.people(on));
		});
		m.put("search-sina-not-in-zalrilin-friend", r -> {
			List<Long> off = r.s.filter(new ArrayList<>(sinaFriends(r)), w -> r.s.userByWeibo(w) == null);
			return Json.obj("sinaUsers", r.page(off, w -> Json.obj("WeiboUserID", w, "WeiboNickName", r.s.weibo
					.getOrDefault(w, "微博用户" + w), "WeiboAvatar", r.s.weiboAvatar(w), "InviteStatus",
					r.me.invited.contains(w) ? 1 : 0), 10));
		});
		m.put("invite-user", r -> {
			boolean any = false;
			for (long uid : r.ids("uid")) {
				if (sinaFriends(r).contains(uid) && r.s.userByWeibo(uid) == null) {
					r.me.invited.add(uid);
					any = true;
				}
			}
			return any;
		});
		m.put("new-user-send-push", r -> {
			Store.User me = r.user();
			for (Store.User u : r.s.users.values()) {
				if (sinaFriends(r).contains(u.weiboUid)) {
					r.s.notify(u.id, me.id, "D1", 0, 0);
				}
			}
			return true;
		});
		m.put("upload-sina-weibo", r -> r.s.posts.add(r.user().weiboUid + ": " + r.user().nick + " joined"));
		m.put("user-space", AccountApi::space);
		m.put("user-center", r -> {
			Store.User me = r.user();
			Map<String, Object> res = r.s.profile(me, me, true);
			String type = r.text("type");
			List<Store.Log> logs = r.s.filter(r.s.logs, l -> l.user == me.id && "video".equals(type) && !r.s.videos
					.get(l.video).deleted);
			logs.sort(Comparator.comparingLong((Store.Log l) -> l.time).reversed());
			res.put("Logs", r.page(logs, l -> r.s.logItem(l, me), 12));
			List<Store.Mine> kept = r.s.filter(r.s.mine, x -> x.owner == me.id && "assistant".equals(type));
			res.put("Assistants", r.page(kept, x -> {
				Map<String, Object> a = r.s.u(r.s.user(x.assistant));
				a.put("ID", x.id);
				return a;
			}, 12));
			return res;
		});
		m.put("operation-black-list", r -> {
			Store.User me = r.user(), x = r.other("uid");
			if (x.id == me.id) {
				throw new ApiError(107, "不能对自己进行当前操作");
			}
			if (!"add".equals(r.text("act"))) {
				return me.blocked.remove(x.id);
			}
			boolean added = me.blocked.add(x.id);
			x.follows.remove(me.id);
			if (!x.official) {
				me.follows.remove(x.id);
			}
			return added;
		});
		m.put("get-black-list", r -> {
			return r.people(r.s.latestFirst(r.user().blocked));
		});
		m.put("report-user", r -> r.s.reports.add(r.user().id + " reports " + r.other("uid").id + " from device "
				+ r.text("deviceNumber")));
	}

	/** Signs in with a Weibo token and uid; the first sign-in of a uid makes the member. */
	private static Object login(Req r) {
		long weiboUid = r.lng("weiboUid", 0);
		if (r.str("accessToken") == null || weiboUid <= 0) {
			throw new ApiError(102, "微博授权无效");
		}
		Store s = r.s;
		Store.User u = s.userByWeibo(weiboUid);
		boolean created = u == null;
		if (created) {
			u = s.newUser(weiboUid, s.weibo.computeIfAbsent(weiboUid, w -> "微博用户" + w));
			u.follows.add(Store.OFFICIAL_ID);
			SocialApi.send(s, s.user(Store.OFFICIAL_ID), u, "欢迎加入！在这里可以和好友互相发送视频提醒。", 0, 0);
		}
		r.me = u;
		String token = s.openSession(u);
		r.session(token);
		Map<String, Object> res = s.profile(u, u, true);
		res.putAll(Json.obj("ZalrilinToken", token, "SourceName", "新浪微博", "NewUser", created ? 1 : 0, "GetFreeAbi",
				u.freeClaimed ? 0 : 1));
		return res;
	}

	private static Object modify(Req r) {
		Store.User me = r.user();
		String col = r.text("colName"), value = r.text("value");
		switch (col) {
			case "NickName":
			case "Signature":
				if (value.isEmpty() || value.length() > (col.equals("NickName") ? 20 : 70)) {
					throw new ApiError(102, "填写不正确");
				}
				if (col.equals("NickName")) {
					me.nick = value;
				} else {
					me.signature = value;
				}
				return Json.obj(col, value);
			case "Gender":
				if (!value.matches("[012]")) {
					throw new ApiError(102, "填写不正确");
				}
				me.gender = Integer.parseInt(value);
				return Json.obj("Gender", me.gender);
			case "BirthDay":
				try {
					LocalDate d = LocalDate.parse(value, DateTimeFormatter.ofPattern("yyyy-M-d"));
					if (d.isAfter(LocalDate.now())) {
						throw new ApiError(102, "填写不正确");
					}
					me.birthday = d.toString();
				} catch (java.time.DateTimeException e) {
					throw new ApiError(102, "填写不正确");
				}
				return Json.obj("BirthDay", me.birthday, "Age", Store.age(me.birthday), "Constellation", Store
						.constellation(me.birthday));
			case "Areas":
				List<Long> ids = r.ids("value");
				if (ids.size() != 2 || ids.get(0) < 0 || ids.get(1) < 0) {
					throw new ApiError(102, "填写不正确");
				}
				me.provinceId = ids.get(0).intValue();
				me.cityId = ids.get(1).intValue();
				me.province = Store.AREAS.getOrDefault(me.provinceId, "");
				me.city = Store.AREAS.getOrDefault(me.cityId, me.cityId == 0 ? "其他" : "");
				return Json.obj("ProvinceID", me.provinceId, "CityID", me.cityId);
			default:
				throw new ApiError(102, "未知的资料项");
		}
	}

	/** A member's space as another member (or a guest) sees it. */
	private static Object space(Req r) {
		Store s = r.s;
		Store.User x = r.other("id"), me = r.me;
		Map<String, Object> res = s.profile(x, me, false);
		String type = r.text("type");
		List<Object> logs;
		if ("video".equals(type) || "like".equals(type)) {
			List<Store.Video> list = s.filter(new ArrayList<>(s.videos.values()), v -> s.visible(v, me) && ("video"
					.equals(type) ? v.owner == x.id : v.likes.containsKey(x.id)));
			list.sort(Comparator.comparingLong((Store.Video v) -> "video".equals(type) ? v.time : v.likes.get(x.id))
					.reversed());
			logs = r.page(list, v -> s.feed(v, me), 12);
		} else if ("goods".equals(type)) {
			Map<Long, Long> counts = s.gifts.stream().filter(g -> g.to == x.id).collect(Collectors.groupingBy(
					g -> g.goods, java.util.LinkedHashMap::new, Collectors.counting()));
			logs = r.page(new ArrayList<>(counts.entrySet()), e -> Json.with(s.goodsItem(s.goods.get(e.getKey())),
					"GoodsNumbers", e.getValue()), 12);
		} else {
			logs = new ArrayList<>();
		}
		res.put("Logs", logs);
		return res;
	}

	static void follow(Store s, Store.User me, Store.User x) {
		if (x.blocked.contains(me.id)) {
			throw new ApiError(117, "对方已将你加入黑名单");
		}
		me.follows.add(x.id);
		s.notify(x.id, me.id, "F", 0, 0);
	}

	private static java.util.Set<Long> sinaFriends(Req r) {
		return r.s.sinaFriends.getOrDefault(r.user().weiboUid, Collections.emptySet());
	}
}
