/*
 * Part of the engine stand-in (see Engine): the account's call features that the app configures (DND, forwarding,
 * call waiting), which the gateway keeps and reports back.
 */
package standin;

final class Features implements Engine.Area {
	private final Engine engine;

	Features(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
	}
}
