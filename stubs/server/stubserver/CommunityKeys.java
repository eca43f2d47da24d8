/*
 * Registers the community request keys in the given map; each handler reads parameters through r.p
 * or r.i, queries or changes tables of the Store r.db, and returns a string, null or a JSON
 * object. List keys go through page, which asks Store.page for the currentPage's rows at PAGE per
 * page and maps each through a shaping function, often after newest sorts by descending id.
 * Writing keys check the member and the referenced rows with byId, then insert rows stamped by
 * now(). Uploaded pictures go through pictures, whose ";"-joined names and sizes content turns
 * back into text and image blocks. The mem, housing and business lookups return an empty object
 * for a missing row, so shaping reads "" or 0 instead of failing.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The community keys of the stand-in server: announcements and property phones, neighbour posts with replies,
 * praise and mark, circles, carpools and pets with replies, life knowledge, convenience people, events,
 * lotteries, business activities and the service menus. Also the small helpers ShopKeys shares.
 */
final class CommunityKeys {

	static final int PAGE = 10;

	static void register(Map<String, Handler> keys) {
		// Announcements and property phones
		keys.put("querySocietyAnnouncement", r -> page(r, newest(r.db.where("announcements", "housingId", r.p("housingId"))),
				a -> o("id", a.optInt("id"), "title", a.optString("title"), "addTime", a.optString("addTime"),
						"author", a.optString("author"), "clientContent", a.optString("content"), "viewCount", a.optInt("viewCount"),
						"content", content(r, a.optString("content"), a.optString("image"), "640,360"))));
		keys.put("addSocietyAnnouncementViewCount", r -> {
			JSONObject a = byId(r.db, "announcements", r.p("id"));
			if (a == null) {
				return null;
			}
			Store.set(a, "viewCount", a.optInt("viewCount") + 1);
			return "success";
		});
		keys.put("tenementPhoneNumList", r -> o("list", list(r.db.where("phones", "housingId", r.p("phone.housingId")),
				p -> o("pName", p.optString("pName"), "pFixedTelephone", p.optString("pFixedTelephone"),
						"pMobilePhone", p.optString("pMobilePhone")))));

		// Neighbour posts
		keys.put("querySocietyPostType", r -> o("list", list(all(r.db, "postTypes"), t -> o("id", t.optInt("id"),
				"typeName", t.optString("typeName"), "clientTypeName", t.optString("clientTypeName"),
				"typeCount", filter(all(r.db, "posts"), p -> p.optInt("typeId") == t.optInt("id")
						&& (r.p("housingId") == null || eq(p.opt("housingId"), r.p("housingId")))).size()))));
		keys.put("querySocietyCardList", r -> page(r, newest(filter(all(r.db, "posts"), p -> p.optInt("groupId") == 0
				&& (r.p("postsTypeId") == null || eq(p.opt("typeId"), r.p("postsTypeId")))
				&& (r.p("postsTitle") == null || p.optString("title").contains(r.p("postsTitle")))
				&& (r.p("memberId") == null || eq(p.opt("memberId"), r.p("memberId")))
				&& (r.p("housingId") == null || eq(p.opt("housingId"), r.p("housingId")))
				&& (r.p("areaId") == null || eq(areaOf(r.db, p.opt("housingId")), r.p("areaId")))
				&& (r.p("boroughId") == null || eq(boroughOf(r.db, p.opt("housingId")), r.p("boroughId"))))),
				p -> card(r, p, r.p("myMId"))));
		keys.put("queryCardDetail", r -> {
			JSONObject p = byId(r.db, "posts", r.p("postsId"));
			if (p == null) {
				return null;
			}
			Store.set(p, "browseCount", p.optInt("browseCount") + 1);
			JSONObject c = card(r, p, r.p("myMId"));
			Store.set(c, "alreadyGood", has(r.db, "postGoods", p.optInt("id"), r.p("myMId")));
			Store.set(c, "postsContent", content(r, p.optString("content"), p.optString("pictures"), p.optString("pictureSize")));
			return c;
		});
		keys.put("queryCardDetailReply", r -> page(r, filter(r.db.where("postReplies", "themeId", r.p("themeId")),
				x -> x.optInt("followId") == 0), x -> {
					List<JSONObject> sub = r.db.where("postReplies", "followId", x.optInt("id"));
					JSONObject reply = reply(r, x);
					Store.set(reply, "replyList", list(sub.subList(0, Math.min(3, sub.size())), y -> subReply(r, y)));
					Store.set(reply, "replyAllRow", sub.size());
					return Store.set(reply, "replyOverRow", Math.max(0, sub.size() - 3));
				}));
		keys.put("queryCardDetailReplyList", r -> {
			JSONObject page = page(r, r.db.where("postReplies", "followId", r.p("followId")), y -> subReply(r, y));
			Store.set(page, "replyAllRow", page.remove("allRow"));
			return Store.set(page, "replyList", page.remove("list"));
		});
		keys.put("addSocietyCard", r -> {
			if (r.db.byId("members", intOf(r.p("memberId"))) == null || empty(r.p("postsTitle"))) {
				return "false";
			}
			String[] pics = pictures(r);
			r.db.insert("posts", o("memberId", r.i("memberId"), "housingId", intOf(r.p("housingId")), "typeId", intOf(r.p("postsTypeId")),
					"groupId", 0, "title", r.p("postsTitle"), "content", r.p("postsContent"), "pictures", pics[0],
					"pictureSize", pics[1], "browseCount", 0, "marrow", "no", "from", r.p("postsFrom"), "addTime", now()));
			return "true";
		});
		keys.put("addSocietyCardReply", r -> {
			if (r.db.byId("members", intOf(r.p("memberId"))) == null || byId(r.db, "posts", r.p("themeId")) == null) {
				return null;
			}
			String[] pics = pictures(r);
			return reply(r, r.db.insert("postReplies", o("themeId", r.i("themeId"), "followId", 0, "memberId", r.i("memberId"),
					"replyMemberId", byId(r.db, "posts", r.p("themeId")).optInt("memberId"), "housingId", intOf(r.p("housingId")),
					"content", r.p("postsContent"), "pictures", pics[0], "pictureSize", pics[1], "addTime", now())));
		});
		keys.put("addSocietyCardReplyToReple", r -> {
			JSONObject follow = byId(r.db, "postReplies", r.p("followId"));
			if (r.db.byId("members", intOf(r.p("memberId"))) == null || follow == null
					|| follow.optInt("themeId") != intOf(r.p("themeId")) || r.db.byId("members", intOf(r.p("replyMemberId"))) == null) {
				return null;
			}
			return subReply(r, r.db.insert("postReplies", o("themeId", r.i("themeId"), "followId", r.i("followId"),
					"memberId", r.i("memberId"), "replyMemberId", r.i("replyMemberId"), "housingId", intOf(r.p("housingId")),
					"content", r.p("postsContent"), "pictures", "", "pictureSize", "", "addTime", now())));
		});
		keys.put("operateSocietyCardGood", r -> operate(r, "postGoods"));
		keys.put("queryNeighborList", r -> page(r, filter(r.db.where("members", "housingId", r.p("hoursingId")),
				m -> !eq(m.opt("id"), r.p("memberId")) && ("null".equals(r.p("sex")) || r.p("sex") == null || eq(m.opt("sex"), r.p("sex")))),
				m -> o("memberId", m.optInt("id"), "memberImage", m.optString("photo"), "nickName", m.optString("nickName"),
						"memberName", m.optString("userName"), "memberSex", m.optString("sex"), "signature", m.optString("signature"))));

		// Circles
		keys.put("queryCricleList", r -> page(r, all(r.db, "circles"), g -> o("id", g.optInt("id"), "name", g.optString("name"),
				"logo", g.optString("logo"), "cardCount", r.db.where("posts", "groupId", g.optInt("id")).size(),
				"memberCount", r.db.where("circleMembers", "groupId", g.optInt("id")).size(), "content", g.optString("content"))));
		keys.put("queryMemberCircleList", r -> o("list", list(r.db.where("circleMembers", "memberId", r.p("myId")), gm -> {
			JSONObject g = r.db.byId("circles", gm.optInt("groupId"));
			return o("groupId", g.optInt("id"), "memberId", gm.optInt("memberId"), "groupName", g.optString("name"),
					"groupCoutent", g.optString("content"), "groupMemberId", gm.optInt("id"), "background", g.optString("background"),
					"groupLogo", g.optString("logo"), "groupCardCount", r.db.where("posts", "groupId", g.optInt("id")).size(),
					"groupMemberCount", r.db.where("circleMembers", "groupId", g.optInt("id")).size(),
					"groupAddTime", g.optString("addTime"), "groupState", g.optString("state"));
		})));
		keys.put("queryCircleDetails", r -> {
			JSONObject g = byId(r.db, "circles", r.p("groupId"));
			if (g == null) {
				return "no_result";
			}
			int id = g.optInt("id");
			JSONObject owner = mem(r.db, g.opt("memberId"));
			JSONObject mine = joined(r.db, id, r.p("myId"));
			List<JSONObject> att = filter(r.db.where("attentions", "memberId", r.p("myId")), a -> a.optInt("replyMemberId") == owner.optInt("id"));
			return o("id", id, "name", g.optString("name"), "logo", g.optString("logo"),
					"groupTypeFatherId", g.optInt("fatherTypeId"), "groupTypeSecondId", g.optInt("secondTypeId"),
					"cardCount", r.db.where("posts", "groupId", id).size(), "memberCount", r.db.where("circleMembers", "groupId", id).size(),
					"content", g.optString("content"), "memberId", owner.optInt("id"), "memberName", owner.optString("userName"),
					"nickName", owner.optString("nickName"), "memberImg", owner.optString("photo"), "sex", owner.optString("sex"),
					"signature", owner.optString("signature"),
					"attentionMeCount", r.db.where("attentions", "replyMemberId", owner.optInt("id")).size(),
					"meAttentionCount", r.db.where("attentions", "memberId", owner.optInt("id")).size(),
					"isAttention", String.valueOf(!att.isEmpty()), "attentionId", att.isEmpty() ? "" : att.get(0).optInt("id"),
					"isAdd", String.valueOf(mine != null), "groupMemberId", mine == null ? "" : mine.optInt("id"),
					"myJoinGroupCount", r.db.where("circleMembers", "memberId", r.p("myId")).size(),
					"memberList", list(r.db.where("circleMembers", "groupId", id), gm -> o("memberId", gm.optInt("memberId"),
							"memberImage", mem(r.db, gm.opt("memberId")).optString("photo"))));
		});
		keys.put("queryCircleDetailHotCard", r -> {
			List<JSONObject> posts = r.db.where("posts", "groupId", r.p("groupId"));
			posts.sort(Comparator.comparingInt((JSONObject p) -> r.db.where("postGoods", "themeId", p.optInt("id")).size())
					.thenComparingInt(p -> p.optInt("browseCount")).reversed());
			return o("list", list(posts.subList(0, Math.min(3, posts.size())), p -> card(r, p, r.p("myMId"))));
		});
		keys.put("queryCircleContentPostList", r -> page(r, newest(r.db.where("posts", "groupId", r.p("groupId"))),
				p -> card(r, p, r.p("myMId"))));
		keys.put("queryIsAddCircle", r -> {
			JSONObject mine = joined(r.db, intOf(r.p("groupId")), r.p("myId"));
			return o("isAdd", String.valueOf(mine != null), "groupMemberId", mine == null ? "" : mine.optInt("id"));
		});
		keys.put("addSocietyCircle", r -> {
			if (byId(r.db, "circles", r.p("groupId")) == null || r.db.byId("members", intOf(r.p("myId"))) == null) {
				return o("result", "error");
			}
			JSONObject mine = joined(r.db, intOf(r.p("groupId")), r.p("myId"));
			if (mine == null) {
				mine = r.db.insert("circleMembers", o("groupId", r.i("groupId"), "memberId", r.i("myId"), "addTime", now()));
			}
			return o("result", "success", "groupMemberId", mine.optInt("id"));
		});
		keys.put("quitSocietyCircle", r -> remove(r.db, "circleMembers", r.p("groupMemberId")) ? "success" : "error");
		keys.put("queryCircleMemberList", r -> page(r, r.db.where("circleMembers", "groupId", r.p("groupId")), gm -> {
			JSONObject m = mem(r.db, gm.opt("memberId"));
			return o("memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
					"memberImage", m.optString("photo"), "sex", m.optString("sex"), "signature", m.optString("signature"));
		}));
		keys.put("addSocietyCircleCard", r -> {
			if (r.db.byId("members", intOf(r.p("myId"))) == null || byId(r.db, "circles", r.p("groupId")) == null
					|| empty(r.p("postsTitle"))) {
				return "false";
			}
			String[] pics = pictures(r);
			r.db.insert("posts", o("memberId", r.i("myId"), "housingId", intOf(r.p("housingId")), "typeId", 0, "groupId", r.i("groupId"),
					"title", r.p("postsTitle"), "content", r.p("postsContent"), "pictures", pics[0], "pictureSize", pics[1],
					"browseCount", 0, "marrow", "no", "from", r.p("postsFrom"), "addTime", now()));
			return "true";
		});
		keys.put("queryMemberEveryNumber", r -> {
			String id = r.p("memberId");
			if (r.db.byId("members", intOf(id)) == null) {
				return null;
			}
			return o("attentionCount", r.db.where("attentions", "memberId", id).size(),
					"fansCount", r.db.where("attentions", "replyMemberId", id).size(),
					"friendCount", r.db.where("friends", "memberId", id).size(),
					"zoneBrowse", r.db.where("visits", "memberId", id).size(),
					"breastCount", r.db.where("moods", "memberId", id).size(),
					"collectionCount", r.db.where("collections", "memberId", id).size(),
					"postsCount", r.db.where("posts", "memberId", id).size(),
					"sixinCount", filter(r.db.where("letters", "consigneeId", id), l -> "no".equals(l.optString("isRead"))).size(),
					"memberMesCount", filter(r.db.where("friendApplies", "replyMemberId", id),
							a -> "wait_operat".equals(a.optString("applyStatus"))).size(),
					"footCount", r.db.where("visits", "visitorId", id).size(),
					"memberGroupCount", r.db.where("circleMembers", "memberId", id).size());
		});

		// Carpools
		keys.put("addCarPool", r -> {
			if (r.db.byId("members", intOf(r.p("carpool.memberId"))) == null || empty(r.p("carpool.startingPlace"))
					|| empty(r.p("carpool.endPlace"))) {
				return "error";
			}
			String[] pics = pictures(r);
			r.db.insert("carpools", o("memberId", r.i("carpool.memberId"), "housingId", intOf(r.p("carpool.housingId")),
					"cityId", cityOf(r.db, r.p("carpool.housingId")), "content", r.p("carpool.content"),
					"startingPlace", r.p("carpool.startingPlace"), "endPlace", r.p("carpool.endPlace"), "startTime", r.p("carpool.startTime"),
					"carPlateNumber", r.p("carpool.carPlateNumber"), "carBrand", r.p("carpool.carBrand"), "carModels", r.p("carpool.carModels"),
					"infoState", r.p("carpool.infoState"), "pictures", pics[0], "pictureSize", pics[1], "browseCount", 0, "publishTime", now()));
			return "success";
		});
		keys.put("queryCarpoolList", r -> page(r, newest(filter(all(r.db, "carpools"),
				c -> (r.p("carpool.cityId") == null || eq(c.opt("cityId"), r.p("carpool.cityId")))
						&& (r.p("carpool.infoState") == null || eq(c.opt("infoState"), r.p("carpool.infoState")))
						&& (r.p("carpool.seachInfo") == null || (c.optString("startingPlace") + c.optString("endPlace") + c.optString("content"))
								.contains(r.p("carpool.seachInfo"))))),
				c -> {
					JSONObject m = mem(r.db, c.opt("memberId"));
					String pics = c.optString("pictures");
					return o("id", c.optInt("id"), "memberId", m.optInt("id"), "memberNickName", m.optString("nickName"),
							"memberUserName", m.optString("userName"), "memberPhoto", m.optString("photo"),
							"content", c.optString("content"), "clientPic", pics, "clientPicList", pics, "clientPicDetail", pics,
							"clientPicDetailList", content(r, "", c.optString("pictures"), c.optString("pictureSize")),
							"startingPlace", c.optString("startingPlace"), "endPlace", c.optString("endPlace"),
							"startTime", c.optString("startTime"), "carPlateNumber", c.optString("carPlateNumber"),
							"carBrand", c.optString("carBrand"), "carModels", c.optString("carModels"), "infoState", c.optString("infoState"),
							"publishTime", c.optString("publishTime"), "browseCount", c.optInt("browseCount"),
							"replyCount", r.db.where("carpoolReplies", "themeId", c.optInt("id")).size(),
							"housingName", housing(r.db, c.opt("housingId")).optString("name"));
				}));
		keys.put("addCarPoolBrowseNum", r -> browse(r.db, "carpools", r.p("carpool.id")));
		keys.put("addCarPoolReplayMsg", r -> addReply(r, "carpools", "carpoolReplies", "carpoolReplay.", false));
		keys.put("addReplayCarPoolReplayMsg", r -> addReply(r, "carpools", "carpoolReplies", "carpoolReplay.", true));
		keys.put("queryCarpoolRepalyMsg", r -> {
			List<JSONObject> replies = r.db.where("carpoolReplies", "themeId", r.p("carpoolReplay.themeId"));
			return o("themeRplayList", list(filter(replies, x -> x.optInt("followId") == 0), x -> {
				JSONObject m = mem(r.db, x.opt("memberId"));
				String pics = x.optString("pictures");
				return o("id", x.optInt("id"), "memberId", m.optInt("id"), "memberNickName", m.optString("nickName"),
						"memberName", m.optString("userName"), "memberPhoto", m.optString("photo"), "content", x.optString("content"),
						"clientPicSmall", pics, "clientPicBig", pics,
						"clientPicSmallList", content(r, "", x.optString("pictures"), x.optString("pictureSize")),
						"publishTime", x.optString("publishTime"), "husingName", x.optString("housingName"));
			}), "followRplayList", list(filter(replies, x -> x.optInt("followId") != 0), x -> {
				JSONObject m = mem(r.db, x.opt("memberId"));
				return o("id", x.optInt("id"), "followId", x.optInt("followId"), "memberId", m.optInt("id"),
						"memberNickName", m.optString("nickName"), "memberName", m.optString("userName"),
						"content", x.optString("content"), "publishTime", x.optString("publishTime"));
			}));
		});

		// Pets
		keys.put("addPetInfo", r -> {
			if (r.db.byId("members", intOf(r.p("societyPets.memberId"))) == null || empty(r.p("societyPets.title"))
					|| empty(r.p("societyPets.contentType"))) {
				return "error";
			}
			String[] pics = pictures(r);
			r.db.insert("pets", o("memberId", r.i("societyPets.memberId"), "housingId", intOf(r.p("societyPets.housingId")),
					"cityId", cityOf(r.db, r.p("societyPets.housingId")), "title", r.p("societyPets.title"),
					"content", r.p("societyPets.content"), "contentType", r.p("societyPets.contentType"),
					"petVarieties", r.p("societyPets.petVarieties"), "petSex", r.p("societyPets.petSex"),
					"petAge", r.i("societyPets.petAge") == null ? "" : r.i("societyPets.petAge"), "petHabits", r.p("societyPets.petHabits"),
					"pictures", pics[0], "pictureSize", pics[1], "browseCount", 0, "publishTime", now()));
			return "success";
		});
		keys.put("queryPet", r -> page(r, newest(filter(all(r.db, "pets"),
				p -> (r.p("societyPets.cityId") == null || eq(p.opt("cityId"), r.p("societyPets.cityId")))
						&& (r.p("societyPets.contentType") == null || eq(p.opt("contentType"), r.p("societyPets.contentType")))
						&& (r.p("societyPets.title") == null || (p.optString("title") + p.optString("content")).contains(r.p("societyPets.title"))))),
				p -> {
					JSONObject m = mem(r.db, p.opt("memberId"));
					String pics = p.optString("pictures");
					return o("id", p.optInt("id"), "title", p.optString("title"), "content", p.optString("content"),
							"contentType", p.optString("contentType"), "clientPic", pics, "clientPicList", pics, "clientPicDetail", pics,
							"clientPicDetailList", content(r, "", p.optString("pictures"), p.optString("pictureSize")),
							"petVarieties", p.optString("petVarieties"), "petHabits", p.optString("petHabits"), "petSex", p.optString("petSex"),
							"petAge", p.optString("petAge"), "publishTime", p.optString("publishTime"), "memberId", m.optInt("id"),
							"memberPhoto", m.optString("photo"), "browseCount", p.optInt("browseCount"),
							"replyCount", r.db.where("petReplies", "themeId", p.optInt("id")).size(),
							"housingName", housing(r.db, p.opt("housingId")).optString("name"),
							"memberNickName", m.optString("nickName"), "memberName", m.optString("userName"));
				}));
		keys.put("addPetInfoBrowse", r -> browse(r.db, "pets", r.p("societyPets.id")));
		keys.put("addPetReplay", r -> addReply(r, "pets", "petReplies", "societyPetsReplay.", false));
		keys.put("addPetReplyToReply", r -> addReply(r, "pets", "petReplies", "societyPetsReplay.", true));
		keys.put("queryPetComment", r -> {
			List<JSONObject> replies = r.db.where("petReplies", "themeId", r.p("societyPetsReplay.themeId"));
			return o("themePetsReplayList", list(filter(replies, x -> x.optInt("followId") == 0), x -> {
				JSONObject m = mem(r.db, x.opt("memberId"));
				String pics = x.optString("pictures");
				return o("id", x.optInt("id"), "memberId", m.optInt("id"), "content", x.optString("content"),
						"clientPicBig", pics, "clientPicSmall", pics,
						"clientPicSmallList", content(r, "", x.optString("pictures"), x.optString("pictureSize")),
						"publishTime", x.optString("publishTime"), "housingName", x.optString("housingName"),
						"nickName", m.optString("nickName"), "memberPhoto", m.optString("photo"), "memberName", m.optString("userName"));
			}), "followPetsReplayList", list(filter(replies, x -> x.optInt("followId") != 0), x -> {
				JSONObject m = mem(r.db, x.opt("memberId"));
				return o("id", x.optInt("id"), "followId", x.optInt("followId"), "memberId", m.optInt("id"),
						"content", x.optString("content"), "publishTime", x.optString("publishTime"),
						"housingName", x.optString("housingName"), "nickName", m.optString("nickName"), "memberName", m.optString("userName"));
			}));
		});

		// Life knowledge
		keys.put("lifeKnowledgeType", r -> o("typeList", list(all(r.db, "lkTypes"),
				t -> o("lktId", t.optInt("id"), "lkTypeName", t.optString("name")))));
		keys.put("lifeKnowledgeList", r -> page(r, newest(filter(all(r.db, "lifeKnowledge"),
				k -> r.p("lifeknow.typeId") == null || eq(k.opt("typeId"), r.p("lifeknow.typeId")))),
				k -> o("lkId", k.optInt("id"), "lktitle", k.optString("title"), "lkSummary", k.optString("summary"),
						"lkIndexPicture", k.optString("picture"), "lkPictureLayout", k.optString("layout"),
						"lkViewCount", k.optInt("viewCount"), "lkAddTime", k.optString("addTime"), "lkTypeId", k.optInt("typeId"))));
		keys.put("lifeKnowledgeDetail", r -> {
			JSONObject k = byId(r.db, "lifeKnowledge", r.p("knowId"));
			if (k == null) {
				return null;
			}
			Store.set(k, "viewCount", k.optInt("viewCount") + 1);
			return o("lkId", k.optInt("id"), "lktitle", k.optString("title"), "lkViewCount", k.optInt("viewCount"),
					"lkAddTime", k.optString("addTime"), "lkDetail", content(r, k.optString("detail"), k.optString("picture"), "640,360"));
		});

		// Convenience people and the service menus
		keys.put("queryIndexConvenienceSort", r -> o("list", list(filter(all(r.db, "convenienceTypes"),
				t -> r.p("convenientType.clientIndexShow") == null || eq(t.opt("clientIndexShow"), r.p("convenientType.clientIndexShow"))),
				t -> o("id", t.optInt("id"), "name", t.optString("name"), "clientIcon", t.optString("clientIcon"),
						"typePublishState", t.optString("typePublishState")))));
		keys.put("queryConvenienceList", r -> {
			boolean near = "true".equals(r.p("convenient.isNearBy"));
			Double lat = dbl(r.p("convenient.myLat")), lng = dbl(r.p("convenient.myLng")), within = dbl(r.p("convenient.QueryDistance"));
			List<JSONObject> rows = filter(all(r.db, "conveniences"),
					c -> (r.p("convenient.typeId") == null || eq(c.opt("typeId"), r.p("convenient.typeId")))
							&& (r.p("convenient.cityId") == null || eq(c.opt("cityId"), r.p("convenient.cityId")))
							&& (!near || lat == null || lng == null || within == null
									|| distance(lat, lng, c.optDouble("lat"), c.optDouble("lng")) <= within));
			if (near && lat != null && lng != null) {
				rows.sort(Comparator.comparingDouble(c -> distance(lat, lng, c.optDouble("lat"), c.optDouble("lng"))));
			}
			return page(r, rows, c -> o("id", c.optInt("id"), "title", c.optString("title"), "content", c.optString("content"),
					"address", c.optString("address"), "telephone", c.optString("telephone"), "phone", c.optString("phone"),
					"clientSmallImage", c.optString("image"), "lat", c.optString("lat"), "lng", c.optString("lng"),
					"addTime", c.optString("addTime")));
		});
		keys.put("querySocietyCardType", r -> o("typeList", list(r.db.where("businessTypes", "fatherId", 0), t -> {
			JSONObject father = type(r, t);
			return Store.set(father, "sonTypeList", list(r.db.where("businessTypes", "fatherId", t.optInt("id")), c -> {
				JSONObject son = type(r, c);
				Store.set(son, "useTable", c.optString("useTable"));
				return Store.set(son, "infoType", c.optString("infoType"));
			}));
		})));

		// Events and lotteries
		keys.put("queryDoingList", r -> page(r, newest(r.db.where("doings", "societyId", r.p("societyId"))),
				d -> o("activityId", d.optInt("id"), "activityTitle", d.optString("title"), "activityStartTime", d.optString("startTime"),
						"activityEndTime", d.optString("endTime"), "activityAddress", d.optString("address"))));
		keys.put("queryDoingDetail", r -> {
			JSONObject d = byId(r.db, "doings", r.p("activityId"));
			return d == null ? null : o("activityId", d.optInt("id"), "activityTitle", d.optString("title"),
					"activityStartTime", d.optString("startTime"), "activityEndTime", d.optString("endTime"),
					"activityAddress", d.optString("address"), "activityContent", content(r, d.optString("content"), d.optString("image"), "640,360"));
		});
		keys.put("queryLotteryList", r -> page(r, newest(r.db.where("lotteries", "societyId", r.p("societyId"))),
				l -> o("activityId", l.optInt("id"), "activityTitle", l.optString("title"), "activityBeginTime", l.optString("beginTime"),
						"activityEndTime", l.optString("endTime"), "lotteryScore", l.optInt("lotteryScore"),
						"activityStartTime", l.optString("startTime"), "activityStopTime", l.optString("stopTime"))));
		keys.put("queryLotteryPrizeList", r -> o("resultList", list(r.db.where("lotteryPrizes", "activityId", r.p("activityId")),
				p -> o("id", p.optInt("id"), "prizeType", p.optString("prizeType"), "contentId", p.optInt("contentId"),
						"prizeName", p.optString("prizeName"), "prizePrice", p.optDouble("prizePrice"), "prizeImage", p.optString("prizeImage"),
						"prizeCount", p.optInt("prizeCount"), "businessId", p.optInt("businessId"), "probability", p.optDouble("probability")))));
		keys.put("queryLastLotteryRecord", r -> o("list", list(newest(filter(r.db.where("lotteryRecords", "activityId", r.p("activityId")),
				x -> eq(x.opt("memberId"), r.p("memberId")) && x.optString("participateTime").startsWith(now().substring(0, 10)))),
				x -> o("id", x.optInt("id"), "participateTime", x.optString("participateTime")))));
		keys.put("addParticipateRecord", r -> {
			JSONObject l = byId(r.db, "lotteries", r.p("activityId"));
			JSONObject m = byId(r.db, "members", r.p("memberId"));
			// A free spin (the day's first ones) sends no score; a paid one sends the lottery's price.
			Integer cost = empty(r.p("lotteryScore")) ? Integer.valueOf(0) : r.i("lotteryScore");
			if (l == null || m == null || cost == null || (cost != 0 && cost != l.optInt("lotteryScore")) || m.optInt("score") < cost) {
				return o("result", "error");
			}
			if (cost > 0) {
				score(r.db, m, -cost, "抽奖 " + l.optString("title"));
			}
			r.db.insert("lotteryRecords", o("activityId", l.optInt("id"), "memberId", m.optInt("id"), "prizeId", intOf(r.p("prizeId")),
					"isWinning", "true".equals(r.p("isWinning")), "societyId", intOf(r.p("societyId")), "claimed", false,
					"participateTime", now()));
			return o("result", "success");
		});
		keys.put("addAwardRecord", r -> {
			JSONObject prize = byId(r.db, "lotteryPrizes", r.p("prizeId"));
			List<JSONObject> wins = newest(filter(r.db.where("lotteryRecords", "activityId", r.p("activityId")),
					x -> eq(x.opt("memberId"), r.p("memberId")) && eq(x.opt("prizeId"), r.p("prizeId")) && x.optBoolean("isWinning")));
			if (prize == null || wins.isEmpty()) {
				return o("result", "error");
			}
			JSONObject win = wins.get(0);
			if (win.optBoolean("claimed")) {
				return o("result", "resubmit");
			}
			if (prize.optInt("prizeCount") <= 0) {
				return o("result", "understock");
			}
			Store.set(prize, "prizeCount", prize.optInt("prizeCount") - 1);
			Store.set(win, "claimed", true);
			JSONObject b = business(r.db, prize.opt("businessId"));
			JSONObject l = byId(r.db, "lotteries", r.p("activityId"));
			String code = String.format("L%04d%04d", win.optInt("id"), prize.optInt("id"));
			r.db.insert("awardRecords", o("activityId", l.optInt("id"), "memberId", win.optInt("memberId"), "prizeId", prize.optInt("id"),
					"businessId", prize.optInt("businessId"), "code", code, "memberPhone", r.p("memberPhone"),
					"memberRealName", r.p("memberRealName"), "awardTime", now()));
			r.db.insert("prizes", o("memberId", win.optInt("memberId"), "activityId", l.optInt("id"), "activityType", "lottery",
					"activityTitle", l.optString("title"), "businessId", prize.optInt("businessId"), "businessName", b.optString("title"),
					"businessAdr", b.optString("address"), "prizeId", prize.optInt("id"), "prizeName", prize.optString("prizeName"),
					"prizePrice", prize.optDouble("prizePrice"), "prizeImage", prize.optString("prizeImage"), "awardTime", now(),
					"awardComment", "", "state", "no_receive", "code", code, "acceptTime", "", "expiredTime", l.optString("endTime"),
					"prizeContent", prize.optString("prizeName")));
			return o("result", "success", "code", code, "businessName", b.optString("title"), "businessAddr", b.optString("address"));
		});
		keys.put("christmasActivity", r -> {
			List<JSONObject> acts = r.db.where("businessActivities", "cityId", r.p("cityId"));
			JSONObject act = acts.isEmpty() ? new JSONObject() : acts.get(0);
			JSONObject page = page(r, r.db.where("businessActivityItems", "activityId", act.optInt("id", -1)), x -> {
				JSONObject b = business(r.db, x.opt("businessId"));
				return o("id", x.optInt("id"), "businessId", b.optInt("id"), "businessName", b.optString("title"),
						"businessPic", b.optString("logo"), "businessContent", x.optString("content"),
						"businessZanType", b.optString("zanType"), "businessZanTypeId", b.optInt("zanTypeId"));
			});
			Store.set(page, "businessActivityName", act.optString("name"));
			return Store.set(page, "businessActivityNameTopImage", act.optString("topImage"));
		});
	}

