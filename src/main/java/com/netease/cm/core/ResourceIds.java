/*
 * Re-exports the library's generated R resource IDs as constants grouped into nested Layout,
 * Drawable and Id classes. Callers use ResourceIds names instead of R directly. Each constant is
 * assigned from the R field of the same name, so it always carries whatever value the build gives
 * that resource.
 */
package com.netease.cm.core;

public final class ResourceIds {

    /**
     * Layout IDs for the video control and status views and the notification templates; each
     * constant equals the R.layout field of the same name.
     */
    public static final class Layout {



        /**
         * Every constant keeps the R field's name unchanged, so renaming a resource means editing
         * both sides of its assignment here.
         */
        public static final int core_video_control_view = R.layout.core_video_control_view;

        public static final int core_video_status_view = R.layout.core_video_status_view;

        public static final int notification_media_action = R.layout.notification_media_action;

        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;

        public static final int notification_template_big_media = R.layout.notification_template_big_media;

        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;

        public static final int notification_template_media = R.layout.notification_template_media;

        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;

        public static final int notification_template_part_time = R.layout.notification_template_part_time;
    }

    /**
     * Drawable mirrors R.drawable under this nested name. Callers reach drawables as
     * ResourceIds.Drawable.
     */
    public static final class Drawable {
        /**
         * Same rule as Layout: both the name and the value come from the matching R.drawable
         * entry, and adding a drawable needs a new line here.
         */
        public static final int core_video_control_view_bg = R.drawable.core_video_control_view_bg;
        public static final int core_video_control_view_btn_pause = R.drawable.core_video_control_view_btn_pause;
        public static final int core_video_control_view_btn_restart = R.drawable.core_video_control_view_btn_restart;
        public static final int core_video_control_view_btn_start = R.drawable.core_video_control_view_btn_start;
        public static final int core_video_control_view_progress_drawable = R.drawable.core_video_control_view_progress_drawable;
        public static final int core_video_control_view_progress_thumb = R.drawable.core_video_control_view_progress_thumb;
        public static final int core_video_loading_ic = R.drawable.core_video_loading_ic;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
    }

    /**
     * View IDs from R.id, where one ID name maps to a single value no matter how many layouts
     * declare it, so a constant here can match views in several layouts.
     */
    public static final class Id {
        public static final int action0 = R.id.action0;
        public static final int action_divider = R.id.action_divider;
        public static final int cancel_action = R.id.cancel_action;
        public static final int chronometer = R.id.chronometer;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int glide_view_target_tag = R.id.glide_view_target_tag;
        public static final int icon = R.id.icon;
        public static final int info = R.id.info;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int media_actions = R.id.media_actions;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int video_control_bar = R.id.video_control_bar;
        public static final int video_control_btn = R.id.video_control_btn;
        public static final int video_control_duration_text = R.id.video_control_duration_text;
        public static final int video_control_position_text = R.id.video_control_position_text;
        public static final int video_control_progress_bar = R.id.video_control_progress_bar;
        /**
         * A different R.id entry from video_control_progress_bar above; the two names are close,
         * and swapping them would look up a different view.
         */
        public static final int video_control_view_progress_bar = R.id.video_control_view_progress_bar;
        public static final int video_control_view_root = R.id.video_control_view_root;
        public static final int video_status_end = R.id.video_status_end;
        public static final int video_status_loading = R.id.video_status_loading;
        public static final int video_status_restart_btn = R.id.video_status_restart_btn;
    }
}
