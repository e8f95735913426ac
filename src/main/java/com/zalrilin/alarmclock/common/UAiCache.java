package com.zalrilin.alarmclock.common;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import org.apache.http.client.CookieStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state: the signed-in member, the session cookies, pictures held in memory, and the
 * file paths under <external storage>/zalrilin/sns/. Files of other members live in
 * sns/member_<uaiId>/ (cleared by "clear cache"), assistants in sns/assistant_<uaiId>/.
 */
public class UAiCache {

	public static MemberEntity mCurrentMember;
	public static Long current_user_id;
	public static String current_user_uai_id;
	public static CookieStore mCookieStore;
	// 正在播放的提醒
	public static RemindEntity mRemind;

	// Pictures by id, filled by the adapters and ImageDownloadTask (also from background threads)
	public static Map<Long, Bitmap> mAssistantPhotos = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	public static Map<Long, Bitmap> mFriendPhotos = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	public static Map<Long, Bitmap> mVideoPictures = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	public static Map<Long, Bitmap> mPresentPictures = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	private static Map<Long, Bitmap> mVideoThumbnails = Collections.synchronizedMap(new HashMap<Long, Bitmap>());

	private static final String SNS_DIR = "/zalrilin/sns/";

	/**
	 * 助手头像; id 0 is my own video library.
	 */
	public static void putAssistant(Long assistantId, Bitmap photo) {
		mAssistantPhotos.put(assistantId, photo);
	}

	/**
	 * The round picture of a remind's video. Without a video picture the assistant's photo is
	 * used, and without that the photo kept under id 0.
	 */
	public static Bitmap getAssistantVideoThumbnail(Long assistantId, String uaiId, long videoId) {
		Bitmap bitmap = mVideoThumbnails.get(videoId);
		if (bitmap != null) {
			return bitmap;
		}
		AssistantVideoEntity video = UAiAssistantVideoDao.getVideo(videoId);
		if (video != null && video.getThumbnailPath() != null) {
			Bitmap picture = video.getThumbnail(uaiId);
			if (picture != null) {
				bitmap = UAiImageUtil.getCircleBitmap(picture);
				mVideoThumbnails.put(videoId, bitmap);
				return bitmap;
			}
		}
		if (assistantId != null) {
			bitmap = mAssistantPhotos.get(assistantId);
			if (bitmap == null) {
				bitmap = UAiActivityUtil.getImageFromFile(AssistantEntity.getThumbnailPath(uaiId));
				if (bitmap != null) {
					putAssistant(assistantId, bitmap);
				}
			}
		}
		return bitmap != null ? bitmap : mAssistantPhotos.get(0L);
	}

	private static String getMemberDir(String uaiId) {
		return String.format("%s%smember_%s/", Environment.getExternalStorageDirectory(), SNS_DIR, uaiId);
	}

	private static String getMyUaiId() {
		return mCurrentMember != null ? mCurrentMember.getUaiId() : current_user_uai_id;
	}

	/**
	 * 会员头像, e.g. "<external storage>/zalrilin/sns/member_100001/photo.png".
	 */
	public static String getMemberPhotoPath(String uaiId) {
		return getMemberDir(uaiId) + "photo.png";
	}

	public static String getMyPhotoPath() {
		return getMemberPhotoPath(getMyUaiId());
	}

	public static String getMyCoverPath() {
		return getMemberDir(getMyUaiId()) + "cover.png";
	}

	/**
	 * Local copy of a member's video: sns/member_<uaiId>/video/<videoName>, or video_<id>.mp4 for a
	 * blank name.
	 */
	public static String getVideoPath(String uaiId, Long videoId, String videoName) {
		String name = (videoName == null || videoName.trim().length() == 0)
				? String.format("video_%s.mp4", videoId) : videoName;
		return getMemberDir(uaiId) + "video/" + name;
	}

	/**
	 * Local copy of a video's picture, beside the video.
	 */
	public static String getVideoPicPath(String uaiId, Long videoId, String picName) {
		String name = (picName == null || picName.trim().length() == 0)
				? String.format("video_%s.png", videoId) : picName;
		return getMemberDir(uaiId) + "video/" + name;
	}

	/**
	 * 礼物图片: sns/present/present_<id>.png
	 */
	public static String getPresentPicturePath(Long presentId) {
		return String.format("%s%spresent/present_%s.png", Environment.getExternalStorageDirectory(), SNS_DIR,
				presentId);
	}
}
