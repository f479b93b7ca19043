/*
 * Builds the list of downloads that pre-caches the start of an HLS stream, using ExoPlayer's
 * SegmentDownloader to do the fetching. getSegments turns the loaded playlist into a multivariant
 * one and gathers every variant, audio and subtitle playlist URL. collectSegments then loads each
 * media playlist and emits entries for the playlist file, its initialization segment, each key URI
 * not yet seen, and the first segmentCount media segments. Keys are deduplicated across all
 * playlists through one shared set.
 */
package com.netease.gulu.preload;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HlsSegmentDownloader extends SegmentDownloader<HlsPlaylist> {
  /**
   * Set once by the constructor and read in collectSegments for every media playlist.
   */
  private int segmentCount;

  @Override
  protected List<Segment> getSegments(DataSource dataSource, HlsPlaylist playlist,
                             boolean removing) throws InterruptedException, IOException {
    HlsMultivariantPlaylist masterPlaylist = loadMasterPlaylist(playlist);
    // removing is passed on as allowIncompleteList, so while removing, a playlist that fails to
    // load is tolerated instead of aborting.
    return collectSegments(dataSource, masterPlaylist, getPlaylistUrls(masterPlaylist), removing);
  }
  public HlsSegmentDownloader(Uri uri, CacheDataSource.Factory cacheDataSourceFactory, int segmentCount) {
    // Runnable::run runs the base class's loads directly on the thread that calls download(), so
    // that call blocks until the work ends.
    super(MediaItem.fromUri(uri), new HlsPlaylistParser(), cacheDataSourceFactory, Runnable::run);
    this.segmentCount = segmentCount;
  }

  /**
   * URLs come out in this order: variants, then audio renditions, then subtitle renditions; they
   * stay unresolved here and are resolved against the master base URI in collectSegments.
   */
  public String[] getPlaylistUrls(HlsMultivariantPlaylist playlist) {
    ArrayList<String> urls = new ArrayList<>();
    for (HlsMultivariantPlaylist.Variant variant : playlist.variants) {
      urls.add(variant.url.toString());
    }
    addUrls(playlist.audios, urls);
    addUrls(playlist.subtitles, urls);
    return urls.toArray(new String[urls.size()]);
  }

  /**
   * A media playlist is wrapped as a one-variant multivariant playlist built from its own URI, so
   * collectSegments loads that media playlist again through the same path.
   */
  protected HlsMultivariantPlaylist loadMasterPlaylist(HlsPlaylist playlist) {
    if (playlist instanceof HlsMultivariantPlaylist) {
      return (HlsMultivariantPlaylist) playlist;
    } else {
      return HlsMultivariantPlaylist.createSingleVariantMultivariantPlaylist(playlist.baseUri);
    }
  }

  protected List<Segment> collectSegments(DataSource dataSource, HlsMultivariantPlaylist masterPlaylist,
                                          String[] playlistUrls, boolean allowIncompleteList) throws InterruptedException, IOException {
    // Shared by all playlists in this call, so a key that several renditions reference is queued
    // once.
    HashSet<Uri> seenEncryptionKeyUris = new HashSet<>();
    ArrayList<Segment> segments = new ArrayList<>();
    for (String playlistUrl : playlistUrls) {
      Uri playlistUri = UriUtil.resolveToUri(masterPlaylist.baseUri, playlistUrl);
      HlsMediaPlaylist mediaPlaylist = null;
      // If the load fails and allowIncompleteList is false, the IOException propagates; otherwise
      // mediaPlaylist stays null and only the playlist URI itself is queued.
      try {
        mediaPlaylist = (HlsMediaPlaylist) loadPlaylist(dataSource, playlistUri);
      } catch (IOException e) {
        if (!allowIncompleteList) {
          throw e;
        }
      }
      // The playlist file is always queued so its text is cached too; Long.MIN_VALUE stands in as
      // the start time when it could not be parsed.
      segments.add(new Segment(mediaPlaylist != null ? mediaPlaylist.startTimeUs : Long.MIN_VALUE,
              new DataSpec(playlistUri)));
      if (mediaPlaylist != null) {
        // Only the first segment's initialization segment is taken, and it is queued before any
        // media segment; an empty playlist has none.
        HlsMediaPlaylist.Segment initSegment = mediaPlaylist.segments.isEmpty() ? null
                : mediaPlaylist.segments.get(0).initializationSegment;
        if (initSegment != null) {
          addSegment(segments, mediaPlaylist, initSegment, seenEncryptionKeyUris);
        }
        List<HlsMediaPlaylist.Segment> hlsSegments = mediaPlaylist.segments;
        // Only the first segmentCount segments are cached; a non-positive count means all of them.
        int segmentLength = segmentCount <=0 ? hlsSegments.size() : Math.min(segmentCount, hlsSegments.size());

        // With segmentCount 3 and 10 segments, indexes 0 to 2 are queued; with segmentCount 20,
        // all 10 are.
        for (int i = 0; i < segmentLength; i++) {
          addSegment(segments, mediaPlaylist, hlsSegments.get(i), seenEncryptionKeyUris);
        }
      }
    }
    return segments;
  }

  /**
   * Reads and parses the playlist synchronously through dataSource on the calling thread.
   */
  private static HlsPlaylist loadPlaylist(DataSource dataSource, Uri playlistUri)
          throws IOException {
    ParsingLoadable<HlsPlaylist> loadable = new ParsingLoadable<>(dataSource, playlistUri,
            C.DATA_TYPE_MANIFEST, new HlsPlaylistParser());
    loadable.load();
    return loadable.getResult();
  }

  private static void addSegment(ArrayList<Segment> segments, HlsMediaPlaylist mediaPlaylist,
                                 HlsMediaPlaylist.Segment segment, HashSet<Uri> seenEncryptionKeyUris) {
    // Absolute start time, e.g. playlist start 0 plus a relative start of 6,000,000 µs gives
    // 6,000,000; the key entry gets the same time as its segment.
    long startUs = mediaPlaylist.startTimeUs + segment.relativeStartTimeUs;
    if (segment.fullSegmentEncryptionKeyUri != null) {
      Uri keyUri = UriUtil.resolveToUri(mediaPlaylist.baseUri, segment.fullSegmentEncryptionKeyUri);
      // HashSet.add returns false for a URI already seen, so each key URI is queued at most once.
      if (seenEncryptionKeyUris.add(keyUri)) {
        segments.add(new Segment(startUs, new DataSpec(keyUri)));
      }
    }
    Uri segmentUri = UriUtil.resolveToUri(mediaPlaylist.baseUri, segment.url);
    // For EXT-X-BYTERANGE segments only that slice is requested; otherwise the length is
    // C.LENGTH_UNSET and the whole resource is read.
    segments.add(new Segment(startUs,
            new DataSpec(segmentUri, segment.byteRangeOffset, segment.byteRangeLength, null)));
  }

  /**
   * Appends the URL of each rendition in list order.
   */
  private static void addUrls(List<HlsMultivariantPlaylist.Rendition> variants,
                              ArrayList<String> urls) {
    for (int i = 0; i < variants.size(); i++) {
      urls.add(variants.get(i).url.toString());
    }
  }
}
