package com.bralefen.gifemoji.model;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The GIF emojis a search answers: each with its full-size GIF (origin) and a small preview
 * (thumb), both with their size.
 */
public class HotGifListBean extends BaseBean {

    private List<EmojiBean> emoji;

    public List<EmojiBean> getEmoji() {
        return emoji;
    }

    public static class EmojiBean {
        private GifBean origin;
        private GifBean thumb;

        public GifBean getOrigin() {
            return origin;
        }

        public GifBean getThumb() {
            return thumb;
        }
    }

    public static class GifBean {
        private String gif;
        private int w;
        private int h;

        public String getGif() {
            return gif;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
