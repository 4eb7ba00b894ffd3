/*
 * Holds the state the app keeps for one forum module. The account store creates one per module id
 * and fills config, user and statistics from the server. The checks below read config and give
 * false while it is unloaded.
 */
package com.wellaren.entity.forum;

/** What the app holds of one forum module: the server's config, the signed-in user and statistics. */
public final class ForumData {
	public final long moduleId;
	public Config config;
	public User user;
	public ForumStatistics statistics;

	public ForumData(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		// loadUser stores null when the server refuses the session, which turns this false.
		return user != null;
	}

	public boolean isGuestSearchAllowed() {
		// Only the exact string "1" counts. "0", null, an absent key or any other value all give
		// false.
		return config != null && "1".equals(config.guestSearch);
	}

	public boolean isPeopleRestricted() {
		return config != null && "1".equals(config.peopleRestricted);
	}

	public boolean supportsMessages() {
		return config != null && "1".equals(config.messages);
	}

	public boolean supportsConversations() {
		return config != null && "1".equals(config.conversations);
	}

	/** The server's flags, "1" when set. */
	public static final class Config {
		public String guestPeople;
		public String signUpEnabled;
		public String guestSearch;
		public String peopleRestricted;
		public String messages;
		public String conversations;
	}

	public static final class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
