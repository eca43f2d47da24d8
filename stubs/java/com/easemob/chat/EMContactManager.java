// Stand-in for the Easemob chat SDK's EMContactManager: the logged-in chat account's contacts. The app's
// friends are kept by its own server, and no chat contact is added through the SDK, so the list is empty.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		if (!EMChat.getInstance().isLoggedIn()) {
			throw new EaseMobException("not logged in");
		}
		return new ArrayList<String>();
	}
}
