/*
 * Part of the engine stand-in (see Engine): the SIP calls and the media engine: dialling, answering, hold, transfer,
 * conference, paging, voicemail, DTMF, line keys, and the remote parties that call in.
 */
package standin;

final class Calls implements Engine.Area {
	private final Engine engine;

	Calls(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
	}
}
