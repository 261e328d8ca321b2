/*
 * Holds a room's configuration as public fields with no behavior of its own: scalar settings,
 * nested holder classes and keyed collections, all filled and read directly by callers. Budget,
 * options, limits and extra start as fresh instances, while filters, groups, rules, links, detail,
 * tags and level start as null until something assigns them, so readers must null-check those.
 */
package tv.panda.live.biz.bean.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomConfig {

    public int version = 1;

    public int revision = 1;

    public boolean enabled;

    public int type;

    public int mode;

    public int retryCount = 0;

    public int flags = 0;

    public int offset = 0;

    public long startTime;

    public long endTime;

    public int limit = 0;

    public Budget budget = new Budget();

    public boolean locked = false;

    public Map<String, Option> options = new HashMap<>();

    public int score = 0;

    public Limits limits = new Limits();

    public Extra extra = new Extra();

    public HashMap<String, Filter> filters;

    public static class Extra {

        public String name = "";

        public String value = "";

    }

    /**
     * Each group maps to a list typed by Base, so one list can hold Rule and Filter entries alike,
     * since both extend Base.
     */
    public HashMap<String, List<Base>> groups;

    public Map<String, Rule> rules;

    public ArrayList<Link> links;

    public Detail detail;

    public static class Limits {

        /**
         * Both bounds are final references, so the Bound objects cannot be replaced, but their min
         * and max strings stay writable.
         */
        public final Bound basic = new Bound("0", "99");

        public final Bound premium = new Bound("100", "500");

        public String label = "";

        public String hint = "";

        public static class Bound {

            public Bound(String min, String max) {
                this.min = min;
                this.max = max;
            }

            public String min;

            public String max;
        }

    }

    public static class Detail {

        public String title;

        public String content;

        public String image;

        public String link;

        public String footer;
    }

    public List<Tag> tags;

    public static class Tag {

        public String name = "";

        public String color = "";

        public String icon = "";
    }

    public static class Option {

        public String key;

        public String label;

        public String value;
    }

    public static class Budget {

        public int amount = 0;
    }

    public static class Link {

        public String title;

        public String url;

        public String icon;
    }

    public Level level;

    public static class Level {

        public int rank = 0;
    }

    public static class Rule extends Base {

        public String pattern;

        public String replacement;

        /**
         * Defaults to Integer.MAX_VALUE, so a rule whose priority is never set holds the largest
         * possible int.
         */
        public int priority = Integer.MAX_VALUE;
    }

    public static class Base {

        public String tag;

        public String source;

        /**
         * Defaults to 5000, and every Rule and Filter inherits this value unless it is set.
         */
        public long timeoutMs = 5000;
    }

    public static class Filter extends Base {

        public String keyword;
    }
}