	// ---- the posts' shapes ----

	static JSONObject card(Req r, JSONObject p, String myMId) {
		int id = p.optInt("id");
		JSONObject m = mem(r.db, p.opt("memberId"));
		JSONObject type = r.db.byId("postTypes", p.optInt("typeId"));
		List<JSONObject> replies = newest(r.db.where("postReplies", "themeId", id));
		return o("id", id, "memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
				"sex", m.optString("sex"), "memberPhoto", m.optString("photo"),
				"postsType", type == null ? "" : type.optString("clientTypeName"), "postsTitle", p.optString("title"),
				"clientContent", p.optString("content"), "postsPicture", p.optString("pictures"),
				"pictureSize", p.optString("pictureSize"), "postsBroweCount", p.optInt("browseCount"),
				"postsAnswerCount", replies.size(), "postsGoodCount", r.db.where("postGoods", "themeId", id).size(),
				"postsStepCount", 0, "postsMarkCount", r.db.where("postMarks", "themeId", id).size(),
				"postsMarrowState", p.optString("marrow"), "postsAddTime", p.optString("addTime"),
				"lastOperatTime", replies.isEmpty() ? p.optString("addTime") : replies.get(0).optString("addTime"),
				"postsFrom", p.optString("from"), "alreadyGood", String.valueOf(has(r.db, "postGoods", id, myMId)),
				"alreadyStep", "false", "alreadyMark", String.valueOf(has(r.db, "postMarks", id, myMId)));
	}

