package com.teltebex.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mod's own toasts, drawn by {@link ToastHudOverlay}. A toast stays visible a few seconds after its last
 * change; an uploading toast stays until it is marked as a success or a failure.
 */
public final class ToastManager {

    /** How long a finished toast stays on screen after its last change. */
    private static final long VISIBLE_MS = 4000L;
    private static final List<Toast> TOASTS = new CopyOnWriteArrayList<>();

    public static final class Toast {
        /** null while uploading, then whether it ended well. */
        volatile Boolean ok;
        volatile String title;
        volatile String message;
        volatile long changedAtMs;

        private Toast(String title, String message, Boolean ok) {
            set(title, message, ok);
        }

        private void set(String title, String message, Boolean ok) {
            this.title = title;
            this.message = message;
            this.ok = ok;
            this.changedAtMs = System.currentTimeMillis();
        }
    }

    private ToastManager() {}

    /** True when no toast of ours is showing. */
    public static boolean isEmpty() {
        return visible().isEmpty();
    }

    public static void showStatus(String title, String message, boolean ok) {
        TOASTS.add(new Toast(title, message, ok));
    }

    /** The toast stays until {@link #markSuccess} or {@link #markFail} is called on it. */
    public static Toast showUploading(String title) {
        Toast toast = new Toast(title, null, null);
        TOASTS.add(toast);
        return toast;
    }

    public static void markSuccess(Toast toast, String title, String message) {
        toast.set(title, message, true);
    }

    public static void markFail(Toast toast, String title, String message) {
        toast.set(title, message, false);
    }

    /** Drops the toasts whose time is up and answers the rest, oldest first. */
    static List<Toast> visible() {
        long now = System.currentTimeMillis();
        TOASTS.removeIf(toast -> toast.ok != null && now - toast.changedAtMs >= VISIBLE_MS);
        return TOASTS;
    }
}
