/*
 * Stand-in for the vendor's cloud speech SDK (see README): the authorisation's expire time in
 * seconds. No authorisation file is ever had here, so it stays 0.
 */
package com.velvalia.hcicloudsdk.common;

public class AuthExpireTime {
	private long expireTime;

	public long getExpireTime() {
		return expireTime;
	}
}
