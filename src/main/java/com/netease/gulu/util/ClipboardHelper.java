/*
 * Wraps the system clipboard service so callers can check, read, write and blank the primary clip.
 * The service is looked up once from the application context. Callers reach it through a shared,
 * lazily created instance.
 */
package com.netease.gulu.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.netease.gulu.BaseApplication;

public class ClipboardHelper {

    private static ClipboardHelper instance;

    public static ClipboardHelper getInstance() {
        if (instance == null) {
            instance = new ClipboardHelper();
        }
        return instance;
    }

    private Context context;
    private ClipboardManager clipboardManager;
    public ClipboardHelper() {
        context = BaseApplication.getInstance();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public boolean hasClip() {
        return clipboardManager.hasPrimaryClip();
    }

    public String getText() {
        return getTextAt(0);
    }

    /**
     * Returns the item at pos coerced to text, or null when there is no clip, pos is outside
     * 0..itemCount-1, or any exception is thrown; e.g. pos 1 on a single-item clip gives null.
     */
    public String getTextAt(int pos) {
        try {
            if (!hasClip()) return null;

            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) return null;
            if (pos >= 0 && pos < clipData.getItemCount()) {
                return clipData.getItemAt(pos).coerceToText(context).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setClip(String label, String content) {
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Replaces the current clip with an empty plain-text clip instead of removing it.
     */
    public void clearClip() {
        setClip("", "");
    }
}
