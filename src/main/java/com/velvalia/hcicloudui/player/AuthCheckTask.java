/*
 * Checks the SDK's authorization expiry on a worker thread and renews it with hciCheckAuth only
 * once it has passed. It then posts an AuthErrorTask or AuthSuccessTask to the view's handler,
 * unless the view was released first.
 */
package com.velvalia.hcicloudui.player;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.AuthExpireTime;

final class AuthCheckTask implements Runnable {

	final JTTtsPlayerView view;
	
	AuthCheckTask(JTTtsPlayerView view) {
		this.view = view;
	}

	@Override
	public final void run() {
        if (view.released) {
            return;
        }
        
        AuthExpireTime aet = new AuthExpireTime();
		HciCloudSys.hciGetAuthExpireTime(aet);
		long expireTime = aet.getExpireTime();
		long currentTime = System.currentTimeMillis();

		// The expiry value is treated as seconds, so it is scaled to milliseconds before being
		// compared with the current epoch time.
		if (expireTime * 1000 <= currentTime) {
			int nRet = HciCloudSys.hciCheckAuth();
			// Checked again because releaseView may set the flag on another thread while
			// hciCheckAuth runs.
			if (view.released) {
				return;
			}
			if (nRet != 0) {
				AuthErrorTask task = new AuthErrorTask(this);
				task.setErrorCode(nRet);
				view.handler.post(task);
				return;
			}
		}

		AuthSuccessTask task = new AuthSuccessTask(this);
		view.handler.post(task);
	}
}
