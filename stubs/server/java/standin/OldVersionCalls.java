package standin;

/** The stand-in server's calls for the older version's screens: coupons, local food (issue O). */
class OldVersionCalls implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
	}
}
