// Stand-in for the Easemob chat SDK's ConnectionListener: the chat connection's state changes.
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();

	void onConnecting(String progress);
}
