/*
 * Reads videos from MediaStore and streams them to Dart. queryVideos walks the video rows, and for
 * each one finds or makes a cover image, reads the duration, takes width and height from the
 * cover's bounds, builds a MediaItem and posts it through BufferedEventSink on the UI thread. One
 * more post with no item follows when the rows run out or the query gives no cursor.
 * getThumbnailPath tries the MediaStore thumbnail, then a cached JPEG in the app cache, then
 * extracts a frame and saves it there. The remaining helpers handle permissions and adding a video
 * file to MediaStore.
 */
package com.netease.gulu.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体文件查询工具类
 */
public class MediaHelper {
  static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

  /**
   * Does blocking queries and file work; MediaQueryTask calls it from its background thread.
   * lastId > 0 pages backwards by id: 120 selects rows with _ID < 120. Any other value, such as
   * the -1 sent when Dart gives no id, selects _ID > lastId, which is every video with a positive
   * id. No limit is set, so one call returns all matching rows, newest DATE_ADDED first.
   */
  public static List<MediaItem>  queryVideos(Context c,Activity activity, ContentResolver resolver, long lastId,BufferedEventSink sink) {
    List<MediaItem> medias = new ArrayList<>();
    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor;
    if (lastId > 0) {
      cursor = resolver.query(uri, null, MediaStore.Video.Media._ID + "< ?", new String[]{String.valueOf(lastId)}, MediaStore.Video.Media.DATE_ADDED + " DESC");
    } else {
      cursor = resolver.query(uri, null, MediaStore.Video.Media._ID + "> ?", new String[]{String.valueOf(lastId)}, MediaStore.Video.Media.DATE_ADDED + " DESC");
    }
    if (cursor != null) {
      while (cursor.moveToNext()) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        long added = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
        // isprivate is a vendor column; a provider without it gives 0.
        int privateIndex = cursor.getColumnIndex("isprivate");
        int isPrivate = privateIndex < 0 ? 0 : cursor.getInt(privateIndex);
        // May decode a frame and write a JPEG for this row before the loop moves on.
        String cover = getThumbnailPath(c, resolver, id, path);
        long duration=MediaHelper.getDuration(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the cover's size without building a bitmap; if cover is empty
        // or unreadable, outWidth and outHeight are -1, so the item carries -1 for both. Width and
        // height are measured from the cover image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover, options);
        int height = options.outHeight;
        int width = options.outWidth;
        MediaItem item = new MediaItem();
        item.setMediaId(id);
        item.setMediaType("video");
        item.setMediaPath(path);
        item.setCover(cover);
        item.setDateAdded(added);
        item.setSize(size);
        item.setWidth(width);
        item.setHeight(height);
        item.setIsPrivate(isPrivate);
        item.setDuration(duration);
        medias.add(item);
        //回传数据至flutter,返回搜集到的数据
        postUpdate(activity,item,sink);
      }
//数据搜集完毕标记
      postUpdate(activity,null,sink);
      cursor.close();
    }else{
      //没有数据，也可以标记
      postUpdate(activity,null,sink);
    }
    // The same items also go back to MediaQueryTask; by now one event per row has been posted to
    // Dart, plus the closing event whose mediaData is an empty map.
    return medias;
  }

