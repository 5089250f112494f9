/*
 * Part of the engine stand-in (see Engine): the gateway's administration side: login, WAN, Wi-Fi security, account
 * removal, VPN, remote log, firmware.
 */
package standin;

final class Admin implements Engine.Area {
	private final Engine engine;

	Admin(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
	}
}