	private static JSONObject reply(Req r, JSONObject x) {
		JSONObject m = mem(r.db, x.opt("memberId"));
		return o("id", x.optInt("id"), "memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
				"sex", m.optString("sex"), "memberPhoto", m.optString("photo"), "postsAddTime", x.optString("addTime"),
				"postsPicture", x.optString("pictures"), "pictureSize", x.optString("pictureSize"),
				"postsContent", content(r, x.optString("content"), x.optString("pictures"), x.optString("pictureSize")));
	}

	private static JSONObject subReply(Req r, JSONObject y) {
		JSONObject m = mem(r.db, y.opt("memberId"));
		return o("id", y.optInt("id"), "memberId", m.optInt("id"), "nickName", m.optString("nickName"),
				"replyMemberId", y.optInt("replyMemberId"), "replyNickName", mem(r.db, y.opt("replyMemberId")).optString("nickName"),
				"postsContent", y.optString("content"), "postsAddTime", y.optString("addTime"));
	}

	private static JSONObject operate(Req r, String table) {
		JSONObject p = byId(r.db, "posts", r.p("themeId"));
		if (p == null || r.db.byId("members", intOf(r.p("myMId"))) == null) {
			return o("result", "false");
		}
		List<JSONObject> mine = filter(r.db.where(table, "themeId", p.optInt("id")), x -> eq(x.opt("memberId"), r.p("myMId")));
		if ("add".equals(r.p("operatType")) && mine.isEmpty()) {
			r.db.insert(table, o("themeId", p.optInt("id"), "memberId", r.i("myMId")));
			return o("result", "true");
		}
		if ("cannel".equals(r.p("operatType")) && !mine.isEmpty()) {
			remove(r.db, table, String.valueOf(mine.get(0).optInt("id")));
			return o("result", "true");
		}
		return o("result", "false");
	}

