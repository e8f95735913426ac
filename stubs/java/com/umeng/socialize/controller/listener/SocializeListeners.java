// Stand-in for the Umeng social share SDK: the listener a share reports to.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** status is 200 when the post went out. */
		void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
	}
}
