// Stand-in for the app's HTTP API, used by the tests and the start command (not part of the app).
// Shape of /api-data.json; the same objects then hold the live, mutable state of the server.
package com.tortemex.chb.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
	Map<String, String> version = new LinkedHashMap<>();
	List<User> users = new ArrayList<>();
	List<News> news = new ArrayList<>();
	List<Topic> topics = new ArrayList<>();
	List<Activity> activities = new ArrayList<>();
	List<Photo> photos = new ArrayList<>();
	List<Notice> notices = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();

	static final class User {
		String uid, mobile, password, nickname, avatar;
	}

	/** A news row of column cid, with its detail pictures; likes is the seeded base count. */
	static final class News {
		String id, cid, title, type, tag, imgurl1, imgurl2, imgurl3, imgurl4, videourl;
		int likes;
		List<Map<String, String>> pictures = new ArrayList<>();
	}

	static final class Topic {
		String id, title, image, description;
		List<String> news = new ArrayList<>();
	}

	static final class Activity {
		String id, title, description, startTime, endTime;
		int isOver;
	}

	/** A photo of activity aid uploaded by user uid; likes is the seeded base count. */
	static final class Photo {
		String id, aid, uid, imageUrl, description;
		int likes;
	}

	static final class Notice {
		String uid, title, addTime, content;
	}

	/** type "1" news, "2" activity photo; id is the item's id. */
	static final class Comment {
		String type, id, uid, comment;

		Comment() {
		}

		Comment(String type, String id, String uid, String comment) {
			this.type = type;
			this.id = id;
			this.uid = uid;
			this.comment = comment;
		}
	}
}
