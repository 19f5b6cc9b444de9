/*
 * Chooses and inflates the row layout for a news entry and records, on each inflated view, the
 * facts the choice depended on. resolveLayoutFor picks the high-res or normal row layout from the
 * show-images preference, the entry's image info and the screen width, then tags the view with a
 * LayoutTag. isNewLayoutNeeded rebuilds that tag for an entry and compares it with the tag on a
 * candidate view, so a row is reused only when entry id and screen width are unchanged. NewsLayout
 * carries the inflated view plus the image size computed from the screen width.
 */
package com.norrivo.snt.app.ui.newslist;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.google.inject.Inject;
import com.norrivo.android.commons.Optional;
import com.norrivo.android.commons.device.ScreenHelper;
import com.norrivo.android.commons.device.ScreenInfo;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.news.NewsImageService;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;

public class NewsLayoutResolver {

    /**
     * Screen widths up to this many dp allow the high-res layout: 360dp allows it, 411dp does not.
     */
    private static final int THRESHOULD_FOR_SHOWING_HIGH_RES_IMAGES_DP = 365;

    @Inject
    LayoutInflater inflater;

    @Inject
    SharedPreferences preferences;

    @Inject
    ScreenHelper screenInfoProvider;

    @Inject
    NewsImageService imageService;

    public NewsLayout resolveLayoutFor(NewsEntry newsEntry) {
        ScreenInfo screenInfo = screenInfoProvider.getCurrentScreenInfo();
        // The tag uses the same width reading as the layout choice below, so the two match.
        LayoutTag layoutTag = this.createLayoutTag(screenInfo.getWidthDp(), newsEntry);

        View layout;
        boolean isHighResLayout;
        // The high-res layout is chosen when images are switched off, when the entry has no image,
        // or when its image is high-res and the screen allows it; only an image that is not
        // high-res, or a high-res image on a wide screen, gets the normal layout.
        if (!this.preferences.getBoolean("snt_pref_show_images", true) || !newsEntry.hasImage() || 
                (newsEntry.hasImage() && newsEntry.getImageInfo().isHighRes() && layoutTag.supportHighRes)) {
            layout = inflater.inflate(R.layout.news_item_high_res, null);
            isHighResLayout = true;
        } else {
            layout = inflater.inflate(R.layout.news_item, null);
            isHighResLayout = false;
        }
        // NOTE: Layout tagging is crucial!
        layout.setTag(layoutTag);
        return new NewsLayout(screenInfo, layout, isHighResLayout);
    }

    /**
     * Check if we need a new layout for an existing view.
     * 
     * @param newsEntry
     *            The entry for the current item.
     * @param possibleView
     *            The view for the current item which may be reused or may be null.
     * 
     * @return True if a new layout is needed, false otherwise.
     */
    public boolean isNewLayoutNeeded(NewsEntry newsEntry, Optional<View> possibleView) {
        boolean isNewLayoutNeeded;

        if (!possibleView.isPresent() || possibleView.get().getTag() == null || !(possibleView.get().getTag() instanceof LayoutTag)) {
            // If we don't have a possible view or tag info then of course we need a new layout.
            isNewLayoutNeeded = true;
        } else {
            // Check if any parameter has changed that desires a new layout.
            LayoutTag currentLayoutTag = this.createLayoutTag(screenInfoProvider.getCurrentScreenInfo().getWidthDp(), newsEntry);
            // The tag holds the entry id, so a recycled view from a different entry always gets a
            // new layout, and the same entry is re-laid out after a width change.
            isNewLayoutNeeded = !currentLayoutTag.equals(possibleView.get().getTag());
        }

        return isNewLayoutNeeded;
    }

    /**
     * Holds the inflated row plus the image view size in pixels, derived once from the screen when
     * the layout is resolved.
     */
    public class NewsLayout {
        private final View layout;
        private final int imageViewWidth;
        private final int imageViewHeight;
        private final boolean highResLayout;

        private NewsLayout(ScreenInfo screenInfo, View layout, boolean highResLayout) {
            this.layout = layout;
            this.highResLayout = highResLayout;
            // A high-res row gives the image the full screen width, and a normal row gives it one
            // third; for example, on a 1080px screen the widths are 1080 and 360. The height is
            // the width times the service's aspect ratio, truncated to int.
            if (highResLayout) {
                imageViewWidth = screenInfo.getWidthPx();
                imageViewHeight = (int) (imageViewWidth * NewsImageService.IMAGE_ASPECT_RATIO);
            } else {
                imageViewWidth = screenInfo.getWidthPx() / 3;
                imageViewHeight = (int) (imageViewWidth * NewsImageService.IMAGE_ASPECT_RATIO);
            }
        }

        public View getLayout() {
            return layout;
        }

        public int getImageViewWidth() {
            return imageViewWidth;
        }

        public int getImageViewHeight() {
            return imageViewHeight;
        }

        public boolean isHighResLayout() {
            return highResLayout;
        }

        @Override
        public String toString() {
            return String.format("Width: %s, height: %s, high-res: %s", imageViewWidth, imageViewHeight, highResLayout);
        }
    }

    /**
     * supportHighRes depends only on the width in dp, not on the entry, so every entry gets the
     * same value on the same screen.
     */
    private LayoutTag createLayoutTag(float screenWidthInDp, NewsEntry newsEntry) {
        // Store the info the layout depends on, so changes (e.g. screen size) can be detected.
        return new LayoutTag(newsEntry.getId(), screenWidthInDp <= THRESHOULD_FOR_SHOWING_HIGH_RES_IMAGES_DP, screenWidthInDp);
    }

    /**
     * Tag stored on each row view; two tags are equal only when entry id, high-res support and
     * screen width all match.
     */
    private class LayoutTag {
        private final int id;
        private final boolean supportHighRes;
        private final float screenWidthDp;

        public LayoutTag(int id, boolean highResImages, float screenWidth) {
            this.id = id;
            this.supportHighRes = highResImages;
            this.screenWidthDp = screenWidth;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;

            if (o instanceof LayoutTag) {
                LayoutTag tag = (LayoutTag) o;
                // The widths are compared with exact float equality, so any change in the reported
                // dp width counts as a change.
                equal = this.id == tag.id && this.supportHighRes == tag.supportHighRes && this.screenWidthDp == tag.screenWidthDp;
            } else {
                // For anything other than a LayoutTag this falls back to identity, so it is false
                // unless o is this same object.
                equal = super.equals(o);
            }

            return equal;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " id: " + this.id + " supportHighRes: " + this.supportHighRes + " screenWidth: "
                    + this.screenWidthDp;
        }
    }
}
