// Part of the stand-in for the app's server (see GroupsServer): messages, replies, likes, read and
// join states, scores, homework, resources, greeting cards and sign-ins.
package cn.soldalix.groups.server;

import static cn.soldalix.groups.server.GroupsServer.arr;
import static cn.soldalix.groups.server.GroupsServer.fail;
import static cn.soldalix.groups.server.GroupsServer.filter;
import static cn.soldalix.groups.server.GroupsServer.map;
import static cn.soldalix.groups.server.GroupsServer.obj;
import static cn.soldalix.groups.server.GroupsServer.objOf;
import static cn.soldalix.groups.server.GroupsServer.objects;
import static cn.soldalix.groups.server.GroupsServer.ok;
import static cn.soldalix.groups.server.GroupsServer.opt;
import static cn.soldalix.groups.server.GroupsServer.s;
import static cn.soldalix.groups.server.GroupsServer.texts;
import static cn.soldalix.groups.server.GroupsServer.toLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void add(final GroupsServer s) {
        s.post("/rest/message/send.json", r -> messages(List.of(view(s, send(s, r, r.body()), r.uid))));
        s.get("/rest/message/detail/*.json", r -> messages(List.of(view(s, visible(s, r, r.v(0)), r.uid))));
        s.post("/rest/message/query/ids.json", r -> messages(map(texts(r.body(), "ids"), id -> {
            // The app asks for a message this way when it opens it: the opener has read it.
            JsonObject m = visible(s, r, id);
            if (!r.uid.equals(s(m, "fromUserId"))) {
                s.upsert("reads", obj("msgId", id, "userId", r.uid), "msgId", "userId");
            }
            return view(s, m, r.uid);
        })));
        s.open("POST", "/rest/message/search.json", r -> search(s, r));
        s.get("/rest/message/tag/count.json", r -> ok("count", filter(groupMessages(s, r, r.q("groupId"), null),
                m -> texts(m, "tagging").contains(r.q("tag"))).size()));
        s.get("/rest/message/notify/groups.json", r -> {
            // The caller's groups with messages written after ts.
            List<JsonObject> groups = filter(s.groupsOf(r.uid, true),
                    g -> !s.since("messages", r.ql("ts"), m -> s(g, "id").equals(s(m, "_gid"))).isEmpty());
            return ok("messages", map(groups, g -> obj("groupId", s(g, "number"))), "ts", s.now());
        });
        s.get("/rest/message/query/images/*.json", r -> {
            // A page of the group's pictures older than time (the newest with time 0).
            long time = r.ql("time");
            List<JsonObject> medias = new ArrayList<>();
            for (JsonObject m : newest(groupMessages(s, r, r.v(0), null))) {
                if (time > 0 && toLong(s(m, "ts")) >= time) {
                    continue;
                }
                for (JsonObject f : objects(m, "medias")) {
                    if (s(f, "type").matches("(?i)photo|image|picture") && medias.size() < 30) {
                        JsonObject v = f.deepCopy();
                        v.addProperty("msgId", toLong(s(m, "id")));
                        v.addProperty("createTime", s(m, "createTime"));
                        medias.add(v);
                    }
                }
            }
            return ok("medias", medias);
        });
        s.post("/rest/message/reply.json", r -> {
            JsonObject in = r.body().deepCopy();
            JsonObject m = visible(s, r, s(in, "parentId"));
            JsonObject me = r.me();
            in.remove("id");
            in.remove("status");
            in.addProperty("fromUserId", toLong(r.uid));
            in.addProperty("fromUserName", s(me, "name"));
            in.addProperty("fromUserAvatar", s(me, "avatar"));
            // The reply rows and their avatars read the author as userId, userName and avatar.
            in.addProperty("userId", toLong(r.uid));
            if (opt(in, "userName") == null) {
                in.addProperty("userName", s(me, "name"));
            }
            if (opt(in, "avatar") == null) {
                in.addProperty("avatar", s(me, "avatar"));
            }
            in.addProperty("groupId", s(m, "groupId"));
            return ok("replys", List.of(GroupsServer.out(s.put("replies", in))));
        });
        s.get("/rest/message/reply/list/*.json", r -> {
            visible(s, r, r.v(0));
            List<JsonObject> after = filter(s.where("replies", "parentId", r.v(0)), x -> toLong(s(x, "id")) > r.ql("startId"));
            return ok("replys", after.subList(0, (int) Math.min(after.size(), r.q("size") != null ? r.ql("size") : 10)));
        });
        s.post("/rest/message/reply/delete.json", r -> {
            JsonObject reply = s.need("replies", s(r.body(), "id"));
            JsonObject m = s.find("messages", s(reply, "parentId"));
            if (!r.uid.equals(s(reply, "fromUserId")) && !r.uid.equals(s(m, "fromUserId"))) {
                throw fail("only the reply's or the message's author deletes a reply");
            }
            return ok("replys", List.of(GroupsServer.out(s.delete(reply))));
        });
        s.post("/rest/message/delete.json", r -> {
            JsonObject m = s.need("messages", s(r.body(), "msgId"));
            if (!r.uid.equals(s(m, "fromUserId")) && !s.isAdmin(r.uid, s.groupOrNull(opt(m, "_gid")))) {
                throw fail("only the author or an administrator deletes a message");
            }
            s.delete(m);
            return ok();
        });
        s.post("/rest/message/report.json", r -> {
            // The report of a group's messages of a type: "ts" names the newest, whose page
            // (/rest/message/report?mid=) shows who read and joined it.
            List<JsonObject> found = newest(groupMessages(s, r, s(r.body(), "groupId"), opt(r.body(), "type")));
            if (found.isEmpty()) {
                throw fail("no messages to report on");
            }
            return ok("ts", toLong(s(found.get(0), "id")));
        });
        s.post("/rest/message/complain.json", r -> {
            // A report of a message: kept with its reason for the administrators.
            JsonObject in = r.body().deepCopy();
            in.addProperty("msgId", s(visible(s, r, s(in, "msgId")), "id"));
            in.addProperty("userId", r.uid);
            return ok("id", s(s.put("complaints", in), "id"));
        });
        s.post("/rest/message/like.json", r -> {
            JsonObject b = r.body();
            String id = s(visible(s, r, s(b, "msgId")), "id");
            JsonObject like = s.first("likes", "msgId", id, "userId", r.uid);
            if (toLong(s(b, "like")) == 1 && like == null) {
                JsonObject me = r.me();
                s.put("likes", obj("msgId", toLong(id), "userId", toLong(r.uid), "name", s(me, "name"),
                        "avatar", opt(me, "avatar"), "isPraise", 1));
            } else if (toLong(s(b, "like")) != 1 && like != null) {
                s.delete(like);
            }
            return ok("count", s.where("likes", "msgId", id).size());
        });
        s.post("/rest/message/read.json", r -> mark(s, r, "reads", null));
        s.post("/rest/message/confirm.json", r -> mark(s, r, "confirms", null));
        s.post("/rest/message/join.json", r -> mark(s, r, "joins", obj("state", toLong(s(r.body(), "state")))));
        s.post("/rest/message/state.json", r -> mark(s, r, "states", obj("flag", toLong(s(r.body(), "flag")))));
        s.post("/rest/message/assign.json", r -> mark(s, r, "assigns", obj("memberId", opt(r.body(), "memberId"),
                "memberName", opt(r.body(), "memberName"))));
        s.post("/rest/message/approval.json", r -> mark(s, r, "approvals", obj("status", opt(r.body(), "status"),
                "reason", opt(r.body(), "reason"))));
        s.post("/rest/message/approval/opinion.json", r -> mark(s, r, "opinions", obj("opinion", r.body().get("opinion"),
                "type", opt(r.body(), "type"))));
        s.post("/rest/message/answer.json", r -> {
            // A questionnaire is answered a question at a time: the questions answered before keep
            // their first answer, and the new ones are added to them.
            JsonObject answer = objOf(r.body(), "answer");
            JsonObject before = s.first("answers", "msgId", s(r.body(), "msgId"), "userId", r.uid);
            if (before != null) {
                JsonObject merged = objOf(before, "answer").deepCopy();
                Set<String> done = new HashSet<>(map(objects(merged, "questions"), q -> s(q, "id")));
                JsonArray questions = arr(objects(merged, "questions"));
                objects(answer, "questions").stream().filter(q -> !done.contains(s(q, "id"))).forEach(questions::add);
                merged.add("questions", questions);
                answer = merged;
            }
            return mark(s, r, "answers", obj("answer", answer, "type", opt(r.body(), "type")));
        });
        for (String path : new String[]{"/rest/message/score.json", "/rest/homework/score.json", "/rest/subjectmerge/score.json"}) {
            s.post(path, r -> mark(s, r, "scores", obj("score", r.body().get("score"), "comment", opt(r.body(), "comment"))));
        }
        s.get("/rest/message/read/state/*.json", r -> status(s, r, r.v(0), "reads", r.ql("ts")));
        s.get("/rest/message/status/*/*.json", r -> {
            // Every recipient, as the member grid shows them: under "readed" with what is asked
            // (read, enrolled) as its "readed" flag; under "root" with "readed" and "joined".
            String coll = "enroll".equals(r.v(0)) ? "joins" : "answer".equals(r.v(0)) ? "answers" : "reads";
            JsonObject o = (JsonObject) status(s, r, r.v(1), coll, 0);
            o.add("readed", arr(map(objects(o, "root"), item -> obj("id", item.get("id"), "msgId", item.get("msgId"),
                    "userId", item.get("userId"), "name", item.get("name"), "avatar", item.get("avatar"),
                    "readed", "reads".equals(coll) ? s(item, "readed") : s(item, "joined")))));
            return o;
        });
        s.post("/rest/message/scores.json", r -> {
            JsonObject sheet = obj("userId", r.uid, "groupId", s.gid(r.q("groupId")), "sheet", r.json());
            s.needMember(r.uid, s.group(r.q("groupId")));
            return ok("id", s(s.put("scoreSheets", sheet), "id"));
        });
        s.post("/rest/message/recommend.json", r -> {
            JsonObject b = r.body();
            JsonObject m = visible(s, r, s(b, "msgId"));
            s.upsert("recommends", obj("msgId", s(m, "id"), "type", s(b, "type"), "targetId", opt(b, "targetId"),
                    "userId", r.uid, "status", "0"), "msgId", "type");
            return messages(List.of(view(s, m, r.uid)));
        });
        s.post("/rest/message/recommend/review.json", r -> {
            JsonObject b = r.body();
            JsonObject rec = s.first("recommends", "msgId", s(b, "msgId"), "type", s(b, "type"));
            if (rec == null) {
                throw fail("the message was not recommended");
            }
            s.put("recommends", obj("id", s(rec, "id"), "status", s(b, "status"), "reviewerId", r.uid));
            return messages(List.of(view(s, s.find("messages", s(b, "msgId")), r.uid)));
        });
        s.post("/rest/message/share.json", r -> {
            // A copy of a message into another group, pointing at its original.
            JsonObject in = r.body().deepCopy();
            String original = opt(in, "originalId") != null ? s(in, "originalId") : s(in, "id");
            JsonObject m = visible(s, r, original);
            JsonObject copy = m.deepCopy();
            in.entrySet().forEach(e -> copy.add(e.getKey(), e.getValue()));
            copy.addProperty("originalId", toLong(s(m, "id")));
            copy.addProperty("originalUserName", s(m, "fromUserName"));
            return messages(List.of(view(s, send(s, r, copy), r.uid)));
        });
        s.post("/rest/message/share/url.json", r -> {
            JsonObject v = view(s, visible(s, r, s(r.body(), "id")), r.uid);
            v.addProperty("shareUrl", s.getBaseUrl() + "/rest/message/share/" + s(v, "id"));
            return messages(List.of(v));
        });
        s.get("/rest/message/weekplan/*.json", r -> {
            // The group's week plans (type 1034) written between start and end.
            String start = when(r.q("start"));
            String end = when(r.q("end"));
            return messages(map(filter(groupMessages(s, r, r.v(0), "1034"), m -> s(m, "createTime").compareTo(start) >= 0
                    && (end.isEmpty() || s(m, "createTime").compareTo(end) <= 0)), m -> view(s, m, r.uid)));
        });
        s.post("/rest/im/send.json", r -> {
            // A chat message, kept apart from the group's messages: to the persons of toUsers, or
            // to everyone in the group (or live room) groupId; pushed to them as it is.
            JsonObject m = r.body().deepCopy();
            m.remove("id");
            m.remove("status");
            JsonObject me = r.me();
            m.addProperty("fromUserId", toLong(r.uid));
            m.addProperty("fromUserName", s(me, "name"));
            m.addProperty("fromUserAvatar", s(me, "avatar"));
            Set<String> to = new LinkedHashSet<>();
            List<JsonObject> persons = objects(m, "toUsers");
            JsonObject g = persons.isEmpty() ? s.groupOrNull(opt(m, "groupId")) : null;
            if (g != null) {
                s.needMember(r.uid, g);
                m.addProperty("groupName", s(g, "name"));
                s.members(s(g, "id")).forEach(member -> to.addAll(s.withParents(s(member, "userId"))));
            }
            persons.forEach(p -> to.add(s(p, "userId")));
            to.remove(r.uid);
            JsonObject stored = GroupsServer.out(s.put("chats", m));
            s.push(to, obj("content", List.of(stored)));
            return messages(List.of(stored));
        });
        s.post("/rest/im/query/message.json", r -> {
            // The chat of a live room (or group) after the given message.
            JsonObject q = r.body();
            return messages(map(filter(s.where("chats", "groupId", s(q, "groupId"), "type", opt(q, "type")),
                    m -> toLong(s(m, "id")) > toLong(s(q, "id"))), GroupsServer::out));
        });

        s.get("/rest/homework/uncommitted/*.json", r -> {
            // The group's members (not teachers) for whom nobody in their family handed anything in.
            JsonObject m = visible(s, r, r.v(0));
            Set<String> handedIn = new LinkedHashSet<>();
            for (JsonObject c : s.where("messages", "parentId", s(m, "id"))) {
                handedIn.add(s(c, "fromUserId"));
            }
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject member : s.members(s(m, "_gid"))) {
                String uid = s(member, "userId");
                boolean done = handedIn.contains(uid);
                for (JsonObject p : s.parents(uid)) {
                    done |= handedIn.contains(s(p, "id"));
                }
                if (!done && !uid.equals(s(m, "fromUserId")) && !GroupsServer.TEACHER.equals(s(member, "userType"))) {
                    JsonObject v = s.member(member);
                    users.add(obj("userId", toLong(uid), "name", s(v, "name"), "avatar", opt(v, "avatar"), "mobile", opt(v, "mobile")));
                }
            }
            return ok("users", users);
        });
        s.get("/rest/homework/score/*.json", r -> {
            // The students' scores of a homework: those of the last grade sheet given for it, and
            // the average rating of each submission (a message under it) with its author.
            visible(s, r, r.v(0));
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> sheets = filter(s.where("scoreSheets"), sh -> r.v(0).equals(s(objOf(sh, "sheet"), "msgId")));
            if (!sheets.isEmpty()) {
                // A grade given in grades mode (a category, with no score) counts as its grade's score.
                objects(objOf(sheets.get(sheets.size() - 1), "sheet"), "items").forEach(item -> {
                    JsonObject grade = opt(item, "score") == null ? s.find("categories", s(item, "categoryId")) : null;
                    out.add(scoreUser(s, s(item, "userId"), number(grade != null ? grade : item, "score")));
                });
            }
            for (JsonObject c : s.where("messages", "parentId", r.v(0))) {
                s.where("scores", "msgId", s(c, "id")).stream().mapToDouble(sc -> number(sc, "score")).average()
                        .ifPresent(avg -> out.add(scoreUser(s, s(c, "fromUserId"), avg)));
            }
            return ok("scores", out);
        });
        s.post("/rest/homework/uncommitted/tip.json", r -> {
            JsonObject b = r.body();
            JsonObject m = visible(s, r, s(b, "id"));
            Set<String> to = new LinkedHashSet<>();
            objects(b, "toUsers").forEach(u -> to.addAll(s.withParents(s(u, "userId"))));
            JsonObject tip = s.put("tips", obj("msgId", s(m, "id"), "userId", r.uid, "toUsers", b.get("toUsers")));
            s.push(to, obj("content", List.of(obj("type", "9000", "id", toLong(s(tip, "id")), "title", s(m, "title"),
                    "content", s(m, "content"), "createTime", s(tip, "createTime")))));
            return ok();
        });

        s.post("/rest/resource/submit.json", r -> {
            JsonObject res = r.body().deepCopy();
            res.remove("id");
            res.addProperty("userId", r.uid);
            return messages(List.of(resource(s.put("resources", res))));
        });
        s.post("/rest/resource/query/list.json", r -> {
            // A chapter's resources (ResourceShareRequest): range "6" one's own, "5" those of the
            // caller's schools, "4" all; "up" pages on from the resource "id".
            JsonObject q = r.body();
            Set<String> schools = new LinkedHashSet<>(map(UserRoutes.schoolsOf(s, r.uid), g -> s(g, "id")));
            List<JsonObject> found = filter(newest(s.where("resources")), x -> s(objOf(x, "resource"), "chapterId").equals(s(q, "chapterId"))
                    && (!"6".equals(s(q, "range")) || r.uid.equals(s(x, "userId")))
                    && (!"5".equals(s(q, "range")) || UserRoutes.schoolsOf(s, s(x, "userId")).stream().anyMatch(g -> schools.contains(s(g, "id"))))
                    && (!"up".equals(s(q, "type")) || opt(q, "id") == null || toLong(s(x, "id")) < toLong(s(q, "id"))));
            return messages(map(page(found, 1), MessageRoutes::resource));
        });
        s.post("/rest/resource/delete.json", r -> {
            JsonObject res = s.need("resources", s(r.body(), "id"));
            if (!r.uid.equals(s(res, "userId"))) {
                throw fail("only its owner deletes a resource");
            }
            return messages(List.of(resource(s.delete(res))));
        });
        s.post("/rest/resource/share.json", r -> {
            // A resource published into a group as a message (type 1072, the resource app), filed under its chapter.
            JsonObject b = r.body().has("resourceUser") ? objOf(r.body(), "resourceUser") : r.body();
            String id = opt(b, "resourceId") != null ? s(b, "resourceId") : s(b, "id");
            JsonObject res = resource(s.need("resources", id));
            JsonObject m = obj("groupId", r.q("groupId"), "type", "1072", "title", opt(res, "title"),
                    "content", opt(res, "content"), "medias", res.get("medias"), "refId", opt(b, "refId"),
                    "categoryId", s(objOf(s.find("resources", id), "resource"), "chapterId"));
            return messages(List.of(view(s, send(s, r, m), r.uid)));
        });

        s.post("/rest/greeting/send.json", r -> {
            // An order for a card (a category of type 45) sent to a contact; its value is the card's
            // amount. A free card is sent at once and has no order to pay.
            JsonObject b = r.body();
            visible(s, r, s(b, "msgId"));
            JsonObject card = s.need("categories", s(b, "cardId"));
            double value = number(card, "amount");
            JsonObject order = s.put("orders", obj("msgId", s(b, "msgId"), "cardId", s(b, "cardId"), "content", opt(b, "content"),
                    "contactId", opt(b, "contactId"), "userId", r.uid, "value", value, "paid", value <= 0));
            return ok("greetingCards", List.of(obj("orderId", value > 0 ? toLong(s(order, "id")) : null, "value", value)));
        });
        s.post("/rest/greeting/charge.json", r -> {
            // The payment charge of an order; payment itself is not made here, so it stays unpaid.
            JsonObject b = r.body();
            JsonObject order = s.need("orders", s(b, "orderId"));
            if (!r.uid.equals(s(order, "userId"))) {
                throw fail("the order is another user's");
            }
            return ok("charge", obj("id", "ch_" + s(order, "id"), "orderNo", s(order, "id"), "channel", s(b, "channel"),
                    "amount", Math.round(number(order, "value") * 100), "currency", "cny",
                    "paid", Boolean.valueOf(s(order, "paid")), "credential", obj(s(b, "channel"), obj("orderNo", s(order, "id")))));
        });
        s.get("/rest/sign/query/history/*.json", r -> {
            // The user's sign-ins (type 1033 messages under the sign-in notice): in, then out.
            visible(s, r, r.v(0));
            String uid = r.q("userId") != null ? r.q("userId") : r.uid;
            List<JsonObject> signs = new ArrayList<>();
            JsonObject open = null;
            // The sign-in itself, when it is the user's, then what was sent under it (the sign-outs).
            List<JsonObject> sent = new ArrayList<>(s.where("messages", "id", r.v(0), "type", "1033", "fromUserId", uid));
            sent.addAll(s.where("messages", "parentId", r.v(0), "type", "1033", "fromUserId", uid));
            for (JsonObject m : sent) {
                String place = s(objOf(m, "position"), "name");
                List<JsonObject> positions = objects(m, "positions");
                if (place.isEmpty() && !positions.isEmpty()) {
                    place = s(positions.get(0), "name");
                }
                if (open == null) {
                    open = obj("signInTime", s(m, "createTime"), "signInAddress", place);
                    signs.add(open);
                } else {
                    open.addProperty("signOutTime", s(m, "createTime"));
                    open.addProperty("signOutAddress", place);
                    open = null;
                }
            }
            return ok("signs", signs);
        });
        s.get("/rest/topic/query/*.json", r -> {
            // The topics (#tags) of the group's messages, the newest first.
            Set<String> topics = new LinkedHashSet<>();
            newest(groupMessages(s, r, r.v(0), null)).forEach(m -> topics.addAll(texts(m, "tagging")));
            return ok("topics", map(page(new ArrayList<>(topics), (int) r.ql("page")), t -> obj("name", t)));
        });
        s.get("/rest/college/query/notify/*/*.json", r -> {
            // The user's notices of a category, a page at a time.
            List<JsonObject> page = page(newest(OtherRoutes.inCategory(s, r.v(0), r.v(1))), (int) r.ql("page"));
            return ok("items", map(page, m -> obj("id", toLong(s(m, "id")), "type", s(m, "type"), "title", s(m, "title"),
                    "createTime", s(m, "createTime"), "status", s(m, "status"), "attachments", m.get("medias"),
                    "answered", s.first("answers", "msgId", s(m, "id"), "userId", r.v(0)) != null ? "1" : "0")),
                    "nextPage", page.size() == 20 ? Math.max(1, r.ql("page")) + 1 : null);
        });
    }

    static JsonObject messages(List<JsonObject> messages) {
        return ok("messages", messages, "count", messages.size());
    }

    /** The group's live messages (of the given type, or all); the caller must be a member. */
    static List<JsonObject> groupMessages(GroupsServer s, GroupsServer.Req r, String groupKey, String type) {
        JsonObject g = s.group(groupKey);
        s.needMember(r.uid, g);
        return filter(s.where("messages", "_gid", s(g, "id"), "type", type), m -> seen(s, m, r.uid));
    }

    /**
     * Whether the user may see the message: one marked private (isPrivate 1) is its sender's and its
     * recipients' alone; with no recipients ("Only me") it is its sender's alone.
     */
    static boolean seen(GroupsServer s, JsonObject m, String uid) {
        return !"1".equals(s(m, "isPrivate")) || s(m, "fromUserId").equals(uid) || privateTo(s, m).contains(uid);
    }

    /**
     * Whom a private message is for, with their parents: the persons in its toUsers, or, where the
     * entries of a group of type 5 or 9 are chosen groups ("cc"), those groups' members.
     */
    static Set<String> privateTo(GroupsServer s, JsonObject m) {
        JsonObject g = s.groupOrNull(opt(m, "_gid"));
        boolean groups = g != null && ("5".equals(s(g, "type")) || "9".equals(s(g, "type")));
        Set<String> to = new LinkedHashSet<>();
        for (JsonObject t : objects(m, "toUsers")) {
            if (groups && "cc".equals(s(t, "type"))) {
                s.members(s(t, "userId")).forEach(member -> to.addAll(s.withParents(s(member, "userId"))));
            } else {
                to.addAll(s.withParents(s(t, "userId")));
            }
        }
        return to;
    }

    private static JsonObject scoreUser(GroupsServer s, String uid, double score) {
        JsonObject u = s.find("users", uid);
        return obj("userId", toLong(uid), "name", s(u, "name"), "avatar", opt(u, "avatar"), "userName", s(u, "name"),
                "userAvatar", opt(u, "avatar"), "score", Math.round(score));
    }

    static double number(JsonObject o, String key) {
        return Double.parseDouble("0" + s(o, key));
    }

    /** Twenty items of a list, the page counted from 1 (0 taken as 1). */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page - 1) * 20;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 20)));
    }

    static List<JsonObject> newest(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort((a, b) -> Long.compare(toLong(s(b, "id")), toLong(s(a, "id"))));
        return out;
    }

    /** A time given as milliseconds or as text, as the store writes times. */
    private static String when(String t) {
        if (t == null) {
            return "";
        }
        return t.matches("\\d{10,}") ? GroupsServer.time(Long.parseLong(t)) : t;
    }

    /** A message the caller may see: their own, or one of a group they or their children are in. */
    static JsonObject visible(GroupsServer s, GroupsServer.Req r, String id) {
        JsonObject m = s.need("messages", id);
        if (!seen(s, m, r.uid)) {
            throw fail("no such record in messages: " + id);
        }
        JsonObject g = s.groupOrNull(opt(m, "_gid"));
        if (g != null && !r.uid.equals(s(m, "fromUserId"))
                && Collections.disjoint(ccGroups(m), map(s.groupsOf(r.uid, true), x -> s(x, "id")))) {
            s.needMember(r.uid, g);
        }
        return m;
    }

    /** The ids of the groups a message is copied to (a school notice's classes: "toUsers" of type "cc"). */
    static List<String> ccGroups(JsonObject m) {
        return map(filter(objects(m, "toUsers"), t -> "cc".equals(s(t, "type"))), t -> s(t, "id"));
    }

    /**
     * Stores a message from the caller in its group (the caller must be a member) and pushes it
     * to the group's members and their parents.
     */
    static JsonObject send(GroupsServer s, GroupsServer.Req r, JsonObject in) {
        JsonObject m = in.deepCopy();
        if ("1033".equals(s(m, "type")) && opt(m, "id") != null && s.find("messages", s(m, "id")) != null) {
            // A sign-out names the sign-in it ends.
            m.addProperty("parentId", toLong(s(m, "id")));
        }
        for (String k : new String[]{"id", "status", "praiseCount", "readCount", "readed", "reviewCount", "childCount",
                "shareCount", "replys", "praises", "_gid"}) {
            m.remove(k);
        }
        JsonObject me = r.me();
        m.addProperty("fromUserId", toLong(r.uid));
        m.addProperty("fromUserName", s(me, "name"));
        m.addProperty("fromUserAvatar", s(me, "avatar"));
        if (!m.has("userId")) {
            m.addProperty("userId", toLong(r.uid));
            m.addProperty("userName", s(me, "name"));
        }
        // A parentId naming no stored message (a praise's batch id) is kept as it is.
        if (opt(m, "parentId") != null && s.find("messages", s(m, "parentId")) != null) {
            JsonObject parent = visible(s, r, s(m, "parentId"));
            if (opt(m, "groupId") == null) {
                m.addProperty("groupId", s(parent, "groupId"));
            }
        }
        JsonObject g = null;
        if (opt(m, "groupId") != null) {
            g = s.group(s(m, "groupId"));
            s.needMember(r.uid, g);
            m.addProperty("_gid", s(g, "id"));
            m.addProperty("groupName", s(g, "name"));
        }
        if ("1047".equals(s(m, "type"))) {
            OtherRoutes.carryQuestions(s, m);
        }
        if ("1007".equals(s(m, "type")) && opt(m, "extension") == null && opt(m, "extensionType") != null) {
            // A poll's questions come in extensionType; the card reads them, numbered, from extension.
            JsonObject poll = JsonParser.parseString(s(m, "extensionType")).getAsJsonObject();
            List<JsonObject> questions = objects(poll, "questions");
            for (int q = 0; q < questions.size(); q++) {
                questions.get(q).addProperty("id", q + 1);
                List<JsonObject> options = objects(questions.get(q), "options");
                for (int o = 0; o < options.size(); o++) {
                    options.get(o).addProperty("id", (q + 1) * 100 + o + 1);
                }
            }
            m.addProperty("extension", poll.toString());
        }
        if ("1050".equals(s(m, "type")) && opt(m, "content") == null) {
            // A student leave comes as its record and times; its card shows them as the content.
            List<String> data = texts(objOf(m, "table"), "data");
            JsonObject leave = data.isEmpty() ? new JsonObject() : JsonParser.parseString(data.get(0)).getAsJsonObject();
            List<JsonObject> times = objects(m, "times");
            m.addProperty("content", String.format("%s, %s: %s to %s. %s", s(leave, "userName"), s(leave, "typeName"),
                    times.isEmpty() ? "" : s(times.get(0), "setTime"), times.size() < 2 ? "" : s(times.get(1), "setTime"),
                    s(leave, "remark")).trim());
        }
        JsonObject stored = s.put("messages", m);
        if (("1035".equals(s(m, "type")) || "1033".equals(s(m, "type"))) && opt(m, "parentId") != null
                && s.find("messages", s(m, "parentId")) != null) {
            // The plan a work log is written under, or the sign-in a sign-out ends, has changed: it shows it.
            JsonObject parent = s.put("messages", obj("id", s(m, "parentId")));
            if ("1033".equals(s(m, "type"))) {
                // A sign-out is kept under its sign-in, which is served and pushed in its place.
                stored = parent;
            }
        }
        // A private message is pushed to its recipients alone.
        if (g != null) {
            Set<String> to = new LinkedHashSet<>();
            if ("1".equals(s(stored, "isPrivate"))) {
                to.addAll(privateTo(s, stored));
            } else {
                s.members(s(g, "id")).forEach(member -> to.addAll(s.withParents(s(member, "userId"))));
                ccGroups(stored).forEach(cc -> s.members(cc).forEach(member -> to.addAll(s.withParents(s(member, "userId")))));
            }
            to.remove(r.uid);
            s.push(to, obj("content", List.of(view(s, stored, null))));
        }
        return stored;
    }

    /** A message as ChatMessage reads it: with its counts, replies, likes and the caller's state. */
    static JsonObject view(GroupsServer s, JsonObject m, String uid) {
        JsonObject v = GroupsServer.out(m);
        String id = s(m, "id");
        List<JsonObject> replies = s.where("replies", "parentId", id);
        List<JsonObject> likes = s.where("likes", "msgId", id);
        v.addProperty("praiseCount", likes.size());
        v.addProperty("readCount", s.where("reads", "msgId", id).size());
        v.addProperty("reviewCount", replies.size());
        v.addProperty("childCount", s.where("messages", "parentId", id).size());
        v.addProperty("shareCount", s.where("messages", "originalId", id).size());
        v.add("replys", arr(replies));
        v.add("praises", arr(likes));
        if (uid != null) {
            v.addProperty("readed", s.first("reads", "msgId", id, "userId", uid) != null ? 1 : 0);
            v.addProperty("isScore", s.first("scores", "msgId", id, "userId", uid) != null ? 1 : 0);
            if ("1047".equals(s(m, "type"))) {
                OtherRoutes.markDone(s, v, uid);
            } else if ("1013".equals(s(m, "type")) || "1018".equals(s(m, "type")) || "1032".equals(s(m, "type"))
                    || "1007".equals(s(m, "type"))) {
                OtherRoutes.questionnaireResults(s, v, uid);
            }
        }
        if ("1034".equals(s(m, "type"))) {
            // A week plan's card shows the plan and the work logs written under it ("logs" in its msgJson).
            List<JsonObject> entries = new ArrayList<>(List.of(m));
            entries.addAll(s.where("messages", "parentId", id, "type", "1035"));
            JsonObject data = data(m);
            data.add("logs", arr(map(entries, e -> obj("id", s(e, "id"), "name", s(e, "fromUserName"),
                    "content", s(e, "content"), "type", 0))));
            v.addProperty("msgJson", data.toString());
        }
        if (uid != null && s.first("scores", "msgId", id, "userId", uid) != null) {
            // The rating row reads whether the caller has rated the message from its msgJson.
            JsonObject data = data(v);
            data.addProperty("evaluateStatus", 1);
            v.addProperty("msgJson", data.toString());
        }
        if ("1001".equals(s(m, "type")) || "1039".equals(s(m, "type")) || "1063".equals(s(m, "type"))) {
            // A request's card names its approvers ("users") and, once one has answered (status 4
            // approves, 5 refuses), the answer ("approval").
            JsonObject data = data(v);
            data.add("users", arr(map(filter(objects(m, "toUsers"), t -> "to".equals(s(t, "type"))),
                    t -> obj("userId", s(t, "userId"), "name", s(t, "name")))));
            JsonObject answer = s.first("approvals", "msgId", id);
            if (answer != null) {
                data.addProperty("approval", (s(s.find("users", s(answer, "userId")), "name") + ": "
                        + ("4".equals(s(answer, "status")) ? "Approved. " : "Refused. ") + s(answer, "reason")).trim());
            }
            v.addProperty("msgJson", data.toString());
        }
        if ("1033".equals(s(m, "type")) && !objects(m, "positions").isEmpty()) {
            // A sign-in's map shows each place with its time: the sign-in's, then its sign-outs' ("locations",
            // a sign-out's being its one "position"); a sign-out is checked against the sign-in's place ("signLocation").
            List<JsonObject> signs = new ArrayList<>(List.of(m));
            signs.addAll(s.where("messages", "parentId", id, "type", "1033"));
            JsonArray locations = new JsonArray();
            for (JsonObject sign : signs) {
                for (JsonObject p : sign.has("positions") ? objects(sign, "positions") : List.of(objOf(sign, "position"))) {
                    JsonObject l = p.deepCopy();
                    l.addProperty("address", s(p, "name"));
                    l.addProperty("time", s(sign, "createTime"));
                    locations.add(l);
                }
            }
            JsonObject data = data(v);
            data.add("locations", locations);
            data.add("signLocation", objects(m, "positions").get(0));
            v.addProperty("msgJson", data.toString());
        }
        s.where("scores", "msgId", id).stream().mapToDouble(sc -> number(sc, "score")).average()
                .ifPresent(avg -> v.addProperty("score", avg));
        JsonObject rec = s.first("recommends", "msgId", id);
        if (rec != null) {
            v.add("__recommendObj", obj("type", s(rec, "type"), "status", s(rec, "status")));
            v.addProperty("recommend", s(rec, "type"));
        }
        return v;
    }

    /** A message's type data (its msgJson) as an object; empty where it has none. */
    private static JsonObject data(JsonObject m) {
        return s(m, "msgJson").startsWith("{") ? JsonParser.parseString(s(m, "msgJson")).getAsJsonObject() : new JsonObject();
    }

    /** A kept resource as the list reads it (ChatMessage fields). */
    private static JsonObject resource(JsonObject res) {
        JsonObject inner = objOf(res, "resource");
        JsonObject v = obj("id", toLong(s(res, "id")), "type", opt(res, "type"), "status", s(res, "status"),
                "createTime", s(res, "createTime"), "fromUserId", toLong(s(res, "userId")),
                "categoryId", opt(res, "categoryId") != null ? toLong(s(res, "categoryId")) : null);
        for (String k : new String[]{"title", "content", "name"}) {
            String text = opt(res, k) != null ? opt(res, k) : opt(inner, k);
            if (text != null) {
                v.addProperty("name".equals(k) && !v.has("title") ? "title" : k, text);
            }
        }
        v.add("medias", res.has("medias") ? res.get("medias") : inner.get("medias"));
        return v;
    }

    /** Searches messages by group, words, type, category, parent and files (the ChatMessage query). */
    private static Object search(GroupsServer s, GroupsServer.Req r) {
        JsonObject q = r.body();
        if (r.uid == null && (opt(q, "groupId") == null || !"1".equals(s(s.group(s(q, "groupId")), "isOpen")))) {
            // A guest (the tour) reads the open groups only.
            throw new GroupsServer.Fail(401, "not logged in or the session has ended");
        }
        List<JsonObject> in = opt(q, "groupId") != null ? List.of(s.group(s(q, "groupId"))) : s.groupsOf(r.uid, true);
        if (r.uid != null) {
            in.forEach(g -> s.needMember(r.uid, g));
        }
        Set<String> groups = new LinkedHashSet<>(map(in, g -> s(g, "id")));
        String words = s(q, "content").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : newest(s.where("messages", "type", opt(q, "type"), "parentId", opt(q, "parentId")))) {
            if ((groups.contains(s(m, "_gid")) || s(m, "fromUserId").equals(r.uid) || !Collections.disjoint(groups, ccGroups(m)))
                    && seen(s, m, r.uid)
                    && (opt(q, "categoryId") == null || OtherRoutes.filedUnder(s, m, false).contains(s(q, "categoryId")))
                    && (s(m, "title").toLowerCase().contains(words) || s(m, "content").toLowerCase().contains(words))
                    && (!"file".equals(s(q, "extension")) || !objects(m, "medias").isEmpty())
                    && (opt(q, "userId") == null || s(q, "userId").equals(s(m, "fromUserId")))
                    && (opt(q, "parentId") != null || !"1033".equals(s(m, "type")) || opt(m, "parentId") == null)
                    && found.size() < 100) {
                found.add(view(s, m, r.uid));
            }
        }
        return ok("messages", found, "count", found.size());
    }

    /**
     * Keeps the caller's state for messages ({"ids": [...]} or {"msgId": ...}): a read, a
     * confirmation, a join, an answer, a score..., one record per message and user.
     */
    private static Object mark(GroupsServer s, GroupsServer.Req r, String coll, JsonObject fields) {
        JsonObject b = r.body();
        List<String> ids = opt(b, "msgId") != null ? Collections.singletonList(s(b, "msgId")) : texts(b, "ids");
        if (ids.isEmpty()) {
            throw fail("no message given");
        }
        for (String id : ids) {
            visible(s, r, id);
            JsonObject rec = fields == null ? new JsonObject() : fields.deepCopy();
            rec.addProperty("msgId", id);
            rec.addProperty("userId", r.uid);
            s.upsert(coll, rec, "msgId", "userId");
        }
        return ok("count", ids.size());
    }

    /**
     * Who did what to a message (ReadStatusResponse): "readed" lists the records written after ts,
     * "root" every recipient with "readed" (read) and "joined" (has a record in coll).
     */
    private static Object status(GroupsServer s, GroupsServer.Req r, String msgId, String coll, long ts) {
        JsonObject m = visible(s, r, msgId);
        Predicate<JsonObject> done = rec -> rec != null && (!"joins".equals(coll) || toLong(s(rec, "state")) == 1);
        return ok("readed", map(filter(s.since(coll, ts, o -> msgId.equals(s(o, "msgId"))), done),
                rec -> item(s, rec, msgId, s(rec, "userId"), "1", "1")),
                "root", map(s.members(s(m, "_gid")), member -> {
                    String uid = s(member, "userId");
                    return item(s, member, msgId, uid, s.first("reads", "msgId", msgId, "userId", uid) != null ? "1" : "0",
                            done.test(s.first(coll, "msgId", msgId, "userId", uid)) ? "1" : "0");
                }), "ts", s.now());
    }

    private static JsonObject item(GroupsServer s, JsonObject rec, String msgId, String uid, String readed, String joined) {
        JsonObject u = s.find("users", uid);
        return obj("id", toLong(s(rec, "id")), "msgId", toLong(msgId), "userId", toLong(uid), "name", s(u, "name"),
                "avatar", opt(u, "avatar"), "readed", readed, "joined", joined, "createTime", s(rec, "modifyTime"));
    }
}
