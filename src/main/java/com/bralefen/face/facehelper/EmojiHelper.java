/*
 * Keeps a process-wide emoji catalogue and turns bracketed codes such as "[smile]" in text into
 * inline image spans or into measured pieces for a single drawn line. initEmojis works out pixel
 * sizes from the display and then, once, parses raw resource lists. loadEmojiType and
 * loadSimpleEmojis fill the static emojiModels map, and loadEmojiType also fills the paged
 * typeLists and giftTypeLists and their attribute maps; loadHotGifEmotion then swaps in the type-2
 * gif pages. The text methods look up each matched code in emojiModels, resolve its drawable by
 * name, and reuse scaled bitmaps from EmojiCache stored under the code plus a size key. All of
 * this state is static and shared, so a call made before initEmojis finds no models and leaves
 * every code as plain text.
 */
package com.bralefen.face.facehelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralefen.baseui.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.faceview.VerticalImageSpan;
import com.bralefen.face.model.EmojiAttributeModel;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.face.model.EmojiPageModel;
import com.bralefen.face.model.EmojiTypeListModel;
import com.bralefen.gifemoji.GifManager;
import com.bralefen.imchat.face.facehelper.EmojiText;
import com.bralefen.imchat.face.facehelper.PaintEmojiList;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used as a singleton through getInstance, but every field is static, so the instance itself
 * carries no state.
 */
public class EmojiHelper {
    public static EmojiHelper instance = null;
    /**
     * Maps an emoji code, brackets included since it is looked up with the whole regex match, to
     * its model; both loaders put into it, and a later line for the same code replaces the earlier
     * model.
     */
    public static ConcurrentHashMap<String, EmojiModel> emojiModels = new ConcurrentHashMap();
    /**
     * One list model per loaded emoji file, holding that file's pages at the first page size
     * passed to the loader; the attribute offsets count pages across these entries in list order.
     */
    public static List<EmojiTypeListModel> typeLists = new ArrayList();
    /**
     * Holds the same emojis as typeLists, paged at the second page size passed to loadEmojiType or
     * replaceHotGifTypes.
     */
    public static List<EmojiTypeListModel> giftTypeLists = new ArrayList();
    /**
     * Keyed by type id; each value records the type's page count and the range of page positions
     * its pages take when the pages of all typeLists entries are laid end to end.
     */
    public static LinkedHashMap<Integer, EmojiAttributeModel> typeAttributes = new LinkedHashMap();
    /**
     * Same as typeAttributes, but with ranges counted over giftTypeLists pages.
     */
    public static LinkedHashMap<Integer, EmojiAttributeModel> giftTypeAttributes = new LinkedHashMap();
    /**
     * User type values read from type-1 gif lines, kept without duplicates in first-seen order;
     * getUserLevelTier relies on that order.
     */
    public static List<Integer> extraTypeIds = new ArrayList();
    /**
     * Side in pixels of the bitmaps the loaders cache under bare codes; initEmojis sets it to
     * 25dp.
     */
    public static int emojiIconSize = 0;
    /**
     * Cell width worked out by initEmojis from the screen width; halved in landscape.
     */
    public static int cellWidth = 0;
    /**
     * Side used for the "w" size key and for createIconSpannable; initEmojis sets it to 18dp.
     */
    public static int smallEmojiSize = 0;
    /**
     * Set to 35dp by initEmojis; no method here reads it.
     */
    public static int bigEmojiSize = 0;
    /**
     * cellWidth plus 10dp, halved in landscape along with the other cell sizes.
     */
    public static int paddedCellWidth = 0;
    /**
     * Side used for the "x" size key; initEmojis sets it to 15dp.
     */
    public static int mediumEmojiSize = 0;
    public static int cellHeight = 0;
    public static int paddedCellHeight = 0;
    /**
     * When false, initEmojis still sets every size but loads no emoji lists.
     */
    public static boolean autoLoad = true;
    /** Set once the hot gif emoji are loaded, so the chat can offer its gif button. */
    public static volatile boolean faceEnabled = false;

    /**
     * Returns the slice of emojiModels that belongs to page imageIndex when imageTotalCount emojis
     * go on each page. For 45 emojis at 20 a page, page 2 covers indices 40 to 44, so it gets 5
     * emojis. The slice is copied into a new list, so adding the tail item leaves the source list
     * as it was.
     */
    private List<EmojiModel> getPageEmojis(int imageIndex, List<EmojiModel> emojiModels, int imageTotalCount, int type, int flags) {
        // Clamps the end so that a short last page does not read past the list; the start must
        // still lie inside it.
        int lastIndex = (imageIndex * imageTotalCount + imageTotalCount) > emojiModels.size() ? emojiModels.size() : imageIndex * imageTotalCount + imageTotalCount;
        List<EmojiModel> emojis = new ArrayList();
        emojis.addAll(emojiModels.subList(imageIndex * imageTotalCount, lastIndex));
        // Only flag 0, the flag set by "type" headers, gets an extra tail item. Its emojiWidth
        // holds the tail icon's drawable id, in the same way that the loaders store a drawable id
        // in emojiWidth, and its emojiHeight holds the type.
        if (flags == 0) {
            EmojiModel emojiModel = new EmojiModel();
            emojiModel.emojiWidth = R.drawable.emoji_page_tail_icon;
            emojiModel.emojiHeight = type;
            emojiModel.emojiFlags = flags;
            emojis.add(emojiModel);
        }
        return emojis;
    }