  @SuppressWarnings("unchecked")
  private static void postUpdate(Activity activity, final MediaItem item, final BufferedEventSink sink) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "updateData");
        arguments.put("mediaData", toMediaMap(item));
        sink.success(arguments);
      }
    });
  }


  /**
   * mediaId is sent as a String while the other numbers keep their long or int type; a null item
   * gives an empty map.
   */
  private static Map<String, Object> toMediaMap(MediaItem item) {
    Map<String, Object> data = new HashMap<>();
    if (item != null){
      try {
        data.put("mediaId",String.valueOf(item.getMediaId()));
        data.put("mediaType",item.getMediaType());
        data.put("mediaPath",item.getMediaPath());
        data.put("mediaDate",item.getDateAdded());
        data.put("mediaSize",item.getSize());
        data.put("mediaWidth",item.getWidth());
        data.put("mediaHeight",item.getHeight());
        data.put("mediaDuration",item.getDuration());
        data.put("isPrivate",item.getIsPrivate());
        data.put("cover",item.getCover());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }

  /**
   * Lookup order, with id 42: the MediaStore thumbnail row with VIDEO_ID 42 if its file exists;
   * else cacheDir/gulu_galley_cover42.jpg if present; else a frame from mediaPath saved to that
   * file. Returns an empty string when every step fails, such as when no frame can be read.
   */
  public static String getThumbnailPath(Context context, ContentResolver contentResolver, long id, String mediaPath) {
    Cursor cursor = null;
    String value = "";
    try {
      cursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{id + ""}, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        value = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
      }
      cursor.close();
    }
    boolean needRefresh= false;
    if (!TextUtils.isEmpty(value)) {
      File f = new File(value);
      if (!f.exists()) {
        needRefresh = true;
      }
    } else {
      needRefresh = true;
    }
    if (needRefresh) {
      File file = getCoverFile(context,id);
      if(file.exists()){
        return file.getAbsolutePath();
      }
      Bitmap bitmap = getFrameBitmap(contentResolver, mediaPath, id);
      value = saveCover(context, bitmap, id);
    }
    return value;
  }

  /**
   * getFrameAtTime() with no time lets the retriever pick the frame; any failure in setDataSource
   * or extraction gives null.
   */
  public static Bitmap getFrameBitmap(ContentResolver contentResolver, String path, long id) {

      MediaMetadataRetriever retriever = null;
      Bitmap bitmap = null;
      try {
          retriever = new MediaMetadataRetriever();
          retriever.setDataSource(path);
          bitmap = retriever.getFrameAtTime();
      } catch (Exception ex) {
          ex.printStackTrace();
      } finally {
          try {
              // Declares IOException from API 29 on.
              retriever.release();
          } catch (IOException ignored) {
          }
      }
      return bitmap;
  }

  /**
   * The path depends only on id, so a cover saved once is found again by getThumbnailPath on later
   * queries for as long as the cache directory keeps it.
   */
  private static File getCoverFile(Context context,long id){
      return new File(context.getCacheDir() + File.separator + "gulu_galley_cover" + id + ".jpg");
  }

  /**
   * Overwrites any earlier file for the id and writes JPEG at quality 100. Returns the path on
   * success, and an empty string when bitmap or context is null or writing fails.
   */
  public static String saveCover(Context context, Bitmap bitmap, long id) {
      if (bitmap != null&&context!=null) {
          File file = getCoverFile(context,id);
          if (file.exists()) {
              file.delete();
          }
          try {
              file.createNewFile();
              FileOutputStream fOut = new FileOutputStream(file);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
              fOut.flush();
              fOut.close();
          } catch (IOException e) {
              return "";
          }
          return file.getAbsolutePath();
      }
      return "";
  }

  /**
   * Before API 23 permissions are granted at install, so true is returned without a check.
   */
  public static boolean hasPermission(Context context, String permission) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    return true;
  }

  /**
   * Does nothing before API 23; the grant outcome goes to the activity's
   * onRequestPermissionsResult with requestCode, not back here.
   */
  public static void requestPermission(Activity activity, String permission, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      activity.requestPermissions(new String[]{permission}, requestCode);
    }
  }

  /**
   * Adds a row for an existing file, using name for both title and display name and a fixed
   * video/mp4 type. Returns true once insert has been called, whatever insert returns, and false
   * for an empty path, a missing file or an exception.
   */
  public static boolean insertVideo(ContentResolver resolver, String path, String name) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      File file = new File(path);
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", name);
        values.put("mime_type", "video/mp4");
        values.put("_size", file.length());
        values.put("_display_name", name);
        values.put("duration", MediaHelper.getDuration(path));
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }


  /**
   * Returns milliseconds as given by METADATA_KEY_DURATION, or 0 when the source cannot be opened
   * or the value is missing, since Long.valueOf(null) throws NumberFormatException and is caught.
   */
  public static long getDuration(String path) {
      long result = 0;
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
          retriever.setDataSource(path);
          String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          result = Long.valueOf(duration);
      } catch (Exception ignored) {
      } finally {
          try {
              retriever.release();
          } catch (IOException ignored) {
          }
      }
      return result;
  }
}
