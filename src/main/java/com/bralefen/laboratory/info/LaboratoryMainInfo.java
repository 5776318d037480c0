/*
 * Holds the laboratory page's data in nested read-only beans: bulletin notices with text and link,
 * a titled list of features to try, a titled list of settings, and the testers' group with its
 * join target. The beans have getters only, with no setters or constructors, so every field stays
 * null until it is written from outside. A missing section or list therefore comes back as null,
 * not empty, and callers must check for it.
 */
package com.bralefen.laboratory.info;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The laboratory page as the server sends it: scrolling notices, features to try and rate, the
 * switchable settings (by name, e.g. "magiclightingeffect") and the testers' group to join.
 */
public class LaboratoryMainInfo extends BaseBean {

    /**
     * Feeds the notice line. Its list may hold null items or blank texts, which
     * LaboratoryScrollTextView.setList drops.
     */
    private BulletinBean bulletin;
    private ExperienceBean experience;
    private SettingsBean settings;
    private GroupBean group;

    public BulletinBean getBulletin() {
        return bulletin;
    }

    public ExperienceBean getExperience() {
        return experience;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public GroupBean getGroup() {
        return group;
    }

    public static class BulletinBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String text;
            private String url;

            public String getText() {
                return text;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * A titled list of features. Each entry carries its own picture, page and rate button label.
     */
    public static class ExperienceBean {
        private String title;
        private List<ListBean> list;

        public String getTitle() {
            return title;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** A feature to try: its key, picture, page and the label of its rate button. */
        public static class ListBean {
            private String name;
            private String title;
            private String image;
            private String url;
            private String button_text;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            public String getButton_text() {
                return button_text;
            }
        }
    }

    /**
     * Each entry becomes one LaboratorySettingItemView row, whose rate button reports the entry's
     * name and title with evaluation type 1.
     */
    public static class SettingsBean {
        private String title;
        private List<ListBean> list;

        public String getTitle() {
            return title;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** A setting the user has in the laboratory, by its key name. */
        public static class ListBean {
            /**
             * The key passed to IEvaluateClickListener.onEvaluate as its first argument.
             */
            private String name;
            private String title;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }
        }
    }

    /**
     * There is a single group here, not a list: one title plus one target.
     */
    public static class GroupBean {
        private String title;
        private TargetBean target;

        public String getTitle() {
            return title;
        }

        public TargetBean getTarget() {
            return target;
        }

        /**
         * Where the join action leads: the button's label and its link.
         */
        public static class TargetBean {
            private String text;
            private String url;

            public String getText() {
                return text;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
