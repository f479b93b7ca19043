/*
 * Carries the content of one share (title, text, local path, two bitmaps, and network image, web,
 * music and video addresses), built through the nested Builder and changeable afterwards through
 * setters. Java serialization writes the string fields by default, while the two transient bitmaps
 * follow them as PNG byte arrays from writeObject and are rebuilt by readObject in the same order.
 * A null bitmap travels as a null array and comes back null. The Builder covers only title,
 * content, thumbnail, network image and web page, so the local path, local image, music and video
 * addresses must be set on the built object.
 */
package com.netease.share.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 分享类，设置分享的内容。
 */
public class ShareArgs implements Serializable {
    protected String mTitle;
    protected String mContent;
    protected String mLocalPath;
    /**
     * Left out of default serialization; readObject restores it from the bytes that writeObject
     * appends.
     */
    protected transient Bitmap mLocalImage;
    protected transient Bitmap mDefaultThumb;
    protected String mNetImage;
    protected String mWebUrl;
    protected String mMusicUrl;
    protected String mVideoUrl;

    /**
     * Copies each builder field, so changing the Builder after build() does not alter this object;
     * only build() calls this constructor.
     */
    private ShareArgs(Builder builder) {
        this.mTitle = builder.title;
        this.mContent = builder.content;
        this.mLocalPath = builder.localPath;
        this.mLocalImage = builder.localImage;
        this.mDefaultThumb = builder.defaultThumb;
        this.mNetImage = builder.netImage;
        this.mWebUrl = builder.webUrl;
        this.mMusicUrl = builder.musicUrl;
        this.mVideoUrl = builder.videoUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setLocalPath(String path) {
        this.mLocalPath = path;
    }

    public void setLocalImage(Bitmap image) {
        this.mLocalImage = image;
    }

    public void setDefaultThumb(Bitmap thumb) {
        this.mDefaultThumb = thumb;
    }

    public void setNetImage(String url) {
        this.mNetImage = url;
    }

    public void setWebUrl(String url) {
        this.mWebUrl = url;
    }

    public void setMusicUrl(String url) {
        this.mMusicUrl = url;
    }

    public void setVideoUrl(String url) {
        this.mVideoUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public Bitmap getLocalImage() {
        return mLocalImage;
    }

    public Bitmap getDefaultThumb() {
        return mDefaultThumb;
    }

    public String getNetImage() {
        return mNetImage;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Bitmap is not Serializable, so the local image and the thumbnail are written as PNG bytes.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject must come first so that defaultReadObject on the other side consumes
        // the non-transient fields before the two appended arrays.
        out.defaultWriteObject();
        // The local image goes before the thumbnail and readObject reads them in that order;
        // swapping either side would put each bitmap in the other's field.
        out.writeObject(toPng(mLocalImage));
        out.writeObject(toPng(mDefaultThumb));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The casts hold because writeObject put a byte[] or null in each slot, and casting null
        // gives null.
        mLocalImage = fromPng((byte[]) in.readObject());
        mDefaultThumb = fromPng((byte[]) in.readObject());
    }

    private static byte[] toPng(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the bytes collect in memory.
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static Bitmap fromPng(byte[] png) {
        // decodeByteArray returns null for bytes it cannot decode, so corrupt data yields a null
        // bitmap rather than an exception.
        return png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public static final class Builder {
        private String title;       // 标题
        private String content;     // 内容
        private String localPath;   // 本地文件路径
        private Bitmap localImage;  // 本地图片
        private Bitmap defaultThumb;// 缩图
        private String netImage;    // 网络图片
        private String webUrl;       // 网页
        private String musicUrl;    // 音乐
        private String videoUrl;    // 视频

        /**
         * Only title, content and thumbnail are taken here; every other field stays null unless
         * its setter is chained.
         */
        public Builder(String _title, String _content, Bitmap _thumb) {
            this.title = _title;
            this.content = _content;
            this.defaultThumb = _thumb;
        }

        public Builder setNetImage(String val) {
            this.netImage = val;
            return this;
        }

        public Builder setWebUrl(String val) {
            this.webUrl = val;
            return this;
        }

        /**
         * Each call makes a new ShareArgs from the builder's current values.
         */
        public ShareArgs build() {
            return new ShareArgs(this);
        }
    }
}
