// Part of the stand-in for the app's server (see GroupsServer): groups, members and their
// relations, group apps and metadata, activities, duty tables.
package cn.soldalix.groups.server;

import static cn.soldalix.groups.server.GroupsServer.ADMIN;
import static cn.soldalix.groups.server.GroupsServer.MEMBER;
import static cn.soldalix.groups.server.GroupsServer.deleted;
import static cn.soldalix.groups.server.GroupsServer.fail;
import static cn.soldalix.groups.server.GroupsServer.filter;
import static cn.soldalix.groups.server.GroupsServer.map;
import static cn.soldalix.groups.server.GroupsServer.obj;
import static cn.soldalix.groups.server.GroupsServer.objects;
import static cn.soldalix.groups.server.GroupsServer.ok;
import static cn.soldalix.groups.server.GroupsServer.opt;
import static cn.soldalix.groups.server.GroupsServer.s;
import static cn.soldalix.groups.server.GroupsServer.texts;
import static cn.soldalix.groups.server.GroupsServer.toLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class GroupRoutes {

    private GroupRoutes() {
    }

    static void add(final GroupsServer s) {
        s.post("/rest/group/add.json", r -> addGroups(s, r));
        s.post("/rest/group/relation.json", r -> saveRelations(s, r, null));
        s.post("/rest/group/setSchoolManager.json", r -> saveRelations(s, r, ADMIN));
        s.post("/rest/group/modify/user.json", r -> saveRelations(s, r, null));
        s.post("/rest/group/apply/joinClass.json", r -> saveRelations(s, r, null));
        s.post("/rest/crm/add/client/member.json", r -> {
            OtherRoutes.clientContacts(s, r.body());
            return saveRelations(s, r, null);
        });
        s.post("/rest/group/addClass.json", r -> {
            // A new class under a campus: text is its name, avatar its logo, the caller its admin.
            List<JsonObject> classes = map(objects(r.body(), "items"), p -> {
                JsonObject campus = s.group(opt(p, "groupNumber") != null ? s(p, "groupNumber") : s(p, "groupId"));
                if (opt(p, "text") == null) {
                    throw fail("the class's name is required");
                }
                return s.createGroup(obj("name", s(p, "text"), "logo", opt(p, "avatar"), "avatar", opt(p, "avatar"),
                        "type", "2", "parentId", s(campus, "id")), r.uid);
            });
            List<JsonObject> rels = new ArrayList<>();
            classes.forEach(c -> rels.addAll(s.members(s(c, "id"))));
            return s.groupResp(classes, rels);
        });
        s.post("/rest/group/manage/order.json", r -> {
            // The caller's groups in the given order: each relation keeps its sort.
            List<JsonObject> groups = new ArrayList<>();
            int sort = 0;
            for (JsonObject g : objects(r.body(), "groups")) {
                JsonObject group = s.group(s(g, "number"));
                JsonObject rel = s.relation(s(group, "id"), r.uid);
                if (rel == null) {
                    throw fail("not a member of group " + s(g, "number"));
                }
                s.put("relations", obj("id", s(rel, "id"), "sort", ++sort));
                JsonObject v = s.groupView(group);
                v.addProperty("sort", sort);
                groups.add(v);
            }
            return ok("groups", groups, "ts", s.now());
        });
        s.post("/rest/group/metadata/add.json", r -> {
            return ok("metaDatas", map(objects(r.body(), "metaDatas"), m -> {
                // The screens name a group's setting either key and groupNumber or metaType and
                // extension; it is kept under both, and the group owns it (the app reads a
                // group's settings by owner, the userId, and key).
                for (String[] names : new String[][]{{"groupNumber", "extension"}, {"key", "metaType"}}) {
                    if (opt(m, names[0]) == null && opt(m, names[1]) != null) {
                        m.addProperty(names[0], s(m, names[1]));
                    } else if (opt(m, names[1]) == null && opt(m, names[0]) != null) {
                        m.addProperty(names[1], s(m, names[0]));
                    }
                }
                if (opt(m, "groupNumber") != null) {
                    s.needMember(r.uid, s.group(s(m, "groupNumber")));
                    m.addProperty("userId", toLong(s(m, "groupNumber")));
                }
                if (!m.has("userId")) {
                    m.addProperty("userId", toLong(r.uid));
                }
                return s.put("metaDatas", m);
            }), "ts", s.now());
        });
        s.post("/rest/group/editGroupApps.json", r -> {
            List<JsonObject> posted = objects(r.body(), "appRelations");
            // The app order (GroupAppDragFragment) posts the relations by id alone, in their new
            // order: each takes its place in the list as its sort.
            boolean order = posted.stream().allMatch(a -> a.keySet().equals(Set.of("id")));
            for (int i = 0; order && i < posted.size(); i++) {
                posted.get(i).addProperty("sort", i + 1);
            }
            return ok("appRelations", map(posted, a -> {
                if (opt(a, "id") == null && opt(a, "appId") != null) {
                    // The group switches name the relation as appId (the app's row in the group).
                    a.add("id", a.remove("appId"));
                }
                JsonObject g = s.group(opt(a, "groupId") != null ? s(a, "groupId")
                        : s(s.need("appRelations", s(a, "id")), "groupId"));
                if (!s.isAdmin(r.uid, g)) {
                    throw fail("only an administrator arranges the group's apps");
                }
                a.addProperty("groupId", s(g, "id"));
                return appView(s, s.put("appRelations", a));
            }), "ts", s.now());
        });
        s.post("/rest/group/certification.json", r -> {
            // A request to have groups certified by a school: kept, and the groups marked pending
            // (authStatus "1", which the group info shows as waiting).
            JsonObject b = r.body();
            for (JsonObject g : objects(b, "groups")) {
                JsonObject group = s.group(opt(g, "number") != null ? s(g, "number") : s(g, "id"));
                if (!s.isAdmin(r.uid, group)) {
                    throw fail("only an administrator asks for certification");
                }
                s.put("groups", obj("id", s(group, "id"), "authStatus", "1"));
            }
            JsonObject request = b.deepCopy();
            request.addProperty("userId", r.uid);
            return ok("id", s(s.put("certifications", request), "id"));
        });
        s.post("/rest/group/queryClass.json", r -> {
            // Classes (type 2) by number or name, in a campus when one is given; the app posts
            // its query as a one-item list.
            JsonObject q = objects(r.body(), "items").get(0);
            String campus = s(s.groupOrNull(opt(q, "groupNumber")), "id");
            return s.groupResp(filter(s.where("groups", "type", "2", "number", opt(q, "classNumber")),
                    g -> s(g, "name").contains(s(q, "content"))
                            && (campus.isEmpty() || campus.equals(s(g, "parentId")) || campus.equals(s(g, "schoolId")))), null);
        });

        s.get("/rest/group/query/user/*.json", r -> userGroups(s, r));
        s.get("/rest/group/query/user/*/*.json", r -> {
            if (s.find("users", r.v(1)) != null) {
                // A person's records in the groups shared with the user (as SchoolApi.loadStudentInfo asks).
                List<JsonObject> shared = filter(s.groupsOf(r.v(0), true), g -> s.relation(s(g, "id"), r.v(1)) != null);
                return s.groupResp(shared, map(shared, g -> s.relation(s(g, "id"), r.v(1))));
            }
            return s.groupResp(filter(s.groupsOf(r.v(0), true), g -> s(g, "name").contains(r.v(1)) || s(g, "number").equals(r.v(1))), null);
        });
        s.get("/rest/group/query/member/*.json", r -> members(s, r, r.v(0), m -> true));
        s.get("/rest/activity/query/member/*.json", r -> members(s, r, r.v(0), m -> true));
        s.get("/rest/group/query/manager/*.json", r -> {
            // Always all the managers: the managers screen shows the reply as the whole list.
            JsonObject g = s.group(r.v(0));
            s.needMember(r.uid, g);
            return s.groupResp(null, filter(s.members(s(g, "id")), GroupRoutes::admin));
        });
        s.get("/rest/group/query/approver/*.json", r -> members(s, r, r.v(0), GroupRoutes::admin));
        s.get("/rest/mailbox/query/receiver/*.json", r -> members(s, r, r.v(0), GroupRoutes::admin));
        s.get("/rest/workorder/query/delegater.json", r -> members(s, r, r.q("groupId"), GroupRoutes::admin));
        s.get("/rest/group/query/account/*.json", r -> members(s, r, r.v(0),
                m -> opt(s.find("users", s(m, "userId")), "account") != null));
        s.get("/rest/group/query/children/*.json", r -> {
            Set<String> kids = s.family(r.uid);
            kids.remove(r.uid);
            return members(s, r, r.v(0), m -> kids.contains(s(m, "userId")));
        });
        s.get("/rest/group/query/student/*/*.json", r -> {
            String type = r.q("type") != null ? r.q("type") : GroupsServer.STUDENT;
            return members(s, r, r.v(1), m -> type.equals(s(m, "userType")));
        });
        s.get("/rest/group/queryGroupUsers/*.json", r -> members(s, r, r.v(0),
                m -> r.q("userType") == null || r.q("userType").equals(s(m, "userType"))));
        s.get("/rest/group/unActive/*.json", r -> members(s, r, r.v(0),
                m -> opt(s.find("users", s(m, "userId")), "lastLogin") == null));
        s.get("/rest/group/querySchoolMembers/*.json", r -> {
            JsonObject school = s.group(r.v(0));
            s.needMember(r.uid, school);
            Set<String> ids = withSubGroups(s, school);
            return s.groupResp(null, s.since("relations", r.ql("ts"), m -> ids.contains(s(m, "groupId"))));
        });
        s.get("/rest/group/querySchoolSubGroup/*.json", r -> {
            JsonObject school = s.group(r.v(0));
            s.needMember(r.uid, school);
            JsonObject resp = s.groupResp(subGroups(s, school, r.ql("ts")), null);
            if ("1".equals(r.q("rating"))) {
                // For class ratings: each class under its campus, with its total score today.
                for (JsonObject g : objects(resp, "groups")) {
                    if (!g.has("campus")) {
                        g.addProperty("campus", s(school, "name"));
                    }
                    g.addProperty("description", OtherRoutes.todayTotal(s, s(g, "id")));
                }
            }
            return resp;
        });
        s.get("/rest/activity/query/*.json", r -> {
            JsonObject parent = s.group(r.q("groupId") != null ? r.q("groupId") : r.v(0));
            return s.groupResp(filter(subGroups(s, parent, 0), g -> GroupsServer.ACTIVITY.equals(s(g, "type"))), null);
        });
        s.get("/rest/group/query/campus/*.json", r -> s.groupResp(UserRoutes.schoolsOf(s, r.v(0)), null));
        s.get("/rest/group/child/*.json", r -> {
            // The person's children as members of their groups, with those groups.
            List<JsonObject> rels = new ArrayList<>();
            s.children(r.v(0)).forEach(c -> rels.addAll(s.where("relations", "userId", s(c, "id"))));
            Set<JsonObject> groups = new LinkedHashSet<>(map(rels, m -> s.find("groups", s(m, "groupId"))));
            return s.groupResp(groups, rels);
        });
        s.get("/rest/group/relations/*/*.json", r -> {
            // The relations of the user and their children with the group.
            JsonObject g = s.group(r.v(1));
            return ok("relations", map(filter(s.members(s(g, "id")), m -> s.family(r.v(0)).contains(s(m, "userId"))),
                    m -> obj("userId", toLong(s(m, "userId")), "name", s(s.member(m), "name"), "groupId", s(g, "id"),
                            "groupName", s(g, "name"))));
        });
        s.get("/rest/group/statistics/user/*.json", r -> {
            List<JsonObject> all = s.members(r.v(0));
            // In a class the app shows the member count as its staff: those neither parent nor student.
            boolean isClass = "2".equals(s(s.group(r.v(0)), "type"));
            return ok("counts", obj("memberCount", isClass ? filter(all, m -> !GroupsServer.PARENT.equals(s(m, "userType"))
                            && !GroupsServer.STUDENT.equals(s(m, "userType"))).size() : all.size(),
                    "unActiveCount", filter(all, m -> opt(s.find("users", s(m, "userId")), "lastLogin") == null).size(),
                    "parentCount", filter(all, m -> GroupsServer.PARENT.equals(s(m, "userType"))).size(),
                    "studentCount", filter(all, m -> GroupsServer.STUDENT.equals(s(m, "userType"))).size()));
        });
        s.get("/rest/app/query/user/*.json", r -> {
            // The group's apps as the school's function grid.
            return ok("items", map(s.where("appRelations", "groupId", s.gid(r.v(0)), "type", r.q("type")), a -> obj("name",
                    s(a, "name"), "iconUrl", opt(a, "logo"), "functionCode", s(a, "type"), "type", toLong(s(a, "displayMode")),
                    "status", 1, "url", opt(a, "url"))));
        });
        s.get("/rest/schoolduty/rating/school.json", r -> s.groupResp(UserRoutes.schoolsOf(s, r.uid), null));
        s.open("GET", "/rest/group/version/exclusive.json", r -> {
            // The open groups a guest may look at.
            return s.groupResp(s.where("groups", "isOpen", "1"), null);
        });
        s.get("/rest/duty/query/table/*.json", r -> {
            // The duty rosters (messages of type 1066) of the area's groups: a row for each duty
            // of a roster, on its days (addressDates), the duty named by its category.
            Set<String> ids = withSubGroups(s, s.group(r.q("areaId")));
            List<List<String>> rows = new ArrayList<>();
            for (JsonObject m : filter(s.where("messages", "type", "1066"), m -> ids.contains(s(m, "_gid")))) {
                List<String> days = map(objects(m, "addressDates"), d -> s(d, "day"));
                for (JsonObject duty : duties(m)) {
                    String name = s(s.find("categories", s(duty, "categoryId")), "name");
                    rows.add(GroupsServer.row(days.isEmpty() ? s(m, "createTime") : String.join(", ", days), !name.isEmpty() ? name
                                    : s(m, "title").isEmpty() ? s(m, "content") : s(m, "title"),
                            String.join(", ", GroupsServer.map(texts(duty, "userIds"), id -> s(s.find("users", id), "name")))));
                }
            }
            return ok("titles", GroupsServer.row("Time", "Duty", "Members"), "rows", rows);
        });
        s.get("/rest/duty/query/related/*.json", r -> {
            // The duty areas of a school for the user (dutyId is the school group's id): the
            // school first, then its groups the user is in.
            JsonObject school = s.group(r.q("dutyId"));
            s.needMember(r.uid, school);
            List<JsonObject> areas = new ArrayList<>(List.of(school));
            areas.addAll(filter(subGroups(s, school, 0), g -> s.relation(s(g, "id"), r.v(0)) != null));
            return s.groupResp(areas, null);
        });
        s.get("/rest/group/query/*.json", r -> groupDetail(s, r));
        s.get("/rest/group/*.json", r -> groupDetail(s, r));
    }

    static boolean admin(JsonObject m) {
        return ADMIN.equals(s(m, "type"));
    }

    /**
     * The duties of a roster, each with its categoryId and userIds: those the app sends in msgJson
     * ([{categoryId, persons: [{userId}]}]), else one duty of the people it notifies.
     */
    private static List<JsonObject> duties(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement groups = opt(m, "msgJson") == null ? null : JsonParser.parseString(s(m, "msgJson"));
        if (groups != null && groups.isJsonArray()) {
            for (JsonObject g : objects(obj("items", groups), "items")) {
                out.add(obj("categoryId", opt(g, "categoryId"), "userIds", map(objects(g, "persons"), p -> s(p, "userId"))));
            }
        }
        if (out.isEmpty()) {
            List<String> ids = texts(m, "notify");
            for (JsonObject p : objects(m, "toUsers")) {
                ids.add(s(p, "userId"));
            }
            out.add(obj("userIds", ids));
        }
        return out;
    }

    /** An app relation as the app keeps it: under the group's number. */
    private static JsonObject appView(GroupsServer s, JsonObject a) {
        JsonObject v = a.deepCopy();
        v.addProperty("groupId", s(s.find("groups", s(a, "groupId")), "number"));
        return v;
    }

    /** The ids of a group and the groups under it. */
    static Set<String> withSubGroups(GroupsServer s, JsonObject g) {
        Set<String> ids = new LinkedHashSet<>(map(subGroups(s, g, 0), x -> s(x, "id")));
        ids.add(s(g, "id"));
        return ids;
    }

    /** The groups under a group (by parent or school), written after ts. */
    static List<JsonObject> subGroups(GroupsServer s, JsonObject parent, long ts) {
        String id = s(parent, "id");
        return s.since("groups", ts, g -> !id.equals(s(g, "id")) && (id.equals(s(g, "parentId")) || id.equals(s(g, "schoolId"))));
    }

    /** A member list of the group: the relations written after ts that pass the filter. */
    private static Object members(GroupsServer s, GroupsServer.Req r, String groupKey, Predicate<JsonObject> filter) {
        JsonObject g = s.group(groupKey);
        s.needMember(r.uid, g);
        String id = s(g, "id");
        return s.groupResp(null, s.since("relations", r.ql("ts"), m -> id.equals(s(m, "groupId")) && filter.test(m)));
    }

    /** A group with its members, apps (and the app catalogue) and metadata. */
    private static Object groupDetail(GroupsServer s, GroupsServer.Req r) {
        JsonObject g = s.group(r.v(0));
        JsonObject resp = s.groupResp(List.of(g), s.members(s(g, "id")));
        resp.add("appRelations", GroupsServer.arr(map(s.where("appRelations", "groupId", s(g, "id")), a -> appView(s, a))));
        resp.add("apps", GroupsServer.arr(s.since("apps", 0, x -> true)));
        resp.add("metaDatas", GroupsServer.arr(s.where("metaDatas", "groupNumber", s(g, "number"))));
        return resp;
    }

    /**
     * The user's groups changed after ts: the groups (status "d" for those the user left), the
     * members of those groups, their apps and metadata.
     */
    private static Object userGroups(GroupsServer s, GroupsServer.Req r) {
        String uid = r.v(0);
        if (!s.family(r.uid).contains(uid)) {
            throw fail("the groups of another user are not given");
        }
        long ts = r.ql("ts");
        List<JsonObject> groups = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject g : s.groupsOf(uid, false)) {
            ids.add(s(g, "id"));
            JsonObject rel = s.relation(s(g, "id"), uid);
            if (ts <= 0 || toLong(s(g, "ts")) > ts || toLong(s(rel, "ts")) > ts) {
                JsonObject v = s.groupView(g);
                v.addProperty("role", s(rel, "type"));
                v.addProperty("sort", toLong(s(rel, "sort")));
                groups.add(v);
            }
        }
        if (ts > 0) {
            for (JsonObject rel : s.since("relations", ts, m -> uid.equals(s(m, "userId")) && deleted(m))) {
                if (!ids.contains(s(rel, "groupId"))) {
                    groups.add(obj("id", toLong(s(rel, "groupId")), "status", "d",
                            "number", s(s.find("groups", s(rel, "groupId")), "number")));
                }
            }
        }
        JsonObject resp = ok("groups", groups, "relations", s.memberViews(s.since("relations", ts,
                m -> ids.contains(s(m, "groupId")))), "ts", s.now(), "isUpdate", "0");
        resp.add("appRelations", GroupsServer.arr(map(s.since("appRelations", ts, a -> ids.contains(s(a, "groupId"))),
                a -> appView(s, a))));
        // The app catalogue the group apps are shown from (the relations name apps by type).
        resp.add("apps", GroupsServer.arr(s.since("apps", ts, a -> true)));
        List<String> numbers = map(ids, id -> s(s.find("groups", id), "number"));
        resp.add("metaDatas", GroupsServer.arr(s.since("metaDatas", ts, m -> numbers.contains(s(m, "groupNumber"))
                || numbers.contains(s(m, "extension")) || uid.equals(s(m, "userId")))));
        return resp;
    }

    /** Adds groups (no id), edits them (members) or deletes them (status "d", administrators). */
    private static Object addGroups(GroupsServer s, GroupsServer.Req r) {
        List<JsonObject> groups = new ArrayList<>();
        List<JsonObject> rels = new ArrayList<>();
        Set<String> changed = new LinkedHashSet<>();
        for (JsonObject g : objects(r.body(), "groups")) {
            if (toLong(s(g, "id")) <= 0) {
                JsonObject created = s.createGroup(g, r.uid);
                groups.add(created);
                rels.addAll(s.members(s(created, "id")));
                continue;
            }
            JsonObject old = s.need("groups", s(g, "id"));
            if (deleted(g)) {
                if (!s.isAdmin(r.uid, old)) {
                    throw fail("only an administrator deletes the group");
                }
                for (JsonObject m : s.members(s(old, "id"))) {
                    changed.add(s(m, "userId"));
                    rels.add(s.delete(m));
                }
                groups.add(s.delete(old));
            } else {
                s.needMember(r.uid, old);
                JsonObject in = g.deepCopy();
                in.remove("number");
                if (in.has("role")) {
                    // A class's motto comes as role (GroupManager.addMemberWithRole); it is kept
                    // and given back as title.
                    in.add("title", in.remove("role"));
                }
                // Given back as the user's group list gives it, so the app keeps its own role and sort.
                JsonObject v = s.groupView(s.put("groups", in));
                JsonObject rel = s.relation(s(old, "id"), r.uid);
                if (rel != null) {
                    v.addProperty("role", s(rel, "type"));
                    v.addProperty("sort", toLong(s(rel, "sort")));
                }
                groups.add(v);
                for (JsonObject m : s.members(s(old, "id"))) {
                    changed.add(s(m, "userId"));
                }
            }
        }
        changed.remove(r.uid);
        s.groupsChanged(changed);
        return s.groupResp(groups, rels);
    }

    /**
     * The member's metadata after the extensions posted with a person record (a teacher's courses,
     * EditTeacherCourse: {category, valueId, valueName}, or {id, action "d"} to remove one), as the
     * card reads them from the member: key the category, obj the name, owned by the member, with
     * the group's number as extension. A removed one stays, with status "d", so the app drops it.
     */
    private static List<JsonObject> extensions(GroupsServer s, JsonElement posted, JsonObject old, String uid, JsonObject g) {
        List<JsonObject> metas = old == null ? new ArrayList<>() : objects(old, "metaDatas");
        for (JsonObject e : objects(obj("items", posted), "items")) {
            if ("d".equals(s(e, "action"))) {
                JsonObject gone = s.need("memberMetas", s(e, "id"));
                metas.removeIf(m -> s(m, "id").equals(s(gone, "id")));
                metas.add(GroupsServer.out(s.delete(gone)));
            } else {
                metas.add(GroupsServer.out(s.put("memberMetas", obj("userId", toLong(uid), "key", s(e, "category"),
                        "obj", s(e, "valueName"), "metaType", opt(e, "valueId"), "extension", s(g, "number")))));
            }
        }
        return metas;
    }

    /**
     * Saves member relations ({"relations": [...]}, {"personRecords": [...]} or a list of
     * person records): a known id is edited (status "d" removes it), a new one joins its user
     * (the caller when none is given; a new contact when only a name is given) to the group.
     * Members change themselves and their children; administrators anyone.
     */
    private static Object saveRelations(GroupsServer s, GroupsServer.Req r, String type) {
        JsonObject b = r.body();
        List<JsonObject> in = objects(b, "relations");
        for (String key : new String[]{"personRecords", "items"}) {
            for (JsonObject p : objects(b, key)) {
                String id = opt(p, "relationId") != null ? opt(p, "relationId") : opt(p, "id");
                // A person added by name carries the mobile number as text (AddPersonView); an
                // edit of a relation carries the member's new name in the group (EditNickNameFragment).
                // Its type is the member's role as the card shows it, not the rank in the group.
                in.add(obj("id", id,
                        "userId", opt(p, "userId") != null ? opt(p, "userId") : opt(p, "memberId"),
                        "name", opt(p, "userName") != null || id == null ? opt(p, "userName") : opt(p, "text"),
                        "mobile", id == null ? opt(p, "text") : null,
                        "userType", opt(p, "userType"), "role", opt(p, "type"),
                        "groupId", opt(p, "groupId") != null ? opt(p, "groupId") : opt(p, "groupNumber"),
                        "remark", opt(p, "remark"), "avatar", opt(p, "avatar"), "birthDay", opt(p, "birthday"),
                        "idcard", opt(p, "idCard"), "sex", p.get("sex"), "isStay", p.get("stay"),
                        "_extensions", p.get("extensions")));
            }
        }
        List<JsonObject> saved = new ArrayList<>();
        Set<JsonObject> groups = new LinkedHashSet<>();
        Set<String> changed = new LinkedHashSet<>();
        for (JsonObject x : in) {
            x = x.deepCopy();
            if (type != null) {
                x.addProperty("type", type);
            }
            JsonObject old = toLong(s(x, "id")) > 0 ? s.need("relations", s(x, "id")) : null;
            JsonObject g = old != null ? s.find("groups", s(old, "groupId"))
                    : s.group(opt(x, "groupId") != null ? s(x, "groupId") : s(x, "groupNumber"));
            String uid = old != null ? s(old, "userId") : opt(x, "userId");
            if (uid == null && (opt(x, "name") != null || opt(x, "mobile") != null)) {
                s.needMember(r.uid, g);
                uid = s(s.put("users", obj("name", opt(x, "name"), "mobile", opt(x, "mobile"))), "id");
            } else {
                uid = uid == null ? r.uid : s(s.user(uid), "id");
                if (!s.family(r.uid).contains(uid) && !s.isAdmin(r.uid, g)) {
                    throw fail("only an administrator adds or changes other members");
                }
            }
            old = old != null ? old : s.relation(s(g, "id"), uid);
            if (x.has("_extensions")) {
                x.add("metaDatas", GroupsServer.arr(extensions(s, x.remove("_extensions"), old, uid, g)));
            }
            x.remove("id");
            x.addProperty("userId", uid);
            x.addProperty("groupId", s(g, "id"));
            if (old == null && !x.has("type")) {
                x.addProperty("type", MEMBER);
            }
            if (old != null) {
                x.addProperty("id", s(old, "id"));
            }
            saved.add(old != null && deleted(x) ? s.delete(old) : s.put("relations", x));
            changed.add(uid);
            groups.add(g);
        }
        changed.remove(r.uid);
        s.groupsChanged(changed);
        return s.groupResp(groups, saved);
    }
}
