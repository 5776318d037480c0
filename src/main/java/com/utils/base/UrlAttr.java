package com.utils.base;

/**
 * What the media engine is told about one source or sink: its url and the capture / playback
 * settings. Callers fill query_info() and then call Invalid(), which turns the settings into the
 * engine's attribute text (key=value pairs joined by ';') read back through getAttr().
 */
public class UrlAttr {

    /** The settings; fields left at their defaults are not written into the attribute text. */
    public static class Url_Attr_Info {
        public String m_pUrl;
        public String m_pTrsDstUrl;
        public int m_nMediaStyle;
        public int m_nCodecStyle;
        public int m_nCapStyle;
        public int m_rec_av_format;
        public int m_nColorStyle;
        public int m_nChannelsStyle;
        public int m_nCapWidth;
        public int m_nCapHeight;
        public int m_nCapSampleRate;
        public int m_bIsSilence;
        public int m_bPlayCapOlay;
        public int m_nSpeedTempo;
        public int m_nSpeedDenominator;
        public long m_nStartTime;
    }

    private final Url_Attr_Info info = new Url_Attr_Info();
    private String attr = "";

    public Url_Attr_Info query_info() {
        return info;
    }

    /** Rebuilds the attribute text from the current settings. */
    public void Invalid() {
        StringBuilder b = new StringBuilder();
        put(b, "media_style", info.m_nMediaStyle);
        put(b, "codec_style", info.m_nCodecStyle);
        put(b, "cap_style", info.m_nCapStyle);
        put(b, "rec_av_format", info.m_rec_av_format);
        put(b, "color_style", info.m_nColorStyle);
        put(b, "channels_style", info.m_nChannelsStyle);
        put(b, "cap_width", info.m_nCapWidth);
        put(b, "cap_height", info.m_nCapHeight);
        put(b, "cap_sample_rate", info.m_nCapSampleRate);
        put(b, "silence", info.m_bIsSilence);
        put(b, "play_cap_overlay", info.m_bPlayCapOlay);
        put(b, "speed_tempo", info.m_nSpeedTempo);
        put(b, "speed_denominator", info.m_nSpeedDenominator);
        if (info.m_pTrsDstUrl != null && !info.m_pTrsDstUrl.isEmpty()) {
            b.append("dst_url=").append(info.m_pTrsDstUrl).append(';');
        }
        attr = b.toString();
    }

    private static void put(StringBuilder b, String key, int value) {
        if (value != 0) {
            b.append(key).append('=').append(value).append(';');
        }
    }

    public String getUrl() {
        return info.m_pUrl;
    }

    public String getAttr() {
        return attr;
    }

    public long getStartTime() {
        return info.m_nStartTime;
    }
}
