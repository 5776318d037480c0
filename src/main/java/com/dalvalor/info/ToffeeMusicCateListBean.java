package com.dalvalor.info;

import java.util.List;

/**
 * Music categories of the picker: each has a title, an icon and a uri whose one query value is the
 * category id (e.g. "...?type=5").
 */
public class ToffeeMusicCateListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;
        private String img;
        private String uri;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUri() {
            return uri;
        }
    }
}
