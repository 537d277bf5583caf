// Part of the stand-in for the app's server (see GroupsServer): users, schools and regions.
package cn.soldalix.groups.server;

import static cn.soldalix.groups.server.GroupsServer.fail;
import static cn.soldalix.groups.server.GroupsServer.obj;
import static cn.soldalix.groups.server.GroupsServer.objOf;
import static cn.soldalix.groups.server.GroupsServer.objects;
import static cn.soldalix.groups.server.GroupsServer.ok;
import static cn.soldalix.groups.server.GroupsServer.opt;
import static cn.soldalix.groups.server.GroupsServer.s;
import static cn.soldalix.groups.server.GroupsServer.texts;
import static cn.soldalix.groups.server.GroupsServer.toLong;
import static cn.soldalix.groups.server.GroupsServer.userView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserRoutes {

    private UserRoutes() {
    }

    static void add(final GroupsServer s) {
        s.open("POST", "/rest/user/login.json", s::login);
        s.open("POST", "/rest/user/save.json", r -> saveUsers(s, r));
        s.post("/rest/user/modify.json", r -> saveUsers(s, r));
        s.post("/rest/user/modify/mobile.json", r -> saveUsers(s, r));
        s.open("POST", "/rest/user/register.json", r -> {
            // A password set by mobile and code (ResetPwdReq); an unknown mobile is registered.
            JsonObject v = objOf(r.body(), "validate");
            String mobile = opt(v, "mobile");
            String password = opt(v, "newPwd") != null ? opt(v, "newPwd") : opt(v, "pwd");
            if (mobile == null || opt(v, "vcode") == null || password == null) {
                throw fail("the mobile number, the code and the password are required");
            }
            JsonObject u = s.account(mobile);
            if (u == null) {
                s.put("users", obj("account", mobile, "mobile", mobile, "password", password, "accountStatus", "1"));
            } else {
                s.put("users", obj("id", s(u, "id"), "password", password, "accountStatus", "1"));
            }
            return ok();
        });
        s.get("/rest/user/bind/*/*.json", r -> {
            // The logged-in user's new password (ChangePwd), which also ends a forced change.
            JsonObject me = r.me();
            if (!r.v(0).equals(s(me, "account")) && !r.v(0).equals(s(me, "mobile"))) {
                throw fail("the account is not the logged-in user's");
            }
            if (r.v(1).isEmpty()) {
                throw fail("the password is empty");
            }
            s.put("users", obj("id", r.uid, "password", r.v(1), "accountStatus", "1"));
            return ok();
        });
        s.get("/rest/user/info/*.json", r -> ok("user", userView(s.user(r.v(0)))));
        s.get("/rest/user/query/detail/*.json", r -> ok("user", userView(s.user(r.v(0)))));
        s.get("/rest/user/query/myself.json", r -> {
            // The caller with their parents, children and the teachers of their groups.
            JsonObject me = r.me();
            Map<String, JsonObject> teachers = new LinkedHashMap<>();
            s.groupsOf(r.uid, true).forEach(g -> s.members(s(g, "id")).forEach(m -> {
                if (GroupsServer.TEACHER.equals(s(m, "userType")) && !r.uid.equals(s(m, "userId"))) {
                    teachers.putIfAbsent(s(m, "userId"), s.member(m));
                }
            }));
            return ok("userInfo", obj("name", s(me, "name"), "avatar", opt(me, "avatar"), "mobile", opt(me, "mobile"),
                    "parentInfo", views(s.parents(r.uid)), "teacherInfo", teachers.values(), "students", views(s.children(r.uid))));
        });
        s.post("/rest/user/modify/profile.json", r -> {
            JsonObject p = objOf(r.body(), "profile");
            return ok("user", userView(s.put("users", obj("id", r.uid, "name", opt(p, "name"),
                    "avatar", opt(p, "avatar"), "mobile", opt(p, "mobile")))));
        });
        s.post("/rest/user/modify/nickname.json", r -> {
            JsonObject n = objOf(r.body(), "userNickname");
            if (!r.uid.equals(s(n, "operatorId"))) {
                throw fail("a nickname is given by the logged-in user");
            }
            s.user(s(n, "userId"));
            return ok("userNickname", GroupsServer.out(s.upsert("nicknames", obj("operatorId", s(n, "operatorId"),
                    "userId", s(n, "userId"), "nickname", s(n, "nickname")), "operatorId", "userId")));
        });
        s.post("/rest/user/query/nickname.json", r -> {
            JsonObject n = objOf(r.body(), "userNickname");
            JsonObject found = s.first("nicknames", "operatorId", s(n, "operatorId"), "userId", s(n, "userId"));
            return ok("userNickname", found != null ? GroupsServer.out(found)
                    : obj("operatorId", toLong(s(n, "operatorId")), "userId", toLong(s(n, "userId"))));
        });
        s.get("/rest/user/detail/*/*.json", r -> {
            // The person and their family, each with the groups they belong to.
            JsonObject target = s.user(r.v(1));
            List<JsonObject> people = new ArrayList<>(List.of(target));
            people.addAll(s.parents(s(target, "id")));
            people.addAll(s.children(s(target, "id")));
            return ok("users", GroupsServer.map(people, p -> obj("id", s(p, "id"), "name", s(p, "name"), "avatar", opt(p, "avatar"),
                    "mobile", opt(p, "mobile"), "relations", GroupsServer.map(s.memberViews(s.where("relations", "userId", s(p, "id"))),
                            v -> obj("name", s(v, "name"), "groupName", s(v, "groupName"))))));
        });

        s.post("/rest/school/addSchool.json", r -> {
            JsonObject v = objOf(r.body(), "value");
            String name = opt(v, "name");
            if (name == null) {
                throw fail("the school's name is required");
            }
            if (s.first("groups", "type", GroupsServer.SCHOOL, "name", name) != null) {
                throw fail("the school " + name + " exists already");
            }
            JsonObject school = s.createGroup(obj("name", name, "type", GroupsServer.SCHOOL, "keywords", opt(v, "keywords"),
                    "areaId", opt(v, "regionId")), r.uid);
            return ok("value", schoolValue(school), "groups", s.groupViews(List.of(school)));
        });
        s.post("/rest/school/query/keywords.json", r -> {
            JsonObject v = objOf(r.body(), "value");
            String keywords = s(v, "keywords");
            String region = opt(v, "regionId");
            List<JsonObject> found = s.since("groups", r.ql("ts"), g -> GroupsServer.SCHOOL.equals(s(g, "type"))
                    && s(g, "name").contains(keywords) && (region == null || region.equals(s(g, "areaId"))
                    || region.equals(s(g, "cityId")) || region.equals(s(g, "provinceId"))));
            return schools(s, found);
        });
        s.get("/rest/school/query/user/allschool.json", r -> schools(s, schoolsOf(s, r.uid)));
        s.get("/rest/school/getSchoolByGroupId/*.json", r -> {
            JsonObject school = schoolOf(s, s.group(r.v(0)));
            if (school == null) {
                throw fail("the group belongs to no school");
            }
            return ok("school", schoolInfo(s, school), "ts", s.now());
        });

        s.get("/rest/common/query/province.json", r -> ok("provinces", s.since("provinces", r.ql("ts"), o -> true),
                "ts", s.now()));
        s.get("/rest/common/query/city.json", r -> ok("cities", s.since("cities", r.ql("ts"),
                o -> s(o, "provinceId").equals(r.q("provinceId"))), "ts", s.now()));
        s.get("/rest/common/query/area.json", r -> ok("areas", s.since("areas", r.ql("ts"),
                o -> s(o, "cityId").equals(r.q("cityId"))), "ts", s.now()));
    }

    /**
     * Saves users (UserListRequest): without a session a registration, with one the caller's own
     * profile, a child's, or a new child (no id); status "d" removes a child.
     */
    static Object saveUsers(GroupsServer s, GroupsServer.Req r) {
        List<JsonObject> saved = new ArrayList<>();
        for (JsonObject u : objects(r.body(), "users")) {
            JsonObject in = u.deepCopy();
            in.remove("validateCode");
            in.remove("modifyFlag");
            in.remove("account");
            String id = toLong(s(in, "id")) > 0 ? s(in, "id") : null;
            String mobile = opt(in, "mobile");
            JsonObject holder = mobile == null ? null : s.account(mobile);
            if (holder != null && !s(holder, "id").equals(id)) {
                throw fail("the mobile number " + mobile + " is taken");
            }
            if (r.uid == null) {
                if (mobile == null || opt(in, "password") == null) {
                    throw fail("a mobile number and a password are required");
                }
                in.remove("id");
                in.addProperty("account", mobile);
                in.addProperty("accountStatus", "1");
                saved.add(s.put("users", in));
            } else if (id == null) {
                in.remove("id");
                in.remove("password");
                JsonObject child = s.put("users", in);
                List<String> kids = texts(r.me(), "children");
                kids.add(s(child, "id"));
                s.put("users", obj("id", r.uid, "children", kids));
                saved.add(child);
            } else {
                if (!s.family(r.uid).contains(id)) {
                    throw fail("user " + id + " is neither the caller nor a child of the caller");
                }
                if (!id.equals(r.uid)) {
                    in.remove("password");
                }
                if (GroupsServer.deleted(in) && id.equals(r.uid)) {
                    throw fail("an account does not delete itself");
                }
                s.user(id);
                saved.add(GroupsServer.deleted(in) ? s.delete(s.user(id)) : s.put("users", in));
            }
        }
        if (saved.isEmpty()) {
            throw fail("no users given");
        }
        return ok("users", views(saved));
    }

    static List<JsonObject> views(List<JsonObject> users) {
        return GroupsServer.map(users, GroupsServer::userView);
    }

    /** The school a group belongs to: itself, its schoolId or the nearest school above it. */
    static JsonObject schoolOf(GroupsServer s, JsonObject g) {
        for (int i = 0; g != null && i < 10; i++) {
            if (GroupsServer.SCHOOL.equals(s(g, "type"))) {
                return g;
            }
            JsonObject school = s.groupOrNull(opt(g, "schoolId"));
            g = school != null ? school : s.groupOrNull(opt(g, "parentId"));
        }
        return null;
    }

    static List<JsonObject> schoolsOf(GroupsServer s, String uid) {
        Set<JsonObject> out = new LinkedHashSet<>(GroupsServer.map(s.groupsOf(uid, true), g -> schoolOf(s, g)));
        out.remove(null);
        return new ArrayList<>(out);
    }

    /** A School reply: the first school as "value" (the bean holds one), all as "groups". */
    private static JsonObject schools(GroupsServer s, List<JsonObject> found) {
        return ok("value", found.isEmpty() ? null : schoolValue(found.get(0)), "groups", s.groupViews(found),
                "ts", s.now());
    }

    private static JsonObject schoolValue(JsonObject g) {
        return obj("id", s(g, "id"), "name", s(g, "name"), "keywords", opt(g, "keywords"),
                "regionId", toLong(s(g, "areaId")), "type", s(g, "type"), "number", s(g, "number"));
    }

    /**
     * A school group as SchoolResponse.SchoolInfo2, with the names of its region; its id is the
     * school group's number, which the school screens use as the group's number.
     */
    static JsonObject schoolInfo(GroupsServer s, JsonObject g) {
        JsonObject area = s.find("areas", s(g, "areaId"));
        JsonObject city = s.find("cities", area != null ? s(area, "cityId") : s(g, "cityId"));
        JsonObject province = s.find("provinces", city != null ? s(city, "provinceId") : s(g, "provinceId"));
        return obj("id", toLong(s(g, "number")), "groupId", s(g, "id"), "name", s(g, "name"),
                "fullName", opt(g, "fullName") != null ? s(g, "fullName") : s(g, "name"),
                "areaId", area == null ? null : toLong(s(area, "id")), "areaName", area == null ? null : s(area, "name"),
                "cityId", city == null ? null : toLong(s(city, "id")), "cityName", city == null ? null : s(city, "name"),
                "provinceId", province == null ? null : toLong(s(province, "id")),
                "provinceName", province == null ? null : s(province, "name"),
                "areaFullName", province == null ? null : s(province, "name") + " " + s(city, "name") + " " + s(area, "name"),
                "address", opt(g, "address"), "schoolType", opt(g, "schoolType"),
                "schoolTypeName", opt(g, "schoolTypeName"), "status", s(g, "status"),
                "avatar", opt(g, "avatar"), "category", opt(g, "category"),
                "createTime", s(g, "createTime"), "modifyTime", s(g, "modifyTime"));
    }
}
