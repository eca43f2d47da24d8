// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups. The app creates and joins no chat
// groups, so the logged-in account has none to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * The body is empty in this stub, while the Easemob SDK's loadAllGroups reads the account's
	 * groups from its local database into memory.
	 */
	public void loadAllGroups() {
	}
}