	private static boolean has(Store db, String table, int themeId, String memberId) {
		return !filter(db.where(table, "themeId", themeId), x -> eq(x.opt("memberId"), memberId)).isEmpty();
	}

	private static JSONObject joined(Store db, int groupId, String memberId) {
		List<JSONObject> rows = filter(db.where("circleMembers", "groupId", groupId), x -> eq(x.opt("memberId"), memberId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A carpool or pet reply (prefix carpoolReplay. or societyPetsReplay.), or a reply to one of its replies. */
	private static String addReply(Req r, String themes, String table, String pre, boolean toReply) {
		JSONObject follow = toReply ? byId(r.db, table, r.p(pre + "followId")) : null;
		if (r.db.byId("members", intOf(r.p(pre + "memberId"))) == null || byId(r.db, themes, r.p(pre + "themeId")) == null
				|| empty(r.p(pre + "content")) || (toReply && (follow == null || !eq(follow.opt("themeId"), r.p(pre + "themeId"))))) {
			return "error";
		}
		String[] pics = toReply ? new String[] {"", ""} : pictures(r);
		r.db.insert(table, o("themeId", r.i(pre + "themeId"), "followId", toReply ? follow.optInt("id") : 0,
				"memberId", r.i(pre + "memberId"), "housingId", intOf(r.p(pre + "housingId")), "housingName", r.p(pre + "housingName"),
				"content", r.p(pre + "content"), "pictures", pics[0], "pictureSize", pics[1], "publishTime", now()));
		return "success";
	}

	private static String browse(Store db, String table, String id) {
		JSONObject row = byId(db, table, id);
		if (row == null) {
			return "error";
		}
		Store.set(row, "browseCount", row.optInt("browseCount") + 1);
		return "success";
	}

	private static JSONObject type(Req r, JSONObject t) {
		return o("id", t.optInt("id"), "name", t.optString("name"), "clientName", t.optString("clientName"), "type", t.optString("type"),
				"iconPath", t.optString("iconPath"), "clientIconPath", t.optString("iconPath"));
	}

	/** Adds (or takes, when negative) points from a member and writes the score record the member centre lists. */
	private static void score(Store db, JSONObject m, int points, String why) {
		Store.set(m, "score", m.optInt("score") + points);
		db.insert("scoreRecords", o("memberId", m.optInt("id"), "content", why + " " + (points < 0 ? "" : "+") + points, "time", now()));
	}

	// ---- helpers shared with ShopKeys ----

	/** A JSON object from name/value pairs; a null value is written as "". */
	static JSONObject o(Object... pairs) {
		JSONObject row = new JSONObject();
		for (int n = 0; n < pairs.length; n += 2) {
			Store.set(row, (String) pairs[n], pairs[n + 1] == null ? "" : pairs[n + 1]);
		}
		return row;
	}

	static List<JSONObject> all(Store db, String table) {
		List<JSONObject> rows = new ArrayList<>();
		for (int n = 0; n < db.t(table).length(); n++) {
			rows.add(db.t(table).optJSONObject(n));
		}
		return rows;
	}

	static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
		List<JSONObject> kept = new ArrayList<>();
		for (JSONObject row : rows) {
			if (keep.test(row)) {
				kept.add(row);
			}
		}
		return kept;
	}

	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("id")).reversed());
		return rows;
	}

	static JSONArray list(List<JSONObject> rows, Function<JSONObject, JSONObject> shape) {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(shape.apply(row));
		}
		return out;
	}

	/** The page of rows that the request's currentPage asks for, each row in its reply shape. */
	static JSONObject page(Req r, List<JSONObject> rows, Function<JSONObject, JSONObject> shape) {
		JSONObject page = Store.page(rows, r.i("currentPage"), PAGE);
		List<JSONObject> shown = new ArrayList<>();
		for (int n = 0; n < page.optJSONArray("list").length(); n++) {
			shown.add(page.optJSONArray("list").optJSONObject(n));
		}
		return Store.set(page, "list", list(shown, shape));
	}

	static boolean remove(Store db, String table, String id) {
		JSONArray rows = db.t(table);
		for (int n = 0; n < rows.length(); n++) {
			if (String.valueOf(rows.optJSONObject(n).optInt("id")).equals(id)) {
				rows.remove(n);
				return true;
			}
		}
		return false;
	}

	static JSONObject byId(Store db, String table, Object id) {
		Integer n = intOf(id);
		return n == null ? null : db.byId(table, n);
	}

	static JSONObject mem(Store db, Object id) {
		JSONObject m = byId(db, "members", id);
		return m == null ? new JSONObject() : m;
	}

	static JSONObject business(Store db, Object id) {
		JSONObject b = byId(db, "businesses", id);
		return b == null ? new JSONObject() : b;
	}

	static JSONObject housing(Store db, Object id) {
		JSONObject h = byId(db, "housings", id);
		return h == null ? new JSONObject() : h;
	}

	static int areaOf(Store db, Object housingId) {
		return housing(db, housingId).optInt("areaId");
	}

	static int boroughOf(Store db, Object housingId) {
		JSONObject area = db.byId("areas", areaOf(db, housingId));
		return area == null ? 0 : area.optInt("boroughId");
	}

	static int cityOf(Store db, Object housingId) {
		JSONObject borough = db.byId("boroughs", boroughOf(db, housingId));
		return borough == null ? 0 : borough.optInt("cityId");
	}

	static Integer intOf(Object value) {
		try {
			return Integer.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Double dbl(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static boolean eq(Object value, String param) {
		return String.valueOf(value).equals(param);
	}

	static boolean empty(String value) {
		return value == null || value.trim().isEmpty() || "null".equals(value);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Content blocks as the app draws them: the text, then one image block per picture with its size. */
	static JSONArray content(Req r, String text, String pictures, String sizes) {
		JSONArray blocks = new JSONArray();
		if (!text.isEmpty()) {
			blocks.put(o("type", "text", "value", text));
		}
		String[] names = pictures.isEmpty() ? new String[0] : pictures.split(";");
		String[] wh = sizes.isEmpty() ? new String[0] : sizes.split(";");
		for (int n = 0; n < names.length; n++) {
			String[] size = (n < wh.length ? wh[n] : "0,0").split(",");
			blocks.put(o("type", "image", "value", r.url(names[n]), "width", intOf(size[0]), "height", intOf(size[1])));
		}
		return blocks;
	}

	/** Stores the request's uploaded pictures: their names joined by ";" and their "width,height" sizes joined by ";". */
	static String[] pictures(Req r) {
		List<String> names = new ArrayList<>(r.files.keySet());
		Collections.sort(names);
		StringJoiner saved = new StringJoiner(";"), sizes = new StringJoiner(";");
		for (String name : names) {
			byte[] data = r.files.get(name);
			saved.add(r.save(data, name));
			String size = "0,0";
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
				if (image != null) {
					size = image.getWidth() + "," + image.getHeight();
				}
			} catch (Exception e) {
				// not a picture the JDK reads: its size stays unknown
			}
			sizes.add(size);
		}
		return new String[] {saved.toString(), sizes.toString()};
	}
}
