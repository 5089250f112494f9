/*
 * Lazily created singleton that builds configured IpCamera objects.
 */
package com.obbefen.m51.ipcamera;

import net.reecam.ipc.libs.IpCamera;

public class IpcameraClient {
	public static IpcameraClient cameraClient = null;
	private IpCamera camera = null;

	private IpcameraClient() {
	}

	public static synchronized IpcameraClient getInstance() {
		if (cameraClient == null) {
			cameraClient = new IpcameraClient();
		}
		return cameraClient;
	}

	/**
	 * Each call creates a new IpCamera, overwriting the stored one, and passes audio as its
	 * decimal string, so 500 becomes "500".
	 */
	public IpCamera getIpCameraClient(String id, String name, String hostPre,
			String port, String user, String pwd, int audio) {
		 camera = new IpCamera();
		camera.setIdentity(id);
		camera.setName(name);
		camera.setHost(hostPre);
		camera.setPort(port);
		camera.setUser(user);
		camera.setPwd(pwd);
		camera.setAudio_buffer_time(String.valueOf(audio));
		return camera;
	}

}
