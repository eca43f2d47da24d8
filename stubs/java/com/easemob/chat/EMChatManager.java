// Stand-in for the Easemob chat SDK's EMChatManager, working in process instead of with the chat
// service. The app's server keeps the chat accounts: it makes each member's account, named by the member's
// id, with addAccount(), and gives the app the account's password, so a login with any password to a name
// so made is taken; any other name, or an empty password, fails with code -1005.
// login() answers on a thread of its own, as the SDK does, and then tells the connection listeners.
// Messages sent with sendMessage() are kept in memory, in the sender's conversation with the receiver
// and in the receiver's conversation with the sender (as received, unread).
// signedInElsewhereForTest() is the service's word that the account signed in on another device: a
// test's own call, it logs the account out here and tells the connection listeners of the conflict.
// resetForTest() stands for a fresh app process: no account logged in, no connection listeners (the
// service's accounts and messages stay).
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
	private static final int INVALID_PASSWORD_USERNAME = -1005;
	private static final EMChatManager instance = new EMChatManager();

	private final Set<String> accounts = new HashSet<String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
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
		return accounts.contains(username) && password != null && password.length() > 0;
	}

	/** The app's server makes a member's chat account (the stand-in server calls it). */
	public synchronized void addAccount(String username) {
		accounts.add(username);
	}

	public void logout() {
		currentUser = null;
	}

	/**
	 * The nick stays in this stub's memory; the real SDK sends it to the chat service.
	 */
	public synchronized void updateCurrentUserNick(String nick) {
		if (currentUser != null) {
			nicks.put(currentUser, nick);
		}
	}

	public void loadAllConversations() {
		// Conversations are kept in memory only, so there is nothing to load.
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		if (currentUser != null && conversations.containsKey(currentUser)) {
			for (EMConversation conversation : conversations.get(currentUser).values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** The logged-in account's conversation with username (empty when nothing was sent yet). */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	private EMConversation conversationOf(String owner, String username) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation conversation = map.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			map.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Sends a message on a thread of its own, as the SDK does: it fails when no account is logged in or no
	 * receiver is set, else it lands in both conversations and the callback hears of success.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					if (message.getFrom() == null || !message.getFrom().equals(currentUser) || message.getTo() == null) {
						callback.onError(-1, "not logged in or no receiver");
						return;
					}
					conversationOf(message.getFrom(), message.getTo()).addMessage(message);
					conversationOf(message.getTo(), message.getFrom()).addMessage(message.copyAsReceived());
				}
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void resetForTest() {
		currentUser = null;
		connectionListeners.clear();
	}

	public void signedInElsewhereForTest() {
		currentUser = null;
		List<ConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<ConnectionListener>(connectionListeners);
		}
		for (ConnectionListener listener : listeners) {
			listener.onDisConnected("conflict");
		}
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}
}
