// Stand-in for the app's backend server: video feeds and categories, uploads, comments, likes, footers,
// views, downloads and shares, assistant packages (rank lists, pay, download) and kept assistant videos,
// and campaigns.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class VideoApi {

	private VideoApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("get-hot-video-type-list", r -> {
			List<Object> out = new ArrayList<>();
			r.s.categories.forEach((id, name) -> out.add(Json.obj("VideoTypeID", id, "VideoTypePic", "/category/"
					+ id + ".png", "VideoTypeName", name)));
			return out;
		});
		m.put("aipai-list", r -> {
			if ("follow".equals(r.text("type"))) {
				Store.User me = r.user();
				List<Store.Log> logs = r.s.filter(r.s.logs, l -> (l.user == me.id || me.follows.contains(l.user))
						&& r.s.visible(r.s.videos.get(l.video), me));
				logs.sort(Comparator.comparingLong((Store.Log l) -> l.time).reversed());
				return r.page(logs, l -> r.s.logItem(l, me), 10);
			}
			if (!"new".equals(r.text("type"))) {
				throw new ApiError(102, "未知的列表");
			}
			return r.page(newest(r, v -> true), v -> r.s.feed(v, r.me), 10);
		});
		m.put("aipai-hot-type-list", r -> {
			int category = r.num("type", 0);
			List<Store.Video> list = newest(r, v -> category <= 0 || v.category == category);
			list.sort(Comparator.comparingInt((Store.Video v) -> r.s.hotScore(v)).reversed());
			return r.page(list, v -> r.s.feed(v, r.me), 10);
		});
		m.put("upload-file", r -> upload(r, false));
		m.put("yun-upload-file", r -> upload(r, true));
		m.put("get-video-review-list", r -> {
			List<Store.Comment> list = r.s.commentsOf(r.video("vid").id);
			long last = r.lng("lastID", 0);
			if (last > 0) {
				list = r.s.filter(list, c -> c.id < last);
				r.p.put("pageIndex", "1");
			}
			return r.page(list, r.s::comment, 10);
		});
		m.put("add-review", r -> review(r, 0));
		m.put("reply-review", r -> review(r, r.other("ruid").id));
		m.put("delete-review", r -> {
			Store.User me = r.user();
			long rid = r.lng("rid", -1);
			return r.s.comments.removeIf(c -> c.id == rid && (c.user == me.id || r.s.videos.get(c.video).owner
					== me.id));
		});
		m.put("view-video", r -> {
			r.video("vid").views++;
			return true;
		});
		m.put("download-video", r -> {
			Store.Video v = othersVideo(r);
			v.downloads++;
			r.s.user(v.owner).popularity++;
			r.s.keep(r.me.id, v);
			r.s.notify(v.owner, r.me.id, "A6", v.id, 1);
			return 1;
		});
		m.put("like-video", r -> {
			Store.User me = r.user();
			Store.Video v = r.video("vid");
			if (v.likes.containsKey(me.id) || v.owner == me.id) {
				v.likes.putIfAbsent(me.id, r.s.now());
				return true;
			}
			v.likes.put(me.id, r.s.now());
			r.s.user(v.owner).popularity++;
			r.s.notify(v.owner, me.id, "A2", v.id, 1);
			return 1;
		});
		m.put("cancle-like-video", r -> r.video("vid").likes.remove(r.user().id) != null);
		m.put("get-footer", r -> r.page(r.s.footers(r.video("videoID")), f -> f, 20));
		m.put("share-video", r -> {
			Store.Video v = r.video("vid");
			v.shares++;
			return Store.SHARE_LINK + v.id;
		});
		m.put("share-video-to-log", r -> {
			Store.Video v = othersVideo(r);
			if (r.s.logs.stream().noneMatch(l -> l.user == r.me.id && l.video == v.id && "A7".equals(l.type))) {
				r.s.addLog(r.me.id, v.id, "A7", r.s.now());
			}
			v.shares++;
			r.s.user(v.owner).popularity++;
			return 1;
		});
		m.put("delete-video", r -> {
			Store.Video v = r.video("vid");
			if (v.owner != r.user().id) {
				throw new ApiError(102, "只能删除自己的视频");
			}
			v.deleted = true;
			r.s.logs.removeIf(l -> l.video == v.id);
			return true;
		});
		m.put("cancle-video-to-log", r -> {
			long me = r.user().id, vid = r.lng("vid", -1);
			if (!r.s.logs.removeIf(l -> l.user == me && l.video == vid && "A7".equals(l.type))) {
				throw new ApiError(102, "日志不存在");
			}
			return true;
		});
		m.put("rank", VideoApi::rank);
		m.put("pay-assistant", r -> {
			Store.User me = r.user();
			Store.Pack p = pack(r);
			if (!p.free && !p.paid.contains(me.id)) {
				if (me.coins < p.price) {
					throw new ApiError(108, "A币不足，请先充值");
				}
				me.coins -= (int) Math.ceil(p.price);
				p.paid.add(me.id);
			}
			return Json.obj("VideoZipUrl", zip(p), "VirtualCurrency", me.coins);
		});
		m.put("download-package", r -> {
			Store.User me = r.user();
			Store.Pack p = pack(r);
			if (!p.free && !p.paid.contains(me.id)) {
				throw new ApiError(102, "请先解锁该助理包");
			}
			if (p.downloaded.add(me.id)) {
				p.downloads++;
			}
			p.videos.forEach(v -> r.s.keep(me.id, v));
			return true;
		});
		m.put("get-assistant-video-list", r -> {
			long id = r.lng("id", -1);
			List<Store.Video> list = new ArrayList<>();
			r.s.mine.stream().filter(x -> x.id == id).forEach(x -> x.videos.forEach(v -> list.add(r.s.videos.get(
					v))));
			return r.page(r.s.filter(list, v -> !v.deleted), r.s::videoBrief, 10);
		});
		m.put("edit-zalrilin-assistant", r -> {
			long me = r.user().id, uid = r.lng("uid", -1), vid = r.lng("vid", -1);
			boolean removed = false;
			for (Store.Mine x : r.s.mine) {
				removed |= x.owner == me && x.assistant == uid && x.videos.remove(vid);
			}
			r.s.mine.removeIf(x -> x.videos.isEmpty());
			return removed;
		});
		m.put("get-activities-list", r -> {
			List<Store.Campaign> list = new ArrayList<>(r.s.campaigns.values());
			list.sort(Comparator.comparingLong((Store.Campaign c) -> c.id).reversed());
			return r.page(list, VideoApi::campaignItem, 10);
		});
		m.put("get-activities", r -> {
			Store.Campaign c = campaign(r);
			return Json.with(campaignItem(c), "ActionIntro", c.intro, "ActionReward", c.reward, "ActionRule", c.rule,
					"DueTime", Store.time(c.due), "IsJoinAction", r.me != null && c.members.containsKey(r.me.id) ? 1
							: 0, "JoinUserNums", c.members.size());
		});
		m.put("get-activities-users", r -> r.page(r.s.latestFirst(campaign(r).members.keySet()), r.s::u, 10));
		m.put("get-activities-video-list", r -> {
			long id = campaign(r).id;
			return r.page(newest(r, v -> v.actionId == id), v -> r.s.feed(v, r.me), 10);
		});
	}

	/** Two posts: type 1 sends the cover (and makes the video), type 2 the video file for that vid. */
	private static Object upload(Req r, boolean cloud) {
		Store s = r.s;
		Store.User me = r.user();
		byte[] file = r.files.get("s3_file");
		if (file == null || file.length == 0) {
			throw new ApiError(102, "没有上传文件");
		}
		String type = r.text("type");
		if (type.equals("Avatar") || type.equals("CoverUrl")) {
			String path = "/upload/" + me.id + "/" + type.toLowerCase() + "_" + s.id() + ".png";
			s.media.put(path, file);
			if (type.equals("Avatar")) {
				me.avatar = path;
			} else {
				me.cover = path;
			}
			return Json.obj("url", path);
		}
		if (type.equals("1")) {
			Store.Video v = new Store.Video();
			v.id = s.id();
			v.owner = me.id;
			v.cloud = cloud;
			v.memo = r.text("memo");
			v.viewType = cloud ? 3 : Math.min(3, Math.max(1, r.num("viewType", 1)));
			Store.Campaign c = s.campaigns.get(r.lng("actionID", 0));
			v.actionId = !cloud && c != null && c.due > s.now() ? c.id : 0;
			v.pic = "/upload/" + me.id + "/" + v.id + "_pic.png";
			s.media.put(v.pic, file);
			v.time = s.now();
			s.videos.put(v.id, v);
			return Json.obj("videoID", String.valueOf(v.id));
		}
		Store.Video v = s.videos.get(r.lng("vid", -1));
		if (!type.equals("2") || v == null || v.owner != me.id || v.ready || v.deleted) {
			throw new ApiError(102, "上传参数不正确");
		}
		v.url = "/upload/" + me.id + "/" + v.id + ".mp4";
		s.media.put(v.url, file);
		v.ready = true;
		v.time = s.now();
		if (!cloud) {
			s.addLog(me.id, v.id, "A1", s.now());
		}
		if (v.actionId > 0) {
			s.campaigns.get(v.actionId).members.putIfAbsent(me.id, v.time);
		}
		return Json.obj("videoID", String.valueOf(v.id), "VideoUrl", v.url);
	}

	private static Object review(Req r, long replyTo) {
		Store.User me = r.user();
		Store.Video v = r.video("vid");
		if (!r.s.visible(v, me)) {
			throw new ApiError(102, "视频不存在");
		}
		if (r.text("content").isEmpty()) {
			return Json.obj("sendResult", false, "reviewID", 0);
		}
		return Json.obj("sendResult", true, "reviewID", r.s.addComment(v.id, me.id, replyTo, r.text("content"), r.s
				.now()).id);
	}

	private static Object rank(Req r) {
		Store s = r.s;
		int type = r.num("rankType", 1);
		if (type == 2) {
			List<Store.Pack> list = new ArrayList<>(s.packs.values());
			list.sort(Comparator.comparingInt((Store.Pack p) -> p.downloads).reversed());
			return r.page(list, p -> {
				boolean paid = r.me != null && p.paid.contains(r.me.id);
				List<Object> assistants = new ArrayList<>();
				p.assistants.forEach(a -> assistants.add(s.u(s.user(a))));
				return Json.obj("ID", p.id, "Title", p.title, "Description", p.description, "Mark", p.mark, "Price",
						p.price, "Isfree", p.free ? 0 : 1, "DownloadNums", p.downloads, "CreateTime", Store.time(p.time),
						"PreviewUrl", "/package/" + p.id + ".mp4", "TitlePic", "/package/" + p.id + ".png", "PayStatus",
						paid ? 1 : 0, "DownloadStatus", r.me != null && p.downloaded.contains(r.me.id) ? 1 : 0,
						"VideoZipUrl", p.free || paid ? zip(p) : "", "VideoZipSize", String.format("%.1fK", s.media.get(
								zip(p)).length / 1024.0), "Assistants", assistants);
			}, 10);
		}
		List<Store.User> list = s.filter(new ArrayList<>(s.users.values()), u -> r.me == null || u.id != r.me.id);
		if (type == 3) {
			int city = r.user().cityId;
			list = s.filter(list, u -> u.cityId == city);
		}
		list.sort(type == 5 ? Comparator.comparingLong((Store.User u) -> u.id).reversed() : Comparator.comparingInt(
				(Store.User u) -> u.popularity).reversed());
		return r.people(list);
	}

	private static List<Store.Video> newest(Req r, java.util.function.Predicate<Store.Video> p) {
		List<Store.Video> list = r.s.filter(new ArrayList<>(r.s.videos.values()), v -> r.s.visible(v, r.me) && p.test(
				v));
		list.sort(Comparator.comparingLong((Store.Video v) -> v.time).reversed());
		return list;
	}

	/** A video the caller may act on but does not own (107 on one's own video). */
	private static Store.Video othersVideo(Req r) {
		Store.User me = r.user();
		Store.Video v = r.video("vid");
		if (v.owner == me.id) {
			throw new ApiError(107, "不能对自己进行当前操作");
		}
		if (!r.s.visible(v, me)) {
			throw new ApiError(102, "视频不存在");
		}
		return v;
	}

	private static Store.Pack pack(Req r) {
		return Req.found(r.s.packs.get(r.lng("aid", -1)), "助理包不存在");
	}

	private static String zip(Store.Pack p) {
		return "/package/" + p.id + ".zip";
	}

	private static Store.Campaign campaign(Req r) {
		return Req.found(r.s.campaigns.get(r.lng("id", -1)), "活动不存在");
	}

	private static Map<String, Object> campaignItem(Store.Campaign c) {
		return Json.obj("ID", c.id, "ActionName", c.name, "ActionBanner", c.banner);
	}
}