    /**
     * Used by the "x" and "w" string entry points; null or empty input gives an empty spannable
     * without compiling the pattern.
     */
    private SpannableString buildEmojiString(String source, String key) {
        if (TextUtils.isEmpty(source)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(source);
        // The pattern matches a bracketed run such as "[smile]" with no ']' inside it.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            // Any failure is printed and swallowed, so spans set before the failure stay in the
            // returned text.
            applyEmojiSpans(AppEnvLite.getAppContext(), spannableString, pattern, 0, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Unlike buildEmojiString, only null is short-circuited; an empty but non-null sequence is
     * still wrapped and scanned.
     */
    private SpannableString buildEmojiText(CharSequence source, String key) {
        if (source == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(source);
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            applyEmojiSpans(AppEnvLite.getAppContext(), spannableString, pattern, 0, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Like buildEmojiText, but also returns how many codes became images and their total code
     * length, so callers can relate text positions to what is shown.
     */
    private EmojiSpan buildEmojiSpan(CharSequence source, String key) {
        EmojiSpan span = new EmojiSpan();
        if (source == null) {
            span.spannable = new SpannableString("");
            return span;
        }
        SpannableString spannableString = new SpannableString(source);
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            // If applyEmojiSpans throws, offsets is not assigned here, but spans already set on
            // spannableString are kept.
            span.offsets = applyEmojiSpans(AppEnvLite.getAppContext(), spannableString, pattern, 0, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        span.spannable = spannableString;
        return span;
    }

    /**
     * Replaces known emoji codes with image spans; returns the count of replaced emojis
     * and the total length of their codes.
     */
    private int[] applyEmojiSpans(Context context, SpannableString spannableString, Pattern pattern, int start, String key) throws Exception {
        // offsets[0] counts the codes turned into images and offsets[1] adds up their lengths; for
        // "a[smile]b[ok]" with both codes known, the result is {2, 11}, since 7 + 4 = 11.
        int[] offsets = new int[2];
        offsets[0] = 0;
        offsets[1] = 0;
        int scanStart = start;
        Matcher matcher = pattern.matcher(spannableString);
        // The loop ends at the first match starting before scanStart; since scanStart only moves
        // forward to the end of an applied span, this condition does not skip matches that follow it.
        while (matcher.find() && matcher.start() >= scanStart) {
            String emojiCode = matcher.group();
            // The match includes its brackets, so it only finds models stored under the bracketed
            // code.
            EmojiModel emojiModel = emojiModels.get(emojiCode);
            if (!(emojiModel == null || TextUtils.isEmpty(emojiModel.emojiPath))) {
                // emojiPath is looked up as a drawable name in the app's own package; an id of 0
                // means there is no such drawable, and the code is left as text.
                int resourceId = context.getResources().getIdentifier(emojiModel.emojiPath, "drawable", context.getPackageName());
                if (resourceId != 0) {
                    // The cache key joins the code and the size key, so each size of one emoji is
                    // cached apart, e.g. "[smile]w" and "[smile]x".
                    Bitmap bitmap = EmojiCache.getBitmap(emojiCode + key);
                    if (bitmap != null) {
                        VerticalImageSpan imageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), bitmap);
                        // For "[smile]" found at index 3, the span covers 3 to 10, with the end
                        // excluded.
                        int length = matcher.start() + emojiCode.length();
                        spannableString.setSpan(imageSpan, matcher.start(), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // scanStart is only advanced when the span does not reach the end of the
                        // text; a span ending exactly at the end leaves scanStart unchanged.
                        if (length < spannableString.length()) {
                            scanStart = length;
                        }
                        offsets[0] = offsets[0] + 1;
                        offsets[1] = offsets[1] + emojiCode.length();
                    } else {
                        Bitmap newbitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                        // If decoding fails, the method returns at once with the counts so far,
                        // and any later codes in the text keep no image.
                        if (newbitmap == null) {
                            return offsets;
                        }
                        // Picks the target side from the key: "w" is smallEmojiSize, "x" is
                        // mediumEmojiSize, "s_small" is 8dp and "s_big" is 12dp; any other key
                        // keeps the decoded bitmap at its own size.
                        if ("w".equals(key)) {
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, smallEmojiSize, smallEmojiSize, true);
                        } else if ("x".equals(key)) {
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, mediumEmojiSize, mediumEmojiSize, true);
                        } else if ("s_small".equals(key)) {
                            int smallSize = DisplayUtils.dpToPx(8.0f);
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, smallSize, smallSize, true);
                        } else if ("s_big".equals(key)) {
                            int bigSize = DisplayUtils.dpToPx(12.0f);
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, bigSize, bigSize, true);
                        }
                        EmojiCache.putBitmap(emojiCode + key, newbitmap);
                        VerticalImageSpan imageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), newbitmap);
                        int length2 = matcher.start() + emojiCode.length();
                        spannableString.setSpan(imageSpan, matcher.start(), length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (length2 < spannableString.length()) {
                            scanStart = length2;
                        }
                        offsets[0] = offsets[0] + 1;
                        offsets[1] = offsets[1] + emojiCode.length();
                    }
                }
            }
        }
        return offsets;
    }

    /**
     * Lazily creates the single instance while holding the class lock, so concurrent first calls
     * make only one object.
     */
    public static EmojiHelper getInstance() {
        synchronized (EmojiHelper.class) {
            if (instance == null) {
                instance = new EmojiHelper();
            }
        }
        return instance;
    }

    /**
     * The source must be non-null, because building the matcher needs its length. Returns true at
     * the first code whose model has a non-empty path; unlike the span code, it does not check
     * that the drawable exists.
     */
    public static boolean containsEmoji(String source) {
        Matcher matcher = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE).matcher(source);
        while (matcher.find() && matcher.start() >= 0) {
            EmojiModel emojiModel = emojiModels.get(matcher.group());
            if (!(emojiModel == null || TextUtils.isEmpty(emojiModel.emojiPath))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the whole name covered by one image span, or null for an empty name. The bitmap is
     * cached under the name plus "w", the same key applyEmojiSpans uses for the "w" size, so when
     * the name equals a code the two share one small bitmap.
     */
    public SpannableString createIconSpannable(String emojiName, int emojiRes) {
        if (TextUtils.isEmpty(emojiName)) {
            return null;
        }
        Bitmap bitmap = EmojiCache.getBitmap(emojiName + "w");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppEnvLite.getAppContext().getResources(), emojiRes);
            bitmap = Bitmap.createScaledBitmap(bitmap, smallEmojiSize, smallEmojiSize, true);
            EmojiCache.putBitmap(emojiName + "w", bitmap);
        }
        VerticalImageSpan verticalImageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), bitmap);
        SpannableString spanString = new SpannableString(emojiName);
        spanString.setSpan(verticalImageSpan, 0, emojiName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * If the segment does not fit into the remaining width, cuts it proportionally,
     * stores the cut text in the given item and the resulting width in the list.
     */
    private boolean truncateOverflow(Paint paint, float width, float x, float viewWidth, int end, int start, String text,
            EmojiText emojiText, PaintEmojiList emojiList) {
        // Finds that the segment overflows, then keeps a share of its characters equal to the
        // share of width that is left. With start 0, end 10, width 200, x 50 and viewWidth 150, it
        // keeps 10 * 100 / 200 = 5 characters. Returning true tells the caller to stop laying out.
        if (width + x > viewWidth) {
            // The float sum is cast to int, which rounds the cut point down, so the kept text can
            // be a little narrower than the space left.
            String cutText = text.substring(start, (int) (start + (end - start) * (viewWidth - x) / width));
            float cutWidth = paint.measureText(cutText);
            emojiText.setText(cutText);
            emojiText.width = cutWidth;
            emojiList.totalWidth = x + cutWidth;
            return true;
        }
        return false;
    }

    /**
     * Lays the text out as one line of EmojiText pieces, plain runs and codes in order, with
     * widths, and stops at viewWidth. For viewWidth 50, key "w" and smallEmojiSize 18,
     * "ab[smile]cd" with "ab" and "cd" each 20 wide gives x 20, then 38 after the emoji; "cd"
     * would reach 58, so it is cut to (11 - 9) * 12 / 20 = 1.2, which rounds down to 1 character,
     * "c", and totalWidth is 38 plus the width of "c".
     */
    public PaintEmojiList layoutEmojiText(Paint paint, String text, float viewWidth, String key) {
        PaintEmojiList emojiList = new PaintEmojiList();
        List<EmojiText> lineList = new ArrayList();
        Matcher matcher = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE).matcher(text);
        // Resources and the package name are fetched once and reused for every drawable lookup in
        // the loop.
        Resources resources = AppEnvLite.getAppContext().getResources();
        String packageName = AppEnvLite.getAppContext().getPackageName();
        int lastPosition = 0;
        int newPosition = 0;
        float x = 0.0f;
        // Each pass first handles the plain text between the previous code and this match, then
        // the matched code itself.
        while (matcher.find() && matcher.start() >= newPosition) {
            String emojiCode = matcher.group();
            EmojiModel emojiModel = emojiModels.get(emojiCode);
            int end = matcher.start();
            if (lastPosition < end) {
                String text1 = text.substring(lastPosition, end);
                float width = paint.measureText(text1);
                EmojiText emojiText = new EmojiText(text1);
                // A plain run that overflows is added in its cut form, and the partial line is
                // returned at once without looking at any later code.
                if (truncateOverflow(paint, width, x, viewWidth, end, lastPosition, text, emojiText, emojiList)) {
                    lineList.add(emojiText);
                    emojiList.lines = lineList;
                    return emojiList;
                }
                x += emojiText.width = width;
                lineList.add(emojiText);
            }
            // lastPosition moves past the code whatever the code turns out to be, so the
            // trailing-text step after the loop starts after the last match.
            lastPosition = end + emojiCode.length();
            String emojiStr = text.substring(end, lastPosition);
            // The piece is added before its width is known; the branches below either set its
            // width and bitmap or remove it again.
            EmojiText emojiText = new EmojiText(emojiStr);
            lineList.add(emojiText);
            if (emojiModel != null && !TextUtils.isEmpty(emojiModel.emojiPath)) {
                int resourcesId = resources.getIdentifier(emojiModel.emojiPath, "drawable", packageName);
                if (resourcesId != 0) {
                    Bitmap cachedBitmap = EmojiCache.getBitmap(emojiCode + key);
                    if (cachedBitmap != null) {
                        // The width comes from the size key: smallEmojiSize for "w",
                        // mediumEmojiSize for "x"; for other keys no width is set here.
                        if ("w".equals(key)) {
                            emojiText.width = smallEmojiSize;
                        } else if ("x".equals(key)) {
                            emojiText.width = mediumEmojiSize;
                        }
                        float emojiWidth = emojiText.width;
                        // An emoji is never cut; if it does not fit, its piece is removed and the
                        // line ends at the current x.
                        if (x + emojiWidth > viewWidth) {
                            lineList.remove(emojiText);
                            emojiList.lines = lineList;
                            emojiList.totalWidth = x;
                            return emojiList;
                        }
                        x += emojiWidth;
                        emojiText.bitmap = cachedBitmap;
                        // newPosition only moves while text remains after the code; the loop guard
                        // compares each later match's start with it.
                        if (lastPosition < text.length()) {
                            newPosition = lastPosition;
                            lastPosition = newPosition;
                        }
                    } else {
                        Bitmap newbitmap = BitmapFactory.decodeResource(resources, resourcesId);
                        // When the drawable cannot be decoded, the code is measured and placed as
                        // ordinary text, and is cut like text if it overflows.
                        if (newbitmap == null) {
                            float width = paint.measureText(emojiStr);
                            if (truncateOverflow(paint, width, x, viewWidth, lastPosition, end, text, emojiText, emojiList)) {
                                emojiList.lines = lineList;
                                return emojiList;
                            }
                            emojiText.width = width;
                            x += width;
                            // Skips the bitmap steps below, because this piece is now plain text.
                            continue;
                        }
                        if ("w".equals(key)) {
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, smallEmojiSize, smallEmojiSize, true);
                            emojiText.width = smallEmojiSize;
                        } else if ("x".equals(key)) {
                            newbitmap = Bitmap.createScaledBitmap(newbitmap, mediumEmojiSize, mediumEmojiSize, true);
                            emojiText.width = mediumEmojiSize;
                        }
                        float emojiWidth = emojiText.width;
                        if (x + emojiWidth > viewWidth) {
                            lineList.remove(emojiText);
                            emojiList.lines = lineList;
                            emojiList.totalWidth = x;
                            return emojiList;
                        }
                        emojiText.bitmap = newbitmap;
                        // The scaled bitmap is cached under the code plus the key, the same key
                        // applyEmojiSpans uses, so spans and layout share one bitmap per size.
                        EmojiCache.putBitmap(emojiCode + key, newbitmap);
                        int length = text.length();
                        x += emojiWidth;
                        if (lastPosition < length) {
                            newPosition = lastPosition;
                        }
                    }
                }
                // Skips the text measurement below, so a known code whose drawable id is 0 stays
                // in the list with no width set here and leaves x unchanged.
                continue;
            }
            // A code with no model, or with an empty path, is shown as the literal bracketed text.
            float width = paint.measureText(emojiStr);
            if (truncateOverflow(paint, width, x, viewWidth, lastPosition, end, text, emojiText, emojiList)) {
                emojiList.lines = lineList;
                return emojiList;
            }
            emojiText.width = width;
            x += width;
        }
        // lastPosition is still 0 only when no code was consumed, so the whole text becomes one
        // plain piece; an empty text gives one piece of width 0.
        if (lastPosition == 0) {
            EmojiText emojiText = new EmojiText(text);
            float width = paint.measureText(text);
            if (truncateOverflow(paint, width, x, viewWidth, text.length(), lastPosition, text, emojiText, emojiList)) {
                x = emojiList.totalWidth;
            } else {
                emojiText.width = width;
                x += width;
            }
            lineList.add(emojiText);
        } else if (lastPosition < text.length()) {
            String text1 = text.substring(lastPosition);
            float width = paint.measureText(text1);
            EmojiText emojiText = new EmojiText(text1);
            if (truncateOverflow(paint, width, x, viewWidth, text.length(), lastPosition, text, emojiText, emojiList)) {
                x = emojiList.totalWidth;
            } else {
                emojiText.width = width;
                x += width;
            }
            lineList.add(emojiText);
        }
        emojiList.lines = lineList;
        // totalWidth is the x reached after the last placed piece, including any cut width.
        emojiList.totalWidth = x;
        return emojiList;
    }

    public SpannableString getEmojiText(CharSequence source) {
        // Small "w" size, for any CharSequence.
        return buildEmojiText(source, "w");
    }

    /**
     * Medium "x" size, for a String.
     */
    public SpannableString getMediumEmojiText(String source) {
        return buildEmojiString(source, "x");
    }

    /**
     * Small "w" size, for a String; empty input gives an empty spannable.
     */
    public SpannableString getStringEmojiText(String source) {
        return buildEmojiString(source, "w");
    }

    /**
     * readLine drops the line terminators, and an empty resource gives an empty list rather than
     * null.
     */
    public List<String> readLinesFromRaw(int resourceId) {
        InputStream is = null;
        try {
            List<String> linesList = new ArrayList();
            is = AppEnvLite.getAppContext().getResources().openRawResource(resourceId);
            // Lines are read as UTF-8. The stream is closed when reading ends, and a read error
            // yields null rather than a partial list.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return linesList;
                }
                linesList.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Medium "x" size, and the result also carries the count and total code length of the replaced
     * codes.
     */
    public EmojiSpan getEmojiSpan(CharSequence source) {
        return buildEmojiSpan(source, "x");
    }

    /**
     * Returns the first value in extraTypeIds, in insertion order, that is above the user's level,
     * or the level itself if there is none. With ids [3, 10, 5] and level 4 it returns 10, not 5,
     * because the list is not sorted. With level 12 it returns 12.
     */
    public int getUserLevelTier() {
        if (extraTypeIds == null) {
            return UserUtilsLite.getLevel();
        }
        for (int i = 0; i < extraTypeIds.size(); i++) {
            if (UserUtilsLite.getLevel() < extraTypeIds.get(i).intValue()) {
                return extraTypeIds.get(i).intValue();
            }
        }
        return UserUtilsLite.getLevel();
    }

    /**
     * "s_small" scales matched emojis to 8dp and "s_big" scales them to 12dp.
     */
    public SpannableString getSizedEmojiText(CharSequence source, boolean isSmall) {
        String key;
        if (isSmall) {
            key = "s_small";
        } else {
            key = "s_big";
        }
        return buildEmojiText(source, key);
    }

    /**
     * Parses one emoji list of "name=value" lines into models and two paged list models. A "type"
     * or "giftype" header sets the type id and icon for the lines that follow; every emoji of the
     * call goes into one list that uses the type and flags of the last header read. Page sizes
     * must be positive, since they are used as divisors.
     */
    public void loadEmojiType(List<String> lineList, int pageEmojiCount, int largePageEmojiCount) {
        if (lineList == null) {
            return;
        }
        Context context = AppEnvLite.getAppContext();
        List<EmojiModel> emojiModelList = new ArrayList();
        EmojiAttributeModel typeAttribute = new EmojiAttributeModel();
        EmojiAttributeModel giftTypeAttribute = new EmojiAttributeModel();
        int emoj_type = 0;
        int emoj_flags = 0;
        try {
            int i = 0;
            while (i < lineList.size()) {
                String line = lineList.get(i);
                if (!TextUtils.isEmpty(line)) {
                    // Splitting on "=" means a line without "=" has no lines[1]; the exception
                    // that follows ends the whole parse.
                    String[] lines = line.split("=");
                    // Header format "type=<id>=<icon file>": the icon name before the last dot is
                    // looked up as a drawable, and its id goes into both attributes. "type" sets
                    // flag 0, which later adds tail items to pages; "giftype" sets flag 1.
                    if ("type".equals(lines[0])) {
                        emoj_type = Integer.parseInt(lines[1]);
                        String gifName = lines[2].substring(0, lines[2].lastIndexOf("."));
                        typeAttribute.attrIndex = context.getResources().getIdentifier(gifName, "drawable", context.getPackageName());
                        giftTypeAttribute.attrIndex = typeAttribute.attrIndex;
                        emoj_flags = 0;
                    } else if ("giftype".equals(lines[0])) {
                        emoj_type = Integer.parseInt(lines[1]);
                        String gifName = lines[2].substring(0, lines[2].lastIndexOf("."));
                        typeAttribute.attrIndex = context.getResources().getIdentifier(gifName, "drawable", context.getPackageName());
                        giftTypeAttribute.attrIndex = typeAttribute.attrIndex;
                        emoj_flags = 1;
                    } else if (emoj_type == 0) {
                        String pngName = lines[1].substring(0, lines[1].lastIndexOf("."));
                        int restId = context.getResources().getIdentifier(pngName, "drawable", context.getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), restId);
                        if (bitmap != null) {
                            Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, emojiIconSize, emojiIconSize, true);
                            EmojiCache.putBitmap(lines[0], newbitmap);
                            // The model is registered only when the drawable id is non-zero; the
                            // bitmap has already been cached by this point.
                            if (restId != 0) {
                                EmojiModel emodel = new EmojiModel();
                                emodel.emojiWidth = restId;
                                emodel.emojiName = lines[0];
                                emodel.emojiPath = pngName;
                                emodel.emojiHeight = emoj_type;
                                emodel.emojiFlags = emoj_flags;
                                emodel.emojiDuration = 0;
                                emojiModels.put(lines[0], emodel);
                                emojiModelList.add(emodel);
                            }
                        }
                    } else if (emoj_type == 1) {
                        String[] gifInfo = lines[1].split(",");
                        String gifName = gifInfo[0].substring(0, gifInfo[0].lastIndexOf("."));
                        String pngName = gifInfo[1].substring(0, gifInfo[1].lastIndexOf("."));
                        String userTypeStr = gifInfo[2];
                        int userType = -1;
                        try {
                            // A user type that does not parse stays -1, and -1 is still recorded
                            // in extraTypeIds.
                            userType = Integer.parseInt(userTypeStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!extraTypeIds.contains(Integer.valueOf(userType))) {
                            extraTypeIds.add(Integer.valueOf(userType));
                        }
                        int restId = context.getResources().getIdentifier(pngName, "drawable", context.getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), restId);
                        if (bitmap != null) {
                            int gifId = context.getResources().getIdentifier(gifName, "drawable", context.getPackageName());
                            EmojiCache.putBitmap(lines[0], bitmap);
                            if (restId != 0) {
                                EmojiModel emodel = new EmojiModel();
                                emodel.emojiOrder = gifId;
                                emodel.emojiTag = gifName;
                                emodel.emojiWidth = restId;
                                emodel.emojiPath = pngName;
                                // emojiDuration carries the user type, and it becomes a page's
                                // pageIndex below.
                                emodel.emojiDuration = userType;
                                emodel.emojiName = lines[0];
                                emodel.emojiHeight = emoj_type;
                                emodel.emojiFlags = emoj_flags;
                                emojiModels.put(lines[0], emodel);
                                emojiModelList.add(emodel);
                            }
                        }
                    }
                }
                // Lines of any type other than 0 or 1 are skipped.
                i++;
            }
            // Rounds up: 45 emojis at 20 a page give 2 + 1 = 3 pages. With no emojis no page is
            // made, and the list model is still added with its fields left as constructed.
            int fileCount = emojiModelList.size() / pageEmojiCount + (emojiModelList.size() % pageEmojiCount > 0 ? 1 : 0);
            EmojiTypeListModel typeListModel = new EmojiTypeListModel();
            for (int j = 0; j < fileCount; j++) {
                int realIndex = j;
                EmojiPageModel pageModel = new EmojiPageModel();
                List<EmojiModel> pageEmojis = getPageEmojis(realIndex, emojiModelList, pageEmojiCount, emoj_type, emoj_flags);
                pageModel.emojis = pageEmojis;
                if (pageEmojis != null && pageEmojis.size() > 0) {
                    int endIndex = pageModel.emojis.size() - 1;
                    int pageEndIndex = pageModel.emojis.get(endIndex).emojiDuration;
                    // pageIndex is the emojiDuration of the page's first emoji, which is the user
                    // type for type 1 and 0 for type 0.
                    pageModel.pageIndex = pageModel.emojis.get(0).emojiDuration;
                }
                // These three fields are written on every pass with the same values.
                typeListModel.totalCount = pageEmojiCount;
                typeListModel.typeIndex = emoj_type;
                typeListModel.loadState = emoj_flags;
                typeListModel.pages.add(pageModel);
            }
            // Sums the pages of the lists already in typeLists, so this type's pages start after
            // them; this is why the order of loadEmojiType calls matters.
            for (int index = 0; index < typeLists.size(); index++) {
                if (!(typeLists.get(index) == null || typeLists.get(index).pages == null)) {
                    typeAttribute.attrOffset += typeLists.get(index).pages.size();
                }
            }
            typeAttribute.attrType = emoj_type;
            typeAttribute.attrCount = fileCount;
            // attrFlags is the position of this type's last page. If attrOffset starts at zero, 3
            // earlier pages and 2 here give offset 3 and attrFlags 4.
            typeAttribute.attrFlags = (typeAttribute.attrOffset + fileCount) - 1;
            // A later file with the same type id replaces this attribute, but its list model is
            // appended as a new entry.
            typeAttributes.put(Integer.valueOf(emoj_type), typeAttribute);
            typeLists.add(typeListModel);
            // The same emojis are paged again at largePageEmojiCount for giftTypeLists, with
            // offsets counted over giftTypeLists.
            fileCount = emojiModelList.size() / largePageEmojiCount + (emojiModelList.size() % largePageEmojiCount > 0 ? 1 : 0);
            EmojiTypeListModel giftTypeListModel = new EmojiTypeListModel();
            for (i = 0; i < fileCount; i++) {
                int realIndex = i;
                EmojiPageModel pageModel = new EmojiPageModel();
                List<EmojiModel> pageEmojis = getPageEmojis(realIndex, emojiModelList, largePageEmojiCount, emoj_type, emoj_flags);
                pageModel.emojis = pageEmojis;
                if (pageEmojis != null && pageEmojis.size() > 0) {
                    int endIndex = pageModel.emojis.size() - 1;
                    int pageEndIndex = pageModel.emojis.get(endIndex).emojiDuration;
                    pageModel.pageIndex = pageModel.emojis.get(0).emojiDuration;
                }
                giftTypeListModel.totalCount = largePageEmojiCount;
                giftTypeListModel.typeIndex = emoj_type;
                giftTypeListModel.loadState = emoj_flags;
                giftTypeListModel.pages.add(pageModel);
            }
            for (int index = 0; index < giftTypeLists.size(); index++) {
                if (!(giftTypeLists.get(index) == null || giftTypeLists.get(index).pages == null)) {
                    giftTypeAttribute.attrOffset += giftTypeLists.get(index).pages.size();
                }
            }
            giftTypeAttribute.attrType = emoj_type;
            giftTypeAttribute.attrCount = fileCount;
            giftTypeAttribute.attrFlags = (giftTypeAttribute.attrOffset + fileCount) - 1;
            giftTypeAttributes.put(Integer.valueOf(emoj_type), giftTypeAttribute);
            giftTypeLists.add(giftTypeListModel);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance, so two concurrent calls cannot both find typeLists empty and
     * load the lists twice.
     */
    public synchronized void initEmojis() {
        emojiIconSize = ImChatUitl.dpToPx(25.0f);
        smallEmojiSize = ImChatUitl.dpToPx(18.0f);
        mediumEmojiSize = ImChatUitl.dpToPx(15.0f);
        bigEmojiSize = ImChatUitl.dpToPx(35.0f);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = AppEnvLite.getAppContext().getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Four cells fit in the width left after 130dp. If dpToPx gives 390 for 130 and 30 for 10
        // on a 1080px screen, cellWidth is 172, cellHeight 115, paddedCellWidth 202 and
        // paddedCellHeight 161.
        int i = (screenWidth - ImChatUitl.dpToPx(130.0f)) / 4;
        cellWidth = i;
        cellHeight = (int) (((double) i) * 0.67d);
        int j = cellWidth + ImChatUitl.dpToPx(10.0f);
        paddedCellWidth = j;
        paddedCellHeight = (int) (((double) j) * 0.8d);
        // Landscape halves all four cell sizes, with integer division rounding down.
        if (DisplayUtils.isLandscape(screenWidth, screenHeight)) {
            cellWidth /= 2;
            cellHeight /= 2;
            paddedCellWidth /= 2;
            paddedCellHeight /= 2;
        }
        // Loads only once and in a fixed order: the primary list at 20 and 23 a page, then the
        // secondary at 8 and 5, so offsets build up in that order. The simple list only adds
        // models, and the hot gif step comes last because it needs typeLists to be non-empty.
        if ((typeLists == null || typeLists.size() == 0) && autoLoad) {
            loadEmojiType(readLinesFromRaw(R.raw.emoji_list_primary), 20, 23);
            loadEmojiType(readLinesFromRaw(R.raw.emoji_list_secondary), 8, 5);
            loadSimpleEmojis(readLinesFromRaw(R.raw.emoji_list_simple));
            loadHotGifEmotion();
        }
    }

    /**
     * Replaces the type-2 pages in both list sets and both attribute maps with pages built from
     * the given models. Pages get flag 2, so no tail item is added. An empty list removes type 2
     * and puts nothing back.
     */
    public void replaceHotGifTypes(List<EmojiModel> dataInfol, int pageEmojiCount, int largePageEmojiCount) {
        Integer gifType = 2;
        typeAttributes.remove(gifType);
        giftTypeAttributes.remove(gifType);
        int toDel = 0;
        while (true) {
            // Finds the first type-2 list, or -1 if there is none; only that one entry is removed,
            // and its index is kept so the new list can go back in the same place.
            if (toDel >= typeLists.size()) {
                toDel = -1;
                break;
            }
            if (typeLists.get(toDel).typeIndex == 2) {
                break;
            }
            toDel++;
        }
        if (toDel >= 0) {
            typeLists.remove(toDel);
        }
        int giftToDel = 0;
        while (true) {
            if (giftToDel >= giftTypeLists.size()) {
                giftToDel = -1;
                break;
            }
            if (giftTypeLists.get(giftToDel).typeIndex == 2) {
                break;
            }
            giftToDel++;
        }
        if (giftToDel >= 0) {
            giftTypeLists.remove(giftToDel);
        }
        // The pages are built from a copy of the given models, so later changes to the caller's
        // list do not reach them.
        List<EmojiModel> dataInfol2 = new ArrayList();
        dataInfol2.addAll(dataInfol);
        int iconRes = R.drawable.hot_gif_type_icon;
        EmojiAttributeModel typeAttribute = new EmojiAttributeModel(2, 2, iconRes);
        EmojiAttributeModel giftTypeAttribute = new EmojiAttributeModel(2, 2, iconRes);
        // Rounds up: 17 models at 8 a page give 3 pages, and at 5 a page give 4.
        int fileCount = dataInfol2.size() / pageEmojiCount + (dataInfol2.size() % pageEmojiCount > 0 ? 1 : 0);
        EmojiTypeListModel typeListModel = new EmojiTypeListModel();
        for (int typeIndex = 0; typeIndex < fileCount; typeIndex++) {
            EmojiPageModel pageModel = new EmojiPageModel();
            pageModel.emojis = getPageEmojis(typeIndex, dataInfol2, pageEmojiCount, 2, 2);
            typeListModel.totalCount = pageEmojiCount;
            typeListModel.typeIndex = 2;
            typeListModel.loadState = 2;
            typeListModel.pages.add(pageModel);
        }
        // attrOffset sums the pages of every list still in typeLists after the removal.
        for (int giftIndex = 0; giftIndex < typeLists.size(); giftIndex++) {
            if (!(typeLists.get(giftIndex) == null || typeLists.get(giftIndex).pages == null)) {
                typeAttribute.attrOffset += typeLists.get(giftIndex).pages.size();
            }
        }
        typeAttribute.attrType = 2;
        typeAttribute.attrCount = fileCount;
        typeAttribute.attrFlags = (typeAttribute.attrOffset + fileCount) - 1;
        // Nothing is put back when the data is empty, so typeAttributes then has no type-2 entry.
        if (dataInfol2.size() > 0) {
            typeAttributes.put(gifType, typeAttribute);
            if (toDel >= 0) {
                typeLists.add(toDel, typeListModel);
            } else {
                typeLists.add(typeListModel);
            }
        }
        fileCount = dataInfol2.size() / largePageEmojiCount + (dataInfol2.size() % largePageEmojiCount > 0 ? 1 : 0);
        EmojiTypeListModel giftTypeListModel = new EmojiTypeListModel();
        for (int typeIndex = 0; typeIndex < fileCount; typeIndex++) {
            EmojiPageModel pageModel = new EmojiPageModel();
            pageModel.emojis = getPageEmojis(typeIndex, dataInfol2, largePageEmojiCount, 2, 2);
            giftTypeListModel.totalCount = largePageEmojiCount;
            giftTypeListModel.typeIndex = 2;
            giftTypeListModel.loadState = 2;
            giftTypeListModel.pages.add(pageModel);
        }
        for (int giftIndex = 0; giftIndex < giftTypeLists.size(); giftIndex++) {
            if (!(giftTypeLists.get(giftIndex) == null || giftTypeLists.get(giftIndex).pages == null)) {
                giftTypeAttribute.attrOffset += giftTypeLists.get(giftIndex).pages.size();
            }
        }
        giftTypeAttribute.attrType = 2;
        giftTypeAttribute.attrCount = fileCount;
        giftTypeAttribute.attrFlags = (giftTypeAttribute.attrOffset + fileCount) - 1;
        // This is the entry loadHotGifEmotion checks to decide faceEnabled.
        if (dataInfol2.size() > 0) {
            giftTypeAttributes.put(gifType, giftTypeAttribute);
            if (giftToDel >= 0) {
                giftTypeLists.add(giftToDel, giftTypeListModel);
            } else {
                giftTypeLists.add(giftTypeListModel);
            }
        }
    }

    /**
     * Does nothing until typeLists has at least one entry. Otherwise it fetches gif models from
     * GifManager, pages them at 8 and 5, and marks GifManager as initialized.
     */
    public synchronized void loadHotGifEmotion() {
        if (typeLists == null || typeLists.size() == 0) {
        } else {
            LivingLog.logInfo(GifManager.TAG, "--initHotGifEmotion-data---");
            replaceHotGifTypes(new GifManager().getEmotionModels(), 8, 5);
            GifManager.isInitialized = true;
            // true only when the gif data was non-empty, because otherwise replaceHotGifTypes
            // leaves no type-2 gift attribute.
            faceEnabled = giftTypeAttributes.containsKey(2);
        }
    }

    public void loadSimpleEmojis(List<String> lineList) {
        Context context = AppEnvLite.getAppContext();
        if (lineList == null) {
            return;
        }
        try {
            for (String line : lineList) {
                if (!TextUtils.isEmpty(line)) {
                    String[] lines = line.split("=");
                    int finalPos = lines[1].lastIndexOf(".");
                    String pngName = lines[1].substring(0, finalPos);
                    int restId = context.getResources().getIdentifier(pngName, "drawable", context.getPackageName());
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), restId);
                    if (bitmap != null) {
                        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, emojiIconSize, emojiIconSize, true);
                        EmojiCache.putBitmap(lines[0], newbitmap);
                        if (restId != 0) {
                            EmojiModel emodel = new EmojiModel();
                            emodel.emojiWidth = restId;
                            emodel.emojiName = lines[0];
                            emodel.emojiPath = pngName;
                            emodel.emojiHeight = 0;
                            emodel.emojiFlags = 0;
                            emodel.emojiDuration = 0;
                            emojiModels.put(lines[0], emodel);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
