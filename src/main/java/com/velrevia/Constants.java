package com.velrevia;

/**
 * Ids and addresses shared by the screens: the GCM sender id, the VK application id and the
 * public site that shared posts link to.
 */
public class Constants {
	public static final String GCM_ID = "752843166513";
	public static final String VK_API_ID = "4311978";
	public static final String DOMAIN = "https://www.sample-backend.example";
}
