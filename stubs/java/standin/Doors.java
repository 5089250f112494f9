/*
 * Part of the engine stand-in (see Engine): the door phones and IP cameras of the gateway: opening a door and the
 * servers on this machine that send their pictures.
 */
package standin;

final class Doors implements Engine.Area {
	private final Engine engine;

	Doors(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
	}
}
