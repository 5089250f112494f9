/*
 * Part of the engine stand-in (see Engine): finding the gateway on the network and pairing with it (IGCP), which hands
 * the phone its account.
 *
 * IGCPStart(2): the phone searches its Wi-Fi network for the gateway, which answers (OnFoundIG) unless the gateway data
 * says it is absent (igcp.present=0). IGCPStart(1): the phone pairs, as the gateway's pairing key allows: the gateway
 * hands over the account it keeps for paired phones (igcp.account) with OnRegisterAccountInfo (its registrar as proxy
 * and outbound proxy, no second one), and the engine registers with it. IGCPStart(0), the IGCP session of a phone that
 * has its account, and IGCPStop need no answer.
 */
package standin;

final class Pairing implements Engine.Area {
	/** How soon the gateway answers a search on the network (ms). */
	private static final int ANSWER_MS = 200;

	private final Engine engine;

	Pairing(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
		if (!name.equals("IGCPStart") || !present()) {
			return;
		}
		switch ((Integer) args[0]) {
		case 2:
			engine.post(ANSWER_MS, () -> engine.cm.OnFoundIG(1));
			break;
		case 1:
			pair();
			break;
		default:
			break;
		}
	}

	private boolean present() {
		return engine.gateway.getInt("igcp.present", 1) != 0;
	}

	private void pair() {
		String ext = engine.gateway.get("igcp.account", "");
		String password = engine.gateway.password(ext);
		if (password == null) {
			return;
		}
		String registrar = engine.gateway.address();
		int port = engine.gateway.getInt("port", 5070);
		engine.cm.OnRegisterAccountInfo(ext, password, registrar, port, registrar, port, "", 0, "", 0);
		engine.paired(ext, password);
	}
}
