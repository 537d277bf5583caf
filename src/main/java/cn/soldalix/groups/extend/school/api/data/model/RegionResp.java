/*
 * Holds a region lookup's reply as three lists, one per level, each read through a getter.
 * Province, City and Area each carry just an id and a name.
 */
package cn.soldalix.groups.extend.school.api.data.model;

import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;

import java.util.ArrayList;

/**
 * The provinces, cities or areas a region query asked for.
 */
public class RegionResp extends AvatarUploadResponse {

    /**
     * Nothing in the class fills these lists. Any of them may be null, so check it before
     * iterating.
     */
    private ArrayList<Province> provinces;

    private ArrayList<City> cities;

    private ArrayList<Area> areas;

    public final ArrayList<Province> getProvinces() {
        return provinces;
    }

    public final ArrayList<City> getCities() {
        return cities;
    }

    public final ArrayList<Area> getAreas() {
        return areas;
    }

    public static class Province {

        /**
         * The id is a boxed Long and can be null.
         */
        private Long id;

        private String name;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }
    }

    public static class City {

        private Long id;

        private String name;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }
    }

    public static class Area {

        private Long id;

        private String name;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }
    }
}
