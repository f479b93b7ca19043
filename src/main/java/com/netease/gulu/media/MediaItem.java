/*
 * Holds one video's fields as queryVideos collects them and toMediaMap sends them to Dart;
 * equality uses mediaId, mediaType and mediaPath only.
 */
package com.netease.gulu.media;

import android.text.TextUtils;

/**
 * 媒体信息类，传递给flutter
 */
public class MediaItem {
  private long mediaId;
  private String mediaType;
  private String mediaPath;
  private String cover;
  /**
   * DATE_ADDED from MediaStore, in seconds since the epoch.
   */
  private long dateAdded;
  /**
   * height and width are the cover image's bounds, -1 when the cover could not be decoded.
   */
  private long height;
  private long width;
  private long size;
  /**
   * Milliseconds from MediaHelper.getDuration, 0 when unreadable.
   */
  private long duration;
  /**
   * Value of the isprivate column, 0 when the provider lacks that column.
   */
  private int isPrivate;

  public long getMediaId() {
    return mediaId;
  }

  public void setMediaId(long mediaId) {
    this.mediaId = mediaId;
  }

  public String getMediaType() {
    return mediaType;
  }

  public void setMediaType(String mediaType) {
    this.mediaType = mediaType;
  }

  public String getMediaPath() {
    return mediaPath;
  }

  public void setMediaPath(String mediaPath) {
    this.mediaPath = mediaPath;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }



  public long getDateAdded() {
    return dateAdded;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getWidth() {
    return width;
  }

  public void setWidth(long width) {
    this.width = width;
  }

  public long getHeight() {
    return height;
  }

  public void setHeight(long height) {
    this.height = height;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getIsPrivate() {
    return isPrivate;
  }

  public void setIsPrivate(int isPrivate) {
    this.isPrivate = isPrivate;
  }

  @Override
  public boolean equals(Object obj) {
    // TextUtils.equals counts two nulls as equal; any object that is not a MediaItem, including
    // null, falls to Object.equals and compares false.
    if (obj != null && obj instanceof MediaItem) {
      MediaItem info = (MediaItem) obj;
      return mediaId == info.getMediaId() && TextUtils.equals(mediaType, info.getMediaType()) && TextUtils.equals(mediaPath, info.getMediaPath());
    }
    return super.equals(obj);
  }
}
