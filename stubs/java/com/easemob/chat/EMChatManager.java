// Stand-in for the Easemob chat SDK's EMChatManager, working in process instead of with the chat
// service: the chat accounts live in memory. An account is created by its first login; a later login
// must give the same password, else it fails with code -1005 (as does an empty name or password).
// login() answers on a thread of its own, as the SDK does, and then tells the connection listeners.
// The app sends no chat messages through the SDK, so no conversation holds unread messages here.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final int INVALID_PASSWORD_USERNAME = -1005;
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	String getCurrentUser() {
		return currentUser;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!checkAccount(username, password)) {
					callback.onError(INVALID_PASSWORD_USERNAME, "invalid user or password");
					return;
				}
				currentUser = username;
				callback.onSuccess();
				List<ConnectionListener> listeners;
				synchronized (EMChatManager.this) {
					listeners = new ArrayList<ConnectionListener>(connectionListeners);
				}
				for (ConnectionListener listener : listeners) {
					listener.onConnected();
				}
			}
		}).start();
	}

	private synchronized boolean checkAccount(String username, String password) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			return false;
		}
		if (!passwords.containsKey(username)) {
			passwords.put(username, password);
		}
		return passwords.get(username).equals(password);
	}

	public void logout() {
		currentUser = null;
	}

	public synchronized void updateCurrentUserNick(String nick) {
		if (currentUser != null) {
			nicks.put(currentUser, nick);
		}
	}

	public void loadAllConversations() {
		// Conversations are kept in memory only, so there is nothing to load.
	}

	public int getUnreadMsgsCount() {
		return 0;
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}
}
