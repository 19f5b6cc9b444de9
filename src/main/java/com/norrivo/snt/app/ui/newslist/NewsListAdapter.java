/*
 * Adapts a list of news entries to row views for the news list and loads each row's image in the
 * background. getView asks NewsLayoutResolver whether the recycled view still fits the entry; if
 * not, it inflates a new layout, fills in title, source, date and description, and sizes the image
 * view. For rows with images, a GetImageTask fetches the image, then either hides the image view
 * or shows the bitmap. When a newly downloaded image turns out high-res, the task clears the row's
 * tag and refreshes the adapter so the layout is resolved again.
 */
package com.norrivo.snt.app.ui.newslist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrivo.android.commons.Optional;
import com.norrivo.android.commons.flow.FlowTextHelper;
import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.news.NewsImageService;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.utils.DelayedSpinnerTask;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Publish dates are shown as year-month-day, for example 2015-03-07 style, formatted with the
     * device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final FlowTextHelper flowTextHelper;
    private final NewsLayoutResolver layoutResolver;
    private final NewsImageService imageService;
    /**
     * Fixed for the adapter's lifetime; it decides whether rows try to show images at all.
     */
    private final boolean loadImages;
    private final List<NewsEntry> newsEntries;

    public NewsListAdapter(FlowTextHelper flowTextHelper, NewsLayoutResolver layoutResolver, NewsImageService imageService,
            boolean loadImages, List<NewsEntry> newsEntries) {

        this.flowTextHelper = flowTextHelper;
        this.layoutResolver = layoutResolver;
        this.imageService = imageService;
        this.loadImages = loadImages;
        this.newsEntries = newsEntries;
    }

    @Override
    public int getCount() {
        return newsEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return newsEntries.get(position);
    }

    @Override
    public long getItemId(int index) {
        return newsEntries.get(index).getId();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        NewsEntry newsEntry = newsEntries.get(index);

        // Check if we need a new layout (or if we can reuse the old).
        if (layoutResolver.isNewLayoutNeeded(newsEntry, Optional.of(convertView))) {
            // A reused view is returned unchanged below; because the tag check includes the entry
            // id, it already holds this entry's content, so only newly inflated views are filled
            // in.
            NewsLayoutResolver.NewsLayout newsLayout = layoutResolver.resolveLayoutFor(newsEntry);

            View newsLayoutView = newsLayout.getLayout();

            TextView title = (TextView) newsLayoutView.findViewById(R.id.news_item_title);
            title.setText(newsEntry.getTitle());

            TextView source = (TextView) newsLayoutView.findViewById(R.id.news_item_source);
            source.setText(newsEntry.getSource().getName());

            TextView publishDate = (TextView) newsLayoutView.findViewById(R.id.news_item_publish_date);
            publishDate.setText(dateFormat.format(newsEntry.getPublished()));

            TextView description = (TextView) newsLayoutView.findViewById(R.id.news_item_description);

            ImageView image = (ImageView) newsLayoutView.findViewById(R.id.news_item_image);

            if (!loadImages || !newsEntry.hasImage()) {
                // Do not do anything with the image if not needed.
                image.setVisibility(View.GONE);
                description.setText(newsEntry.getDescription());
            } else {
                ProgressBar spinner = (ProgressBar) newsLayoutView.findViewById(R.id.news_item_spinner);
                // The image view gets the size NewsLayout computed before the text is flowed, so
                // the text can wrap around an area of the same size.
                image.getLayoutParams().width = newsLayout.getImageViewWidth();
                image.getLayoutParams().height = newsLayout.getImageViewHeight();

                if (newsLayout.isHighResLayout()) {
                    // If there is a high resolution image we have space for the description BELOW the image.
                    description.setText(newsEntry.getDescription());
                } else {
                    // If there is NOT a high resolution image the description flows around the image.
                    flowTextHelper.flowText(newsEntry.getDescription(), newsLayout.getImageViewWidth(), newsLayout.getImageViewHeight(),
                            description, 0);
                }

                // Each newly inflated image row starts its own fetch; reused rows start none.
                new GetImageTask(newsEntry, spinner, newsLayoutView, image, description).executeInParallel();
            }

            // The new view replaces the recycled one, which is then dropped.
            convertView = newsLayoutView;
        }

        return convertView;
    }

    /**
     * Fetches one entry's image in the background and updates that row's views; it holds direct
     * references to the row's views, taken when the row was inflated.
     */
    private class GetImageTask extends ParallelAsyncTask<Void, Void, Optional<NewsImageService.NewsImage>> {
        private final NewsEntry newsEntry;
        private final ProgressBar spinner;
        private final ImageView imageView;
        private final View layoutView;
        private final TextView descriptionView;
        private final DelayedSpinnerTask spinnerTask;

        public GetImageTask(NewsEntry newsEntry, ProgressBar spinner, View layoutView, ImageView imageView, TextView descriptionView) {
            this.newsEntry = newsEntry;
            this.spinner = spinner;
            this.imageView = imageView;
            this.layoutView = layoutView;
            this.descriptionView = descriptionView;
            this.spinnerTask = new DelayedSpinnerTask(spinner);
        }

        @Override
        protected void onPreExecute() {
            // Make sure we start with a empty image view.
            imageView.setImageBitmap(null);

            // Started before the fetch and cancelled once the result arrives.
            spinnerTask.executeInParallel();
        }

        @Override
        protected Optional<NewsImageService.NewsImage> doInBackground(Void... urls) {
            // Runs off the UI thread; the result is empty when the service has nothing for the
            // entry.
            return imageService.getImageFor(newsEntry);
        }

        @Override
        protected void onPostExecute(Optional<NewsImageService.NewsImage> possibleNewsImage) {
            spinnerTask.cancel(false);

            // A missing result and a result without a bitmap are handled the same way.
            if (!possibleNewsImage.isPresent() || !possibleNewsImage.get().getPossibleImage().isPresent()) {
                // Hide image view if no image is available.
                imageView.setVisibility(View.GONE);
                // A 0x0 image area lets the description take the row's full width instead of
                // wrapping around the hidden image.
                flowTextHelper.flowText(newsEntry.getDescription(), 0, 0, descriptionView, 0);
            } else {
                NewsImageService.NewsImage newsImage = possibleNewsImage.get();

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(newsImage.getPossibleImage().get());

                // Only a just-downloaded, unbroken high-res image forces a relayout, because its
                // entry's image info can now select the high-res layout in resolveLayoutFor.
                if (newsImage.isDownloadedNow() && !newsImage.getNewsEntry().getImageInfo().isBroken()
                        && newsImage.getNewsEntry().getImageInfo().isHighRes()) {

                    // Trick: This invalidates the tag and not the layout. If tag becomes null, we will resolve the layout (again)
                    // which in turn will resolve the tag.
                    layoutView.setTag(null);

                    // This will invoke getView() and fix the layout.
                    notifyDataSetChanged();
                }
            }

            // Hidden in both branches, so the spinner is gone whether or not an image arrived.
            spinner.setVisibility(View.GONE);
        }
    }
}
