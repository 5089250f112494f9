/*
 * Part of the engine stand-in (see Engine): finding the gateway on the network and pairing with it (IGCP), which hands
 * the phone its account.
 */
package standin;

final class Pairing implements Engine.Area {
	private final Engine engine;

	Pairing(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
	}
}
