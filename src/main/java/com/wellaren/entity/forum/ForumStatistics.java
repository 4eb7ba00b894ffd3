package com.wellaren.entity.forum;

/** The forum's figures; each is null when the server did not give it. */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
