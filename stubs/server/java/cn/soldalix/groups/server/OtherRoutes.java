// Part of the stand-in for the app's server (see GroupsServer): categories and courses, practice,
// ratings and evaluations, CRM clients, canteen, meetings, live rooms, versions and covers, files
// and the web pages the app opens.
package cn.soldalix.groups.server;

import static cn.soldalix.groups.server.GroupsServer.deleted;
import static cn.soldalix.groups.server.GroupsServer.fail;
import static cn.soldalix.groups.server.GroupsServer.filter;
import static cn.soldalix.groups.server.GroupsServer.map;
import static cn.soldalix.groups.server.GroupsServer.obj;
import static cn.soldalix.groups.server.GroupsServer.objOf;
import static cn.soldalix.groups.server.GroupsServer.objects;
import static cn.soldalix.groups.server.GroupsServer.ok;
import static cn.soldalix.groups.server.GroupsServer.opt;
import static cn.soldalix.groups.server.GroupsServer.page;
import static cn.soldalix.groups.server.GroupsServer.row;
import static cn.soldalix.groups.server.GroupsServer.s;
import static cn.soldalix.groups.server.GroupsServer.toLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OtherRoutes {

    private OtherRoutes() {
    }

    static void add(final GroupsServer s) {
        categories(s);
        praxis(s);
        evaluations(s);
        crm(s);
        services(s);
        pages(s);
    }

    private static void categories(final GroupsServer s) {
        s.post("/rest/category/add.json", r -> {
            List<JsonObject> saved = map(objects(r.body(), "items"), item -> {
                if (opt(item, "name") == null) {
                    throw fail("a category needs a name");
                }
                JsonObject in = item.deepCopy();
                in.remove("items");
                in.addProperty("userId", r.uid);
                return s.put("categories", in);
            });
            return ok("items", views(s, saved), "ts", s.now());
        });
        // A class's timetable: every cell saved for the group (id the weekday, parentId the lesson).
        s.get("/rest/category/query/timetable.json", r -> {
            JsonObject g = s.group(r.q("groupId"));
            s.needMember(r.uid, g);
            return ok("items", map(s.where("timetable", "groupId", s(g, "id")), c -> obj("id", toLong(s(c, "day")),
                    "parentId", toLong(s(c, "lesson")), "name", s(c, "name"), "type", opt(c, "type"))), "ts", s.now());
        });
        // Categories of a type, in a group (groupId) or everyone's; ts is the last answer's ts.
        s.get("/rest/category/query/*.json", r -> tree(s, r, c -> List.of(r.v(0).split("_")).contains(kind(c))
                && opt(c, "parentId") == null && inGroup(s, c, r.q("groupId"))
                && (r.q("range") == null || r.q("range").equals(opt(c, "range")))));
        // The chapters of a textbook version.
        s.get("/rest/praxis/query/version/*.json", r -> children(s, r, r.v(0)));
        s.get("/rest/portal/category/second/all/*.json", r -> tree(s, r, c -> s(c, "type").equals(r.v(0))));
        s.get("/rest/portal/category/second/me/*.json", r -> tree(s, r, c -> s(c, "type").equals(r.v(0))
                && r.uid.equals(s(c, "userId"))));
        // The children of a category: its id is the path's last id, or "type" for outlines.
        s.get("/rest/category/query/child/*.json", r -> children(s, r, r.v(0)));
        // The outline of a group's (path) messages of a type: without a range, its categories of that
        // type and the textbook versions its messages are filed under; with a range, the chapters
        // ("2") or knowledge points ("1") they are filed under.
        s.get("/rest/category/query/outline/*.json", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject m : MessageRoutes.groupMessages(s, r, r.v(0), r.q("type"))) {
                for (String c : filedUnder(s, m, "1".equals(r.q("range")))) {
                    JsonObject cat = s.find("categories", c);
                    counts.merge(r.q("range") == null && opt(cat, "parentId") != null ? s(cat, "parentId") : c, 1, Integer::sum);
                }
            }
            List<JsonObject> items = r.q("range") != null ? new ArrayList<>() : views(s, s.since("categories", r.ql("ts"),
                    c -> s(c, "type").equals(r.q("type")) && opt(c, "parentId") == null && inGroup(s, c, r.v(0))));
            for (JsonObject c : filter(map(counts.keySet(), c -> s.find("categories", c)), c -> c != null)) {
                JsonObject v = GroupsServer.out(c);
                v.addProperty("count", counts.get(s(c, "id")));
                items.add(v);
            }
            return ok("items", items, "ts", s.now());
        });
        s.get("/rest/category/query/unit/*/*.json", r -> children(s, r, r.v(1)));
        s.get("/rest/category/query/knowledge/*/*.json", r -> children(s, r, r.v(1)));
        s.get("/rest/subject/query/unit/*.json", r -> children(s, r, r.v(0)));
        // A group's outline: the subjects under its grade, the grade category named as the group's category.
        s.get("/rest/subjectmerge/query/outline/*.json", r -> {
            JsonObject grade = s.first("categories", "type", "5", "name", s(s.group(r.v(0)), "category"));
            return ok("items", grade == null ? new ArrayList<>() : views(s, s.where("categories", "parentId", s(grade, "id"))),
                    "ts", s.now());
        });
        s.get("/rest/subjectmerge/query/version/*/*.json", r -> children(s, r, r.v(1)));
        // An edition's units changed since ts: the app adds them to those it keeps.
        s.get("/rest/subjectmerge/query/unit/*.json", r -> tree(s, r, c -> r.v(0).equals(s(c, "parentId"))));
        s.get("/rest/rating/category/*.json", r -> {
            JsonObject school = UserRoutes.schoolOf(s, s.group(r.v(0)));
            return ok("items", s.where("ratingItems", "schoolId", s(school, "id")), "ts", s.now());
        });
        s.post("/rest/subjectmerge/modify/watchtime.json", r -> {
            JsonObject b = r.body();
            MessageRoutes.visible(s, r, s(b, "msgId"));
            s.upsert("watchTimes", obj("msgId", s(b, "msgId"), "fileId", s(b, "fileId"), "userId", r.uid,
                    "watchTime", toLong(s(b, "watchTime"))), "msgId", "fileId", "userId");
            return ok();
        });

        s.get("/rest/course/query/list/*/*.json", r -> {
            // The category's courses (messages filed under it) in the user's groups, a page at a time.
            List<JsonObject> courses = map(inCategory(s, r.v(0), r.v(1)), m -> obj("id", toLong(s(m, "id")),
                    "title", s(m, "title"), "content", s(m, "content"), "creatorId", s(m, "fromUserId"),
                    "creatorName", s(m, "fromUserName"),
                    "schoolName", s(m, "groupName"), "score", ratings(s, s(m, "id")), "status", s(m, "status"),
                    "createTime", s(m, "createTime"), "updateTime", s(m, "modifyTime"), "attachments", m.get("medias"),
                    "favorite", s.first("states", "msgId", s(m, "id"), "userId", r.uid) != null ? "1" : "0"));
            List<JsonObject> page = MessageRoutes.page(MessageRoutes.newest(courses), (int) r.ql("page"));
            return ok("courses", page, "nextPage", page.size() == 20 ? Math.max(1, r.ql("page")) + 1 : null);
        });
        s.post("/rest/course/category/save.json", r -> {
            JsonObject b = r.body();
            JsonObject g = s.group(s(b, "groupId"));
            if (!s.isAdmin(r.uid, g)) {
                throw fail("only an administrator sets the group's courses");
            }
            // Each cell (id the weekday, parentId the lesson) replaces the one saved there.
            for (JsonObject c : objects(b, "categories")) {
                s.upsert("timetable", obj("groupId", s(g, "id"), "day", s(c, "id"), "lesson", s(c, "parentId"),
                        "name", s(c, "name"), "type", opt(c, "type"), "userId", r.uid), "groupId", "day", "lesson");
            }
            return ok("categories", b.get("categories"));
        });
        s.post("/rest/course/group/quit.json", r -> {
            JsonObject rel = s.relation(s(r.body(), "groupId"), r.uid);
            if (rel == null) {
                throw fail("not a member of the course group");
            }
            s.delete(rel);
            return ok();
        });
        s.get("/rest/college/query/catalog/*.json", r -> {
            // A college category's courses: the messages filed under it in the user's groups.
            return ok("items", map(MessageRoutes.newest(filter(inCategory(s, r.uid, r.v(0)), m -> toLong(s(m, "ts")) > r.ql("ts"))),
                    m -> obj("id", toLong(s(m, "id")), "name", s(m, "title"), "value", s(m, "createTime"))), "ts", s.now());
        });
        s.get("/rest/college/query/score.json", r -> collegeScores(s, r));
        s.get("/rest/subjectmerge/query/user/score/*.json", r -> collegeScores(s, r));
    }

    private static void praxis(final GroupsServer s) {
        s.post("/rest/praxis/query.json", r -> {
            // A chapter's questions (QuestionQuery): "type" names the owner of one's own questions,
            // otherwise "range" the bank; the type and difficulty filters are lists of ids; "id"
            // is the last question of the page before.
            JsonObject q = r.body();
            List<JsonObject> found = filter(s.where("questions", "categoryId", opt(q, "categoryId")), x ->
                    (opt(q, "type") != null ? s(q, "type").equals(s(x, "fromUserId"))
                            : opt(q, "range") == null || s(q, "range").equals(s(x, "range")))
                    && (opt(q, "questionTypes") == null || List.of(s(q, "questionTypes").split(",")).contains(s(x, "questionType")))
                    && (opt(q, "diffcultys") == null || List.of(s(q, "diffcultys").split(",")).contains(s(x, "difficulty")))
                    && toLong(s(x, "id")) > toLong(s(q, "id")));
            return ok("questions", found.subList(0, Math.min(20, found.size())));
        });
        s.get("/rest/praxis/query/*.json", r -> ok("praxis", bank(s, r, r.v(0), r.uid)));
        s.get("/rest/praxis/query/*/*.json", r -> {
            // The answers to one question of a practice, marked ("type" 1) or still to mark.
            JsonObject m = MessageRoutes.visible(s, r, r.v(0));
            JsonObject x = s.need("questions", r.v(1));
            List<JsonObject> answers = new ArrayList<>();
            for (JsonObject a : s.where("praxisAnswers", "msgId", s(m, "id"))) {
                JsonObject given = answerTo(a, r.v(1));
                boolean marked = objOf(a, "marks").has(r.v(1));
                if (given != null && marked == "1".equals(r.q("type"))) {
                    JsonObject u = s.find("users", s(a, "userId"));
                    JsonObject o = objects(given, "options").isEmpty() ? new JsonObject() : objects(given, "options").get(0).deepCopy();
                    o.addProperty("userId", s(a, "userId"));
                    o.addProperty("userName", s(u, "name"));
                    o.addProperty("userAvatar", opt(u, "avatar"));
                    o.addProperty("createTime", s(a, "modifyTime"));
                    mark(o, a, r.v(1));
                    answers.add(o);
                }
            }
            JsonObject v = GroupsServer.out(x);
            v.add("options", GroupsServer.arr(answers));
            return ok("praxis", obj("id", toLong(s(m, "id")), "msgId", s(m, "id"), "questions", List.of(v)));
        });
        s.get("/rest/praxis/query/student/*/*.json", r -> ok("praxis", bank(s, r, r.v(0), r.v(1))));
        s.get("/rest/praxis/query/ranking/*/*.json", r -> {
            // Who answered the practice, the most right answers first.
            JsonObject m = MessageRoutes.visible(s, r, r.v(0));
            List<JsonObject> questions = questions(s, m);
            List<JsonObject> rows = map(s.where("praxisAnswers", "msgId", s(m, "id")), a -> {
                JsonObject u = s.find("users", s(a, "userId"));
                long right = questions.stream().filter(x -> right(x, a)).count();
                return obj("userId", s(a, "userId"), "name", s(u, "name"), "avatar", opt(u, "avatar"), "_right", right,
                        "value", right + "/" + questions.size(), "hasDetail", "1");
            });
            rows.sort((x, y) -> Long.compare(toLong(s(y, "_right")), toLong(s(x, "_right"))));
            return ok("title", opt(m, "title"), "items", rows);
        });
        s.post("/rest/praxis/submit", r -> {
            JsonObject sheet = r.body().has("answerSheet") ? objOf(r.body(), "answerSheet") : objOf(objOf(r.body(), "questionBank"), "answerInfo");
            JsonObject m = MessageRoutes.visible(s, r, s(sheet, "msgId"));
            if (objects(sheet, "questions").isEmpty()) {
                throw fail("no question was answered");
            }
            s.upsert("praxisAnswers", obj("msgId", s(m, "id"), "userId", r.uid, "sheet", sheet), "msgId", "userId");
            return MessageRoutes.messages(List.of(MessageRoutes.view(s, m, r.uid)));
        });
        s.post("/rest/praxis/teacher/correnting.json", r -> {
            // Scores for the answers to questions: {questionBank: {id, questions: [{id, students: [{userId, score}]}]}}.
            JsonObject qb = objOf(r.body(), "questionBank");
            JsonObject m = s.need("messages", s(qb, "id"));
            if (!r.uid.equals(s(m, "fromUserId")) && !s.isAdmin(r.uid, s.groupOrNull(opt(m, "_gid")))) {
                throw fail("only the practice's teacher marks it");
            }
            for (JsonObject q : objects(qb, "questions")) {
                for (JsonObject st : objects(q, "students")) {
                    JsonObject a = s.first("praxisAnswers", "msgId", s(m, "id"), "userId", s(st, "userId"));
                    if (a == null) {
                        throw fail("no answer of user " + s(st, "userId"));
                    }
                    JsonObject marks = objOf(a, "marks");
                    marks.addProperty(s(q, "id"), toLong(s(st, "score")));
                    s.put("praxisAnswers", obj("id", s(a, "id"), "marks", marks));
                }
            }
            return ok();
        });
    }

    private static void evaluations(final GroupsServer s) {
        s.get("/rest/evaluate/query/result/*/*.json", r -> evaluation(s, s.group(r.v(1)), r.v(0)));
        s.get("/rest/evaluate/query/group/result/*/*.json", r -> evaluation(s, s.group(r.v(1)), null));
        s.get("/rest/evaluation/statistic/category/*/*.json", r -> {
            return ok("itemStatistics", map(praiseByCategory(s, null, r.v(1)).entrySet(), e -> obj("categoryId",
                    toLong(e.getKey()), "categoryName", s(e.getValue().get(0), "categoryName"), "count", e.getValue().size(),
                    "userId", toLong(r.v(1)), "value", String.valueOf(e.getValue().size()), "groupId", s(e.getValue().get(0), "groupId"))));
        });
        s.get("/rest/prize/query/list/*.json", r -> {
            JsonObject g = s.group(r.v(0));
            String contact = r.q("contactId") != null ? r.q("contactId") : r.q("userId");
            int total = praises(s, s(g, "id"), contact).size();
            int left = total - spent(s, s(g, "id"), contact);
            return ok("prizes", s.where("prizes", "groupId", s(g, "id")), "residueScore", left,
                    "totalScoreText", String.valueOf(total), "residueScoreText", String.valueOf(left), "ts", s.now());
        });
        s.get("/rest/evaluate/query/medal/*/*.json", r -> {
            // The praise of one category that the user's family received in the group; or, for a
            // person (a student's card names the student), all the praise that person received there.
            boolean person = s.find("users", r.v(1)) != null;
            Set<String> who = person ? Set.of(r.v(1)) : s.family(r.q("userId") != null ? r.q("userId") : r.uid);
            return ok("items", map(filter(praises(s, s(s.group(r.v(0)), "id"), null), p -> (person || r.v(1).equals(s(p, "categoryId")))
                    && who.contains(s(p, "userId"))), p -> {
                // A medal is named by what was praised: the praise's text without its mentions, else its item.
                String said = s(p, "content").replaceAll("(?s)<at [^>]*>.*?</at>", "").trim();
                return obj("name", said.isEmpty() ? s(p, "categoryName") : said, "value", s(p, "createTime"));
            }), "ts", s.now());
        });
        s.get("/rest/prize/query/record/*.json", r -> {
            JsonObject g = s.group(r.v(0));
            String contact = r.q("contactId") != null ? r.q("contactId") : r.uid;
            return ok("items", map(MessageRoutes.newest(s.where("exchanges", "groupId", s(g, "id"), "contactId", contact)),
                    e -> obj("id", toLong(s(e, "id")), "name", s(s.find("prizes", s(e, "prizeId")), "name"),
                            "value", s(e, "integral") + " / " + s(e, "createTime"))), "ts", s.now());
        });
        s.post("/rest/prize/exchange.json", r -> {
            JsonObject b = r.body();
            JsonObject prize = s.need("prizes", s(b, "prizeId"));
            String gid = s(prize, "groupId");
            String contact = opt(b, "contactId") != null ? s(b, "contactId") : r.uid;
            if (!s.family(r.uid).contains(contact) && !s.isAdmin(r.uid, s.groupOrNull(gid))) {
                throw fail("points are exchanged by their owner or an administrator");
            }
            long cost = toLong(s(prize, "integral"));
            if (praises(s, gid, contact).size() - spent(s, gid, contact) < cost) {
                throw fail("not enough points for " + s(prize, "name"));
            }
            s.put("exchanges", obj("prizeId", s(prize, "id"), "groupId", gid, "contactId", contact, "integral", cost,
                    "userId", r.uid));
            return ok();
        });
        // Class ratings: a school's rating items ("ratingItems"), scored for each class once a day.
        s.get("/rest/rating/type/*.json", r -> {
            // One item's scores today, a row for each class of the school.
            JsonObject item = s.need("ratingItems", r.v(0));
            JsonObject school = s.group(r.q("schoolId") != null ? r.q("schoolId") : s(item, "schoolId"));
            return ratingsReply(map(filter(GroupRoutes.subGroups(s, school, 0), g -> "2".equals(s(g, "type"))),
                    g -> rating(s, g, item)));
        });
        s.get("/rest/rating/class/*/today.json", r -> {
            // The class's scores today, a row for each rating item of its school.
            JsonObject g = s.group(r.v(0));
            JsonObject school = UserRoutes.schoolOf(s, g);
            return ratingsReply(map(s.where("ratingItems", "schoolId", s(school, "id")), item -> rating(s, g, item)));
        });
        s.post("/rest/rating/class.json", r -> {
            return ratingsReply(map(objects(r.body(), "items"), item -> {
                JsonObject g = s.group(s(item, "groupId"));
                JsonObject rated = s.need("ratingItems", s(item, "typeId"));
                if (!s.isAdmin(r.uid, UserRoutes.schoolOf(s, g))) {
                    throw fail("only the school's administrators rate its classes");
                }
                return s.upsert("ratings", obj("groupId", s(g, "id"), "typeId", s(rated, "id"), "score", MessageRoutes.number(item, "score"),
                        "sdate", today(), "userName", s(r.me(), "name"), "userId", r.uid), "groupId", "typeId", "sdate");
            }));
        });
    }

    private static String today() {
        return GroupsServer.time(System.currentTimeMillis()).substring(0, 10);
    }

    /** A class's score today for a rating item (RatingItem), 0 when not yet rated. */
    private static JsonObject rating(GroupsServer s, JsonObject g, JsonObject item) {
        JsonObject x = s.first("ratings", "groupId", s(g, "id"), "typeId", s(item, "id"), "sdate", today());
        return obj("groupId", s(g, "id"), "typeId", toLong(s(item, "id")), "type", s(item, "name"), "name", s(g, "name"),
                "score", x == null ? 0 : MessageRoutes.number(x, "score"), "userName", x == null ? null : s(x, "userName"),
                "createTime", x == null ? null : s(x, "modifyTime"), "sdate", today());
    }

    /** A class's total score today, as the rating list shows it. */
    static String todayTotal(GroupsServer s, String gid) {
        return String.valueOf(s.where("ratings", "groupId", gid, "sdate", today()).stream().mapToDouble(x -> MessageRoutes.number(x, "score")).sum());
    }

    private static void crm(final GroupsServer s) {
        s.get("/rest/crm/query/client.json", r -> clients(s, r.uid, 0));
        s.get("/rest/crm/query/client/list/*.json", r -> {
            // The clients (type 16 groups) under the CRM group of the given number, changed since ts.
            JsonObject crm = s.group(r.v(0));
            s.needMember(r.uid, crm);
            long ts = r.ql("ts");
            List<JsonObject> clients = filter(s.coll("groups"), g -> GroupsServer.CLIENT.equals(s(g, "type"))
                    && s(crm, "id").equals(s(g, "parentId")) && (ts <= 0 ? !deleted(g) : toLong(s(g, "ts")) > ts));
            List<String> ids = map(clients, g -> s(g, "id"));
            List<String> numbers = map(clients, g -> s(g, "number"));
            JsonObject resp = s.groupResp(clients, s.since("relations", ts, m -> ids.contains(s(m, "groupId"))));
            resp.add("metaDatas", GroupsServer.arr(s.since("metaDatas", ts, m -> numbers.contains(metaGroup(m)))));
            return resp;
        });
        s.get("/rest/crm/query/client/*.json", r -> {
            JsonObject g = s.group(r.v(0));
            s.needMember(r.uid, g);
            JsonObject resp = s.groupResp(List.of(g), s.members(s(g, "id")));
            resp.add("metaDatas", GroupsServer.arr(filter(s.where("metaDatas"), m -> s(g, "number").equals(metaGroup(m)))));
            return resp;
        });
        s.get("/rest/crm/query/client/*/*.json", r -> {
            // The files of the client's messages; the first path part is the client's CRM group.
            List<JsonObject> medias = new ArrayList<>();
            for (JsonObject m : MessageRoutes.newest(MessageRoutes.groupMessages(s, r, r.v(1), null))) {
                medias.addAll(objects(m, "medias"));
            }
            return ok("medias", medias);
        });
        s.post("/rest/crm/modify/client.json", r -> {
            JsonObject b = r.body();
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject c : objects(b, "clients")) {
                JsonObject g = s.need("groups", s(c, "id"));
                if (deleted(c)) {
                    if (!s.isAdmin(r.uid, g)) {
                        throw fail("only an administrator removes a client");
                    }
                    groups.add(s.delete(g));
                } else {
                    s.needMember(r.uid, g);
                    groups.add(s.put("groups", c));
                }
            }
            List<JsonObject> metas = new ArrayList<>();
            for (JsonObject m : objects(b, "metaDatas")) {
                JsonObject old = opt(m, "id") == null ? null : s.find("metaDatas", s(m, "id"));
                s.needMember(r.uid, s.group(metaGroup(old != null ? old : m)));
                metas.add(s.put("metaDatas", m));
            }
            JsonObject resp = s.groupResp(groups, null);
            resp.add("metaDatas", GroupsServer.arr(metas));
            return resp;
        });
        s.get("/rest/crm/contract/query/list.json", r -> {
            // The client's contracts: its type 1037 messages.
            return ok("items", map(MessageRoutes.groupMessages(s, r, r.q("groupId"), "1037"), m -> obj("id", toLong(s(m, "id")),
                    "name", s(m, "title"), "type", s(m, "type"), "content", s(m, "content"), "value", opt(m, "msgJson"),
                    "status", s(m, "status"))), "ts", s.now());
        });
    }

    private static void services(final GroupsServer s) {
        s.get("/rest/cookbook/detail/*.json", r -> {
            // The cookbook with the caller's orders on it (CookbookDetailResp.OrderInfoData).
            JsonObject reply = ok();
            GroupsServer.out(s.need("cookbooks", r.v(0))).entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
            reply.add("countItems", GroupsServer.arr(filter(map(objects(reply, "foods"), food -> obj("foodId",
                    toLong(s(food, "id")), "count", ordered(s, s(food, "id"), r.uid))), c -> toLong(s(c, "count")) > 0)));
            return reply;
        });
        s.get("/rest/cookbook/query/order/detail.json", r -> {
            // The caller's own counts (0 where none); the school's administrators see the totals.
            JsonObject cookbook = s.need("cookbooks", r.q("cookbookId"));
            String who = s.isAdmin(r.uid, s.groupOrNull(opt(cookbook, "schoolId"))) ? null : r.uid;
            return ok("items", map(objects(cookbook, "foods"), food -> obj("id",
                    toLong(s(food, "id")), "name", s(food, "name"), "count", ordered(s, s(food, "id"), who),
                    "price", opt(food, "price"))), "ts", s.now());
        });
        s.post("/rest/cookbook/user/order.json", r -> {
            JsonObject b = r.body();
            JsonObject o = b.has("userOrder") ? objOf(b, "userOrder") : b;
            if (opt(o, "foodId") == null) {
                throw fail("no food given");
            }
            s.upsert("foodOrders", obj("foodId", s(o, "foodId"), "mealTimeId", opt(o, "mealTimeId"), "userId", r.uid,
                    "schoolId", opt(o, "schoolId"), "count", toLong(s(o, "count"))), "foodId", "mealTimeId", "userId");
            return ok();
        });
        s.post("/rest/meeting/list/meetingRoom.json", r -> {
            // The school's rooms; a room booked (type 1041 message) at a time that overlaps the
            // asked one (startTime to endTime, or the day) is status "0".
            JsonObject b = r.body();
            JsonObject g = s.group(s(b, "groupId"));
            JsonObject school = UserRoutes.schoolOf(s, g);
            JsonObject when = objOf(b, "addressDate");
            String from = opt(when, "startTime") != null ? s(when, "startTime") : s(when, "day");
            String to = opt(when, "endTime") != null ? s(when, "endTime") : from;
            return ok("rooms", map(s.where("rooms", "groupId", s(school != null ? school : g, "id")), room -> obj("id",
                    toLong(s(room, "id")), "name", s(room, "name"),
                    "status", filter(bookings(s, s(room, "id")), d -> s(d, "startTime").compareTo(to) <= 0
                            && from.compareTo(s(d, "endTime")) <= 0).isEmpty() ? "1" : "0")));
        });
        s.get("/rest/meeting/listRoomReserve/*.json", r -> ok("addressDates", bookings(s, s(s.need("rooms", r.v(0)), "id"))));
        s.get("/rest/live/join/*.json", r -> live(s, r, 1));
        s.get("/rest/live/leave/*.json", r -> live(s, r, 0));
        s.open("GET", "/rest/app/version/check.json", r -> {
            List<JsonObject> newer = filter(s.where("versions"), v -> toLong(s(v, "buildCount")) > r.ql("versionCode")
                    && (opt(v, "clientId") == null || s(v, "clientId").equals(r.q("clientId"))));
            newer.sort((a, b) -> Long.compare(toLong(s(b, "buildCount")), toLong(s(a, "buildCount"))));
            return ok("versions", newer);
        });
        s.open("GET", "/rest/app/rating/check.json", r -> {
            // Whether this version may ask to be rated: it may once it is published.
            if (s.first("versions", "buildCount", r.ql("versionCode")) == null) {
                throw fail("version " + r.q("versionCode") + " is not published");
            }
            return ok();
        });
        s.open("GET", "/rest/app/cover/query.json", r -> {
            String now = GroupsServer.time(System.currentTimeMillis());
            return ok("items", filter(s.where("covers"), c -> (opt(c, "targetId") == null || s(c, "targetId").equals(r.q("targetId")))
                    && s(c, "startTime").compareTo(now) <= 0 && (opt(c, "endTime") == null || s(c, "endTime").compareTo(now) >= 0)));
        });
        s.get("/rest/nfc/query/*.json", r -> {
            // The members of the caller's groups whose card carries the tag.
            List<JsonObject> found = new ArrayList<>();
            s.groupsOf(r.uid, true).forEach(g -> found.addAll(filter(s.members(s(g, "id")),
                    m -> r.v(0).equalsIgnoreCase(s(s.find("users", s(m, "userId")), "nfc")))));
            // NfcStart reads the member's group under groupId as the group's number.
            List<JsonObject> views = s.memberViews(found);
            views.forEach(v -> v.add("groupId", v.get("groupNumber")));
            return ok("relations", views);
        });
        s.get("/rest/subscriber/search.json", r -> {
            // The public accounts (open groups) whose name or number matches.
            String key = r.q("key") == null ? "" : r.q("key");
            List<JsonObject> found = filter(s.where("groups", "isOpen", "1"), g -> s(g, "name").contains(key) || s(g, "number").equals(key));
            List<JsonObject> page = MessageRoutes.page(found, (int) r.ql("page"));
            return ok("list", map(page, g -> {
                JsonObject v = s.groupView(g);
                v.addProperty("isSubscribe", s.relation(s(g, "id"), r.uid) != null ? 1 : 0);
                return v;
            }), "cursor", page.size() == 20 ? String.valueOf(Math.max(1, r.ql("page")) + 1) : null);
        });
        s.post("/rest/subscriber/subscribe.json", r -> {
            JsonObject b = r.body();
            JsonObject g = s.group(s(b, "number"));
            if (!"1".equals(s(g, "isOpen"))) {
                throw fail("the group is not a public account");
            }
            JsonObject rel = s.relation(s(g, "id"), r.uid);
            if ("1".equals(s(b, "status")) && rel == null) {
                s.put("relations", obj("groupId", s(g, "id"), "userId", r.uid, "type", GroupsServer.MEMBER));
            } else if (!"1".equals(s(b, "status")) && rel != null) {
                s.delete(rel);
            }
            return ok("list", List.of(s.groupView(g)));
        });
        s.post("/rest/vscreen/inspection.json", r -> {
            JsonObject b = r.body();
            JsonObject g = s.group(s(b, "groupId"));
            if (!s.isAdmin(r.uid, g)) {
                throw fail("only an administrator inspects the group's screens");
            }
            s.upsert("inspections", obj("groupId", s(g, "id"), "screenId", s(b, "screenId"), "channel", opt(b, "channel"),
                    "state", opt(b, "state"), "userId", r.uid), "screenId");
            return ok();
        });
        s.post("/rest/file/upload.json", r -> {
            String type = r.ex.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                throw new GroupsServer.Fail(400, "a multipart body is expected");
            }
            byte[][] part = filePart(r.raw, type.substring(at + 9).replace("\"", ""));
            if (part == null) {
                throw new GroupsServer.Fail(400, "no part named \"file\"");
            }
            String name = new String(part[0], StandardCharsets.UTF_8);
            JsonObject f = s.saveFile(name, java.net.URLConnection.guessContentTypeFromName(name), part[1], r.uid);
            String url = s.getBaseUrl() + "/rest/file/download/" + s(f, "id");
            return ok("info", obj("fileId", s(f, "id"), "url", url, "fileName", name, "size", part[1].length));
        });
        s.open("GET", "/rest/file/download/*", r -> {
            String id = r.v(0);
            JsonObject f = s.find("files", id);
            byte[] data = s.fileData(id);
            if (f == null || data == null) {
                throw new GroupsServer.Fail(404, "no such file: " + id);
            }
            GroupsServer.send(r.ex, 200, opt(f, "contentType") != null ? s(f, "contentType") : "application/octet-stream", data);
            return null;
        });
    }

    private static void pages(final GroupsServer s) {
        s.open("GET", "/register.html", r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Register</title></head>"
                + "<body><h1>Register</h1><form method=\"post\">Mobile <input name=\"mobile\"><br>Name <input name=\"name\"><br>"
                + "Password <input name=\"password\" type=\"password\"><br><input type=\"submit\" value=\"Register\"></form></body></html>");
        s.open("POST", "/register.html", r -> {
            Map<String, String> form = GroupsServer.parseQuery(r.text());
            String mobile = form.getOrDefault("mobile", "");
            String problem = mobile.isEmpty() || form.getOrDefault("password", "").isEmpty() ? "A mobile number and a password are required."
                    : s.account(mobile) != null ? "The mobile number " + mobile + " is taken." : null;
            if (problem == null) {
                s.put("users", obj("account", mobile, "mobile", mobile, "name", form.get("name"), "password", form.get("password"),
                        "accountStatus", "1"));
            }
            return page(problem == null ? "Registered" : "Not registered", row(problem == null ? "Account" : "Problem"),
                    List.of(obj("text", problem == null ? mobile : problem)), x -> row(s(x, "text")));
        });
        s.open("GET", "/rest/message/share/*", r -> {
            JsonObject m = s.need("messages", r.v(0));
            return page(s(m, "title"), row("From", "Time", "Text"), List.of(m),
                    x -> row(s(x, "fromUserName"), s(x, "createTime"), s(x, "content")));
        });
        s.open("GET", "/rest/message/report", r -> {
            String id = s(s.need("messages", r.q("mid")), "id");
            return page("Read and joined", row("Member", "Read", "Joined"), s.members(s(s.find("messages", id), "_gid")),
                    m -> row(s(s.member(m), "name"), s.first("reads", "msgId", id, "userId", s(m, "userId")) != null ? "read" : "unread",
                            s.first("joins", "msgId", id, "userId", s(m, "userId")) != null ? "joined" : ""));
        });
        s.open("GET", "/rest/group/report/unActive", r -> page("Members who have not logged in", row("Member", "Mobile"),
                filter(s.members(r.q("mid")), m -> opt(s.find("users", s(m, "userId")), "lastLogin") == null),
                m -> row(s(s.member(m), "name"), s(s.member(m), "mobile"))));
        s.open("GET", "/rest/questionnaire/query/result/*", r -> page("Answers", row("Member", "Answer", "Time"),
                s.where("answers", "msgId", r.v(0)), a -> row(s(s.find("users", s(a, "userId")), "name"), s(a, "answer"), s(a, "modifyTime"))));
        s.open("GET", "/rest/reportcard/report/studies/*", r -> {
            // The student's lines of the group's grade sheets.
            List<JsonObject> lines = new ArrayList<>();
            s.where("scoreSheets", "groupId", s.gid(r.q("groupId"))).forEach(sheet ->
                    lines.addAll(filter(objects(obj("items", sheet.get("sheet")), "items"), x -> r.v(0).equals(s(x, "userId")))));
            return page("Studies", row("Subject", "Score"), lines, x -> row(s(x, "categoryName"), s(x, "score")));
        });
        s.open("GET", "/rest/user/report/grow/*", r -> {
            JsonObject u = s.user(r.v(0));
            String field = r.ql("type") == 2 ? "weight" : r.ql("type") == 3 ? "shoeSize" : "height";
            return page(s(u, "name") + ": " + field, row("Updated", field), filter(List.of(u), x -> opt(x, field) != null),
                    x -> row(s(x, "modifyTime"), s(x, field)));
        });
        s.open("GET", "/rest/statistics/report/*", r -> activity(s, s.group(r.v(0)), null));
        s.open("GET", "/rest/userintegral/showSchoolIntegral/*", r -> activity(s, s.group(r.v(0)), null));
        s.open("GET", "/rest/userintegral/showUserIntegral/*/*", r -> activity(s, s.group(r.v(0)), r.v(1)));
        s.open("GET", "/rest/subjectmerge/query/data/summary/*", r -> {
            JsonObject g = s.group(r.v(0));
            return page("Watched in " + s(g, "name"), row("Member", "Lesson", "Milliseconds"),
                    filter(s.where("watchTimes"), w -> s(g, "id").equals(s(s.find("messages", s(w, "msgId")), "_gid"))),
                    w -> row(s(s.find("users", s(w, "userId")), "name"), s(s.find("messages", s(w, "msgId")), "title"), s(w, "watchTime")));
        });
        s.open("GET", "/rest/coursetable/teacher", r -> {
            // The timetables of the user's groups (or of their children's).
            JsonObject u = s.user(r.q("userId"));
            Set<String> ids = new HashSet<>(map(s.groupsOf(s(u, "id"), true), g -> s(g, "id")));
            return page("Timetable of " + s(u, "name"), row("Weekday", "Lesson", "Course"),
                    filter(s.where("timetable"), c -> ids.contains(s(c, "groupId"))), c -> row(s(c, "day"), s(c, "lesson"), s(c, "name")));
        });
        s.open("GET", "/rest/evaluation/summary/*/*", r -> page("Praise", row("Time", "Category", "Words"),
                praises(s, s(s.group(r.v(0)), "id"), r.v(1)), p -> row(s(p, "createTime"), s(p, "categoryName"), s(p, "content"))));
    }


    /**
     * The category type of a category: its "type", unless "_type" names it because "type" is the
     * kind of option the app reads (leave types "2"/"3", symptoms "2"/"5").
     */
    private static String kind(JsonObject c) {
        return opt(c, "_type") != null ? s(c, "_type") : s(c, "type");
    }

    /** A category with its sub-categories under "items". */
    private static JsonObject node(GroupsServer s, JsonObject c, int depth) {
        JsonObject v = GroupsServer.out(c);
        if (depth < 5) {
            v.add("items", GroupsServer.arr(map(s.where("categories", "parentId", s(c, "id")), k -> node(s, k, depth + 1))));
        }
        v.addProperty("count", s.where("messages", "categoryId", s(c, "id")).size());
        return v;
    }

    private static List<JsonObject> views(GroupsServer s, List<JsonObject> categories) {
        return map(categories, c -> node(s, c, 0));
    }

    private static Object tree(GroupsServer s, GroupsServer.Req r, Predicate<JsonObject> filter) {
        return ok("items", views(s, s.since("categories", r.ql("ts"), filter)), "ts", s.now());
    }

    /**
     * The sub-categories of a category; a path naming no category is taken as a type, its parent
     * then given as "ts" (as CategoryTransport.queryChildCategoryTyped sends it).
     */
    private static Object children(GroupsServer s, GroupsServer.Req r, String parentId) {
        List<JsonObject> found = s.find("categories", parentId) != null ? s.where("categories", "parentId", parentId)
                : s.where("categories", "parentId", s(s.need("categories", r.q("ts")), "id"), "type", parentId);
        return ok("items", views(s, found), "ts", s.now());
    }

    /** The average of a message's scores, or null. */
    private static JsonElement ratings(GroupsServer s, String msgId) {
        OptionalDouble avg = s.where("scores", "msgId", msgId).stream().mapToDouble(sc -> MessageRoutes.number(sc, "score")).average();
        return avg.isPresent() ? new JsonPrimitive(avg.getAsDouble()) : null;
    }

    /** The scores given to the messages of a category (CollegeScoreResp). */
    private static Object collegeScores(GroupsServer s, GroupsServer.Req r) {
        String category = r.q("categoryId") != null ? r.q("categoryId") : r.v(0);
        List<JsonObject> rated = filter(inCategory(s, r.q("userId") != null ? r.q("userId") : r.uid, category),
                m -> ratings(s, s(m, "id")) != null);
        return ok("scores", map(rated, m -> obj("type", s(m, "type"), "name", s(m, "title"),
                "value", ratings(s, s(m, "id")).getAsString())), "ts", s.now());
    }

    /** The messages of a category in the groups of the user and their children. */
    static List<JsonObject> inCategory(GroupsServer s, String uid, String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        s.groupsOf(uid, true).forEach(g -> out.addAll(s.where("messages", "_gid", s(g, "id"), "categoryId", categoryId)));
        return out;
    }

    /**
     * The categories a message is filed under: a practice's are the chapters (or, with points, the
     * knowledge points) of its questions, any other message's its own category.
     */
    static Set<String> filedUnder(GroupsServer s, JsonObject m, boolean points) {
        Set<String> out = new LinkedHashSet<>();
        if ("1047".equals(s(m, "type"))) {
            objects(objOf(m, "msgJson"), "questions").forEach(q -> {
                String c = s(s.find("questions", s(q, "id")), points ? "pointId" : "categoryId");
                if (!c.isEmpty()) {
                    out.add(c);
                }
            });
        } else if (!points && opt(m, "categoryId") != null) {
            out.add(s(m, "categoryId"));
        }
        return out;
    }

    /** A practice message (type 1047) carries its questions in msgJson, without their answers. */
    static void carryQuestions(GroupsServer s, JsonObject m) {
        JsonObject qb = objOf(m, "msgJson");
        List<JsonObject> questions = map(objects(qb, qb.has("questions") ? "questions" : "items"), q -> {
            JsonObject x = s.find("questions", s(q, "id"));
            if (x == null) {
                throw fail("no such question: " + s(q, "id"));
            }
            JsonObject v = GroupsServer.out(x);
            v.remove("rightAnswer");
            v.remove("explain");
            objects(v, "options").forEach(o -> o.remove("isCorrent"));
            return v;
        });
        if (questions.isEmpty()) {
            throw fail("a practice needs questions");
        }
        qb.remove("items");
        qb.add("questions", GroupsServer.arr(questions));
        m.addProperty("msgJson", qb.toString());
    }

    /** Marks a practice the user answered as done in the message's msgJson (doneState, myStatus). */
    static void markDone(GroupsServer s, JsonObject view, String uid) {
        if (s.first("praxisAnswers", "msgId", s(view, "id"), "userId", uid) != null) {
            JsonObject j = objOf(view, "msgJson");
            j.addProperty("doneState", 1);
            j.addProperty("myStatus", 1);
            view.addProperty("msgJson", j.toString());
        }
    }

    /**
     * Adds the results to a questionnaire message (an example, in its content or extension) as the
     * viewer reads it: how many answered, each option's share, the viewer's choices and, where
     * options are marked right, the viewer's score of the full score.
     */
    static void questionnaireResults(GroupsServer s, JsonObject v, String uid) {
        for (String field : new String[]{"content", "extension"}) {
            JsonObject q = objOf(v, field);
            if (!q.has("questions")) {
                continue;
            }
            List<JsonObject> answers = s.where("answers", "msgId", s(v, "id"));
            JsonObject mine = s.first("answers", "msgId", s(v, "id"), "userId", uid);
            Set<String> myChoices = mine == null ? new HashSet<>() : choices(objOf(mine, "answer"));
            int full = 0;
            int score = 0;
            boolean done = mine != null;
            for (JsonObject question : objects(q, "questions")) {
                List<JsonObject> options = objects(question, "options");
                Set<String> ids = new HashSet<>(map(options, o -> s(o, "id")));
                // Answered once every question with options has one of the viewer's choices.
                done &= ids.isEmpty() || !Collections.disjoint(ids, myChoices);
                long n = answers.stream().filter(a -> choices(objOf(a, "answer")).stream().anyMatch(ids::contains)).count();
                Set<String> right = new HashSet<>();
                for (JsonObject o : options) {
                    long chosenBy = answers.stream().filter(a -> choices(objOf(a, "answer")).contains(s(o, "id"))).count();
                    o.addProperty("joinCount", chosenBy);
                    o.addProperty("proportion", n == 0 ? 0 : 100 * chosenBy / n);
                    o.addProperty("selected", myChoices.contains(s(o, "id")));
                    if (toLong(s(o, "isCorrent")) == 1) {
                        right.add(s(o, "id"));
                    }
                }
                if (!right.isEmpty()) {
                    int worth = question.has("score") ? (int) toLong(s(question, "score")) : 1;
                    full += worth;
                    Set<String> picked = new HashSet<>(myChoices);
                    picked.retainAll(ids);
                    score += picked.equals(right) ? worth : 0;
                }
            }
            q.addProperty("joinCount", answers.size());
            q.addProperty("joinFlag", done);
            if (full > 0 && done) {
                q.addProperty("fullScore", full);
                q.addProperty("score", score);
            }
            v.addProperty(field, q.toString());
        }
    }

    /** The option ids chosen in a questionnaire answer. */
    private static Set<String> choices(JsonObject answer) {
        Set<String> out = new HashSet<>();
        objects(answer, "questions").forEach(q -> objects(q, "options").forEach(o -> out.add(s(o, "id"))));
        return out;
    }

    /** The stored questions of a practice message. */
    private static List<JsonObject> questions(GroupsServer s, JsonObject m) {
        return map(objects(objOf(m, "msgJson"), "questions"), q -> s.need("questions", s(q, "id")));
    }

    /** The answer to a question in an answer record's sheet, or null. */
    private static JsonObject answerTo(JsonObject a, String qid) {
        return objects(objOf(a, "sheet"), "questions").stream().filter(q -> qid.equals(s(q, "id"))).findFirst().orElse(null);
    }

    private static boolean choice(JsonObject x) {
        return "6".equals(s(x, "type")) || "7".equals(s(x, "type"));
    }

    private static Set<String> chosen(JsonObject given) {
        return new HashSet<>(map(objects(given, "options"), o -> s(o, "id")));
    }

    /**
     * Whether an answer record answers the question right: a choice with exactly the right options,
     * any other question marked with a score above 0.
     */
    private static boolean right(JsonObject x, JsonObject a) {
        JsonObject given = answerTo(a, s(x, "id"));
        if (given == null) {
            return false;
        }
        if (!choice(x)) {
            return toLong(s(objOf(a, "marks"), s(x, "id"))) > 0;
        }
        Set<String> right = new HashSet<>(map(filter(objects(x, "options"), o -> toLong(s(o, "isCorrent")) == 1), o -> s(o, "id")));
        return right.equals(chosen(given));
    }

    /** Adds the mark of an answer record for a question to an answer option (isCorrecting, score). */
    private static void mark(JsonObject option, JsonObject a, String qid) {
        JsonObject marks = objOf(a, "marks");
        option.addProperty("isCorrecting", marks.has(qid) ? "1" : "0");
        if (marks.has(qid)) {
            option.addProperty("score", toLong(s(marks, qid)));
        }
    }

    /**
     * A practice (the QuestionBank its message carries) with its results: per question the share
     * of right answers, per option the share who chose it, the given user's choices (selected) or
     * answer with its mark, and for the questions the teacher marks how many answers are marked.
     */
    private static JsonObject bank(GroupsServer s, GroupsServer.Req r, String msgId, String uid) {
        JsonObject m = MessageRoutes.visible(s, r, msgId);
        List<JsonObject> answers = s.where("praxisAnswers", "msgId", s(m, "id"));
        JsonObject mine = s.first("praxisAnswers", "msgId", s(m, "id"), "userId", uid);
        List<JsonObject> questions = map(questions(s, m), x -> {
            String qid = s(x, "id");
            List<JsonObject> given = filter(map(answers, a -> answerTo(a, qid)), g -> g != null);
            JsonObject v = GroupsServer.out(x);
            v.addProperty("useCount", given.size());
            v.addProperty("rightRate", given.isEmpty() ? 0 : 100f * answers.stream().filter(a -> right(x, a)).count() / given.size());
            JsonObject own = mine == null ? null : answerTo(mine, qid);
            if (choice(x)) {
                for (JsonObject o : objects(v, "options")) {
                    o.addProperty("selected", own != null && chosen(own).contains(s(o, "id")));
                    o.addProperty("proportion", given.isEmpty() ? 0 : 100 * filter(given, g -> chosen(g).contains(s(o, "id"))).size() / given.size());
                }
            } else {
                List<JsonObject> options = own == null ? new ArrayList<>() : map(objects(own, "options"), JsonObject::deepCopy);
                options.forEach(o -> mark(o, mine, qid));
                v.add("options", GroupsServer.arr(options));
                long marked = answers.stream().filter(a -> answerTo(a, qid) != null && objOf(a, "marks").has(qid)).count();
                v.add("datas", GroupsServer.arr(List.of(obj("key", "To mark", "value", String.valueOf(given.size() - marked), "type", "0"),
                        obj("key", "Marked", "value", String.valueOf(marked), "type", "1"))));
            }
            return v;
        });
        JsonObject qb = objOf(m, "msgJson").deepCopy();
        qb.add("questions", GroupsServer.arr(questions));
        qb.addProperty("id", toLong(s(m, "id")));
        qb.addProperty("msgId", s(m, "id"));
        if (opt(m, "title") != null && !qb.has("describe")) {
            qb.addProperty("describe", s(m, "title"));
        }
        qb.addProperty("joinCount", answers.size());
        qb.addProperty("joinFlag", mine != null);
        if (mine != null) {
            qb.add("answerInfo", objOf(mine, "sheet"));
        }
        return qb;
    }

    /**
     * The praise (type 1005 messages) a contact, or everyone with null, received in a group (or in
     * every group with null): one record per praised person and message.
     */
    static List<JsonObject> praises(GroupsServer s, String gid, String contact) {
        List<JsonObject> out = new ArrayList<>();
        s.where("messages", "type", "1005", "_gid", gid).forEach(m -> {
            // The app names the praise item in extensionType, a quick praise in extension ({"id", "name"}).
            String named = opt(m, "extensionType") != null ? s(m, "extensionType") : opt(m, "extension");
            JsonObject item = opt(m, "categoryId") == null && named != null
                    ? JsonParser.parseString(named).getAsJsonObject() : obj("id", opt(m, "categoryId"),
                    "name", opt(m, "categoryName"));
            out.addAll(map(filter(objects(m, "toUsers"), p -> contact == null || contact.equals(s(p, "userId"))),
                    p -> obj("userId", s(p, "userId"), "categoryId", s(item, "id"), "categoryName", s(item, "name"),
                            "groupId", s(m, "_gid"), "createTime", s(m, "createTime"), "content", s(m, "content"))));
        });
        return out;
    }

    private static Map<String, List<JsonObject>> praiseByCategory(GroupsServer s, String gid, String contact) {
        Map<String, List<JsonObject>> by = new LinkedHashMap<>();
        praises(s, gid, contact).forEach(p -> by.computeIfAbsent(s(p, "categoryId"), k -> new ArrayList<>()).add(p));
        return by;
    }

    private static int spent(GroupsServer s, String gid, String contact) {
        return (int) s.where("exchanges", "groupId", gid, "contactId", contact).stream().mapToLong(e -> toLong(s(e, "integral"))).sum();
    }

    /** EvaluateResult: the praise of a person (or the whole group) per category. */
    private static Object evaluation(GroupsServer s, JsonObject g, String uid) {
        // A person's result covers their family (a parent sees their children's praise), with a
        // link to the points page of each one praised.
        Set<String> who = uid == null ? null : s.family(uid);
        Map<String, List<JsonObject>> by = new LinkedHashMap<>();
        Set<String> praised = new LinkedHashSet<>();
        for (JsonObject p : praises(s, s(g, "id"), null)) {
            if (who == null || who.contains(s(p, "userId"))) {
                by.computeIfAbsent(s(p, "categoryId"), k -> new ArrayList<>()).add(p);
                praised.add(s(p, "userId"));
            }
        }
        List<JsonObject> links = who == null ? new ArrayList<>() : map(praised, id -> obj("id", id, "name",
                s(s.find("users", id), "name"), "url", s.getBaseUrl() + "/rest/evaluation/summary/" + s(g, "number") + "/" + id));
        return ok("subTitle", s(g, "name"), "links", links, "summaries",
                map(by.entrySet(), e -> obj("id", toLong(e.getKey()), "name",
                        s(e.getValue().get(0), "categoryName"), "number", e.getValue().size(), "value",
                        String.valueOf(e.getValue().size()), "status", "1")));
    }

    private static Object ratingsReply(List<JsonObject> ratings) {
        return ok("ratings", ratings, "total", String.valueOf(ratings.stream().mapToDouble(x -> MessageRoutes.number(x, "score")).sum()));
    }

    /** The caller's CRM clients (groups of type 16) written after ts, with their members. */
    /**
     * Readies posted client contacts for saving as relations: a new contact is of user type "5"
     * (what the contact list asks for), and a contact's posted metadata (job, mail) is merged by id
     * into what it has.
     */
    static void clientContacts(GroupsServer s, JsonObject b) {
        for (JsonObject x : objects(b, "relations")) {
            JsonObject old = toLong(s(x, "id")) > 0 ? s.find("relations", s(x, "id")) : null;
            if (old == null && !x.has("userType")) {
                x.addProperty("userType", "5");
            }
            if (x.has("metaDatas")) {
                List<JsonObject> metas = old == null ? new ArrayList<>() : objects(old, "metaDatas");
                for (JsonObject m : objects(x, "metaDatas")) {
                    JsonObject saved = s.put("contactMetas", m);
                    metas.removeIf(o -> s(o, "id").equals(s(saved, "id")));
                    metas.add(saved);
                }
                x.add("metaDatas", GroupsServer.arr(metas));
            }
        }
    }

    /** Whether a category is everyone's or of the group (given by id or number, as groupId or groupNumber). */
    private static boolean inGroup(GroupsServer s, JsonObject c, String groupKey) {
        String own = opt(c, "groupId") != null ? s(c, "groupId") : opt(c, "groupNumber");
        return own == null || groupKey != null && s.gid(own).equals(s.gid(groupKey));
    }

    /** The number of the group a metadata belongs to: its groupNumber, else its extension. */
    private static String metaGroup(JsonObject m) {
        return opt(m, "groupNumber") != null ? s(m, "groupNumber") : s(m, "extension");
    }

    private static Object clients(GroupsServer s, String uid, long ts) {
        List<JsonObject> clients = filter(s.groupsOf(uid, false), g -> GroupsServer.CLIENT.equals(s(g, "type")));
        List<String> ids = map(clients, g -> s(g, "id"));
        return s.groupResp(filter(clients, g -> ts <= 0 || toLong(s(g, "ts")) > ts),
                s.since("relations", ts, m -> ids.contains(s(m, "groupId"))));
    }

    /** How many of a food were ordered (by the user, or by all with null). */
    private static long ordered(GroupsServer s, String foodId, String uid) {
        return s.where("foodOrders", "foodId", foodId, "userId", uid).stream().mapToLong(o -> toLong(s(o, "count"))).sum();
    }

    /** The days a room is booked: the addressDates of meeting messages (type 1041) naming it. */
    private static List<JsonObject> bookings(GroupsServer s, String roomId) {
        List<JsonObject> out = new ArrayList<>();
        s.where("messages", "type", "1041").forEach(m -> out.addAll(filter(objects(m, "addressDates"), d -> roomId.equals(s(d, "roomId")))));
        return out;
    }

    private static Object live(GroupsServer s, GroupsServer.Req r, int state) {
        MessageRoutes.visible(s, r, r.v(0));
        s.upsert("liveViewers", obj("liveId", r.v(0), "userId", r.uid, "state", state), "liveId", "userId");
        return ok("count", s.where("liveViewers", "liveId", r.v(0), "state", 1).size());
    }

    /** A page of a group's activity: messages, replies and likes per member (or one member). */
    private static String activity(GroupsServer s, JsonObject g, String only) {
        String gid = s(g, "id");
        return page("Activity in " + s(g, "name"), row("Member", "Messages", "Replies", "Likes", "Points"),
                filter(s.members(gid), m -> only == null || only.equals(s(m, "userId"))), m -> {
                    String uid = s(m, "userId");
                    int messages = s.count("messages", "_gid", gid, "fromUserId", uid);
                    int replies = filter(s.where("replies", "fromUserId", uid),
                            x -> gid.equals(s(s.find("messages", s(x, "parentId")), "_gid"))).size();
                    int likes = s.count("likes", "userId", uid);
                    return row(s(s.member(m), "name"), String.valueOf(messages), String.valueOf(replies), String.valueOf(likes),
                            String.valueOf(messages * 3 + replies * 2 + likes));
                });
    }

    /** The name and bytes of the multipart body's part named "file", or null. */
    private static byte[][] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = 0;
        while ((at = text.indexOf(delimiter, at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            int next = text.indexOf("\r\n" + delimiter, headEnd);
            if (head.contains("name=\"file\"") && next > 0) {
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String fileName = name.find() ? name.group(1) : "file";
                return new byte[][]{new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                        .getBytes(StandardCharsets.UTF_8), text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)};
            }
            at = headEnd;
        }
        return null;
    }
}
