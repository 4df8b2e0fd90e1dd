/*
 * Holds an image's source string, width and height, and converts it to and from JSON. Identity
 * rests on src alone: equals and hashCode both use it, so size plays no part in matching. fromJson
 * returns a blank Image when parsing fails rather than throwing.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * 画像情報データクラス
 */
public class Image {

    private static final String KEY_SRC = "src";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private String mSrc;
    private int mWidth;
    private int mHeight;

    /**
     * Overrides Object#equals.
     *
     * @param obj 比較対象のImageオブジェクト
     * @return 比較対象のSrcがnull・空 / 当オブジェクトのSrcと比較対象のSrcとの値が異なる場合はfalse
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Image)) {
            return false;
        }
        final Image other = (Image) obj;
        final String otherSrc = other.getSrc();
        // Width and height are never compared. Two Images with the same src but different sizes
        // are equal.
        if (StringUtils.hasNullOrEmpty(getSrc(), otherSrc)) {
            return false;
        }
        return getSrc().equals(otherSrc);
    }

    /** Hashes the src that equals compares, so equal objects meet in hashed collections. */
    @Override
    public int hashCode() {
        return Objects.hashCode(getSrc());
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Imageの JSONを返す
     *
     * @param image Image
     * @return Image のJSON
     */
    public static String toJson(final Image image) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_SRC, image.getSrc());
            // Width and height go through put, so they are always written, as 0 when unset. src is
            // omitted when it is null.
            jsonObject.put(KEY_WIDTH, image.getWidth());
            jsonObject.put(KEY_HEIGHT, image.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * JSON から Image を返す
     *
     * @param json Image をシリアライズした JSON
     * @return 生成した Image
     */
    public static Image fromJson(final String json) {
        final Image image = new Image();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Unparsable input yields an Image with a null src and zero size. No stack trace is
            // printed here.
            return image;
        }

        // Missing keys become "" for src and 0 for the sizes, so {"src":"a.png"} gives width 0 and
        // height 0. A round trip therefore turns a null src into "".
        image.setSrc(jsonObject.optString(KEY_SRC));
        image.setWidth(jsonObject.optInt(KEY_WIDTH));
        image.setHeight(jsonObject.optInt(KEY_HEIGHT));
        return image;
    }
}
