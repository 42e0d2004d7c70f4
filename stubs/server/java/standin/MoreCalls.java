package standin;

/** The stand-in server's calls for update check, feedback, share (issue N). */
class MoreCalls implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
	}
}
