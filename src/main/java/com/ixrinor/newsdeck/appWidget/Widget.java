/*
 * Drives a home-screen widget that shows one article at a time, with refresh, next and open
 * actions. A refresh or system update shows the progress bar and fetches the home feed with up to
 * two retries. It then reads the article for the position kept in shared preferences and draws
 * either that article or an empty message. Next steps the stored position down and redraws without
 * fetching. Taps come back here as broadcasts, and opening re-reads the article at the current
 * position and starts its first video or its web page, so the stored position is the state shared
 * across all these broadcasts.
 */
package com.ixrinor.newsdeck.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.appWidget.data.ConfigurationEntity;
import com.ixrinor.newsdeck.appWidget.data.DataArticleObject;
import com.ixrinor.newsdeck.appWidget.data.DataVideoObject;
import com.ixrinor.newsdeck.appWidget.data.ImageEntity;
import com.ixrinor.newsdeck.appWidget.executor.IntentManager;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleImage;
import com.ixrinor.newsdeck.bo.realm.ArticleVideo;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.HomeQuery;
import com.ixrinor.newsdeck.util.DateTimeUtils;
import com.ixrinor.newsdeck.util.GlideApp;
import com.ixrinor.newsdeck.util.SharedPreferancesUtils;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.HomeRequest;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;

import io.realm.Realm;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

    /// Business Object que l'on traitera
    private Article article;

    /**
     * Custom broadcast actions: each button's PendingIntent targets this provider with one of
     * these, and onReceive switches on them.
     */
    public static final String ACTION_WIDGET_INVOKE = "ActionWidgetInvoke";
    public static final String ACTION_WIDGET_UPDATE = "ActionWidgetUpdate";
    public static final String ACTION_WIDGET_NEXT   = "ActionWidgetNext";

    /**
     * Extra keys put on the open intent; invoke does not read them and re-reads the article from
     * the stored position instead.
     */
    public static final String INVOKE_TYPE          = "INVOKE_TYPE";
    public static final String PARCELABLE_DATA      = "PARCELABLE_DATA";
    public static final String POSITION             = "POSITION";

    public static final String TYPE_VIDEO           = "TYPE_VIDEO";
    public static final String TYPE_ARTICLE         = "TYPE_ARTICLE";

    /**
     * Number of extra attempts after a failed fetch, so one refresh sends at most three requests
     * before the empty view is shown.
     */
    public static final Integer DEFAULT_RETRIES     = 2;
    /**
     * Stored position that maps to the first article: getArticle asks HomeQuery for index
     * defaultPosition minus position, so position 4 gives index 0 and position 0 gives index 4.
     */
    public static final Integer defaultPosition = 4;
    /**
     * Retries left for the current fetch; onError decrements it, and resetRetry restores it on
     * success or after the final failure.
     */
    private Integer retryPolice = DEFAULT_RETRIES;

    @Override
    public void onUpdate(Context context, android.appwidget.AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The progress bar is shown first; drawWidget hides it again once the article or the empty
        // view is drawn.
        initProgressBar(context);
        getArticles(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(ACTION_WIDGET_UPDATE.equals(action)) {
            initProgressBar(context);
            getArticles(context);
        } else if(ACTION_WIDGET_NEXT.equals(action)) {
            initProgressBar(context);
            getNextArticle(context);
        } else if(ACTION_WIDGET_INVOKE.equals(action)){
            invoke(context, intent);
        }
        // Called after the custom actions so that standard widget broadcasts still reach onUpdate
        // and the other AppWidgetProvider callbacks.
        super.onReceive(context, intent);
    }

    private void invoke(Context context, Intent intent){
        // The content to open is read from the stored article shown by the widget
        getArticle(context);
        if (article == null) {
            return;
        }
        // An article with at least one video opens its first video; otherwise its AMP or external
        // link opens in the web view.
        if(article.getVideos().size() != 0){
            getVideo(context, Mapper.mapArticleToVideo(article.getVideos().get(0)));
        } else {
            startWebView(context, Mapper.mapArticleToNews(article));
        }
    }

    private void getVideo(Context context, Parcelable parcelable){
        // The cast holds because the only caller passes the object returned by
        // Mapper.mapArticleToVideo.
        DataVideoObject dataVideoObject = (DataVideoObject)parcelable;
        IntentManager intentManager = new IntentManager();
        intentManager.startVideo(context, dataVideoObject.type, dataVideoObject.url);
    }

    private void startWebView(Context context, Parcelable parcelable){
        DataArticleObject dataArticleObject = (DataArticleObject)parcelable;
        String urlAmp = dataArticleObject.url;
        IntentManager intentManager = new IntentManager();
        intentManager.startWebView(context, urlAmp);
    }

    private void getArticle(Context context){
        // Example: stored position 3 gives index 1. If this yields null, callers treat the widget
        // as empty or fall back to the first article.
        article = HomeQuery.getArticle(defaultPosition - SharedPreferancesUtils.getPosition(context));
    }

    private ConfigurationEntity getConfiguration(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        // Collects every instance of this widget, and each update pushes the same freshly inflated
        // RemoteViews to all of them, so they all show the same article.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        return new ConfigurationEntity(appWidgetManager, appWidgetIds, remoteViews);
    }

    private void getNextArticle(Context context) {
        // Next walks the index upward: position 4 to 3 moves from index 0 to 1. After position 0
        // (index 4), the decrement gives -1, so the position wraps back to 4 and the first article
        // shows again.
        Integer position = SharedPreferancesUtils.getPosition(context) - 1;
        if ( position != -1 ) {
            SharedPreferancesUtils.initPosition(context, position);
        } else {
            resetPosition(context);
        }
        // Next sends no request; it redraws from whatever HomeQuery returns for the new position.
        getNext(context);
    }

    private void getArticles(final Context context) {

        // The position is reset only on the first attempt of a refresh, not on each retry.
        if ( retryPolice == DEFAULT_RETRIES){
            resetPosition(context);
        }

        final CompositeSubscription subscription = new CompositeSubscription();
        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // drawWidget builds and pushes the RemoteViews.
        subscription.add(new HomeRequest().asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SmartSubscriber<Home>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With DEFAULT_RETRIES at 2, this branch is reached on the third failure:
                        // the counter is restored for the next refresh and the empty view is
                        // drawn.
                        if ( retryPolice == 0 ) {
                            resetRetry();
                            article = null;
                            drawWidget(context);
                        } else {
                            // Each retry calls getArticles again, which sends a new request; the
                            // position reset is skipped because the counter is now below
                            // DEFAULT_RETRIES.
                            retryPolice--;
                            getArticles(context);
                        }
                    }

                    @Override
                    public void onNext(Home home) {
                        // The emitted Home is not used directly; getNext reads the article through
                        // HomeQuery for the stored position.
                        resetRetry();
                        getNext(context);
                    }
                }));
    }

    private void resetRetry() {
        retryPolice = DEFAULT_RETRIES;
    }

    private void getNext(Context context) {
        getArticle(context);
        // If the stored position points past the available articles, fall back once to the first
        // one; when the position is already the default, there is nothing to fall back to and the
        // empty view is drawn.
        if (article == null && SharedPreferancesUtils.getPosition(context) != defaultPosition) {
            resetPosition(context);
            getArticle(context);
        }
        drawWidget(context);
    }

    private void resetPosition(Context context) {
        SharedPreferancesUtils.initPosition(context, defaultPosition);
    }

    private void initProgressBar(Context context) {
        // Uses a fresh RemoteViews, so this update carries only the refresh action and the visible
        // progress bar; drawWidget sends the content later.
        ConfigurationEntity configurationEntity = getConfiguration(context);

        // Update Action Refresh
        setActionReceive(context, configurationEntity.getRemoteViews(), ACTION_WIDGET_UPDATE, R.id.widget_refresh);

        // Update Progress Bar State
        configurationEntity.getRemoteViews().setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
        configurationEntity.getAppWidgetManager().updateAppWidget(configurationEntity.getAppWidgetIds(),
                configurationEntity.getRemoteViews());
    }

    private void drawWidget(Context context) {
        ConfigurationEntity configurationEntity = getConfiguration(context);
        if (article != null) {
            initArticalView(context, configurationEntity);
        } else {
            initEmptyView(context, configurationEntity);
        }
        // Always called last, so the progress bar is hidden whether an article or the empty view
        // was drawn.
        pushWidgetUpdate(configurationEntity);
    }

    private void initArticalView(Context context, ConfigurationEntity configurationEntity) {
        // Update Action Invoke Article

        if(article.getVideos().size() != 0){
            // Only the first video is used, which matches what invoke opens on a tap.
            ArticleVideo articleVideo = article.getVideos().get(0);
            setActionInvokeArticle(context, configurationEntity.getRemoteViews(), TYPE_VIDEO, Mapper.mapArticleToVideo(articleVideo));
        } else {
            setActionInvokeArticle(context, configurationEntity.getRemoteViews(), TYPE_ARTICLE, Mapper.mapArticleToNews(article));
        }

        // Update Action Refresh
        setActionReceive(context, configurationEntity.getRemoteViews(), ACTION_WIDGET_UPDATE, R.id.widget_refresh);

        // Update Action Next
        setActionReceive(context, configurationEntity.getRemoteViews(), ACTION_WIDGET_NEXT, R.id.widget_next_article);

        // Set Default Image
        configurationEntity.getRemoteViews().setImageViewResource(R.id.widget_img_article, R.drawable.placeholder_square);
        // Placeholders stay in place until the asynchronous Glide loads started in setData deliver
        // their bitmaps.
        configurationEntity.getRemoteViews().setImageViewResource(R.id.widget_logo, R.drawable.logo_menu);

        setData(context, configurationEntity, article);
    }

    private void initEmptyView(Context context, ConfigurationEntity configurationEntity) {
        // Set Empty View Values
        configurationEntity.getRemoteViews().setTextViewText(R.id.widget_date_article, "");
        configurationEntity.getRemoteViews().setTextViewText(R.id.widget_title_article, context.getString(R.string.widget_empty));

        // Remove Action Article
        configurationEntity.getRemoteViews().setOnClickPendingIntent(R.id.root_view_text, null);
        // Like the text area, the image and the next button get no click action while no article
        // is shown.
        configurationEntity.getRemoteViews().setOnClickPendingIntent(R.id.widget_img_article, null);
        configurationEntity.getRemoteViews().setOnClickPendingIntent(R.id.widget_next_article, null);

        // Set Default Image
        configurationEntity.getRemoteViews().setImageViewResource(R.id.widget_img_article, R.drawable.placeholder_square);
        configurationEntity.getRemoteViews().setImageViewResource(R.id.widget_logo, R.drawable.logo_menu);
    }

    /**
     * The date uses DateTimeUtils.PATTERN_TIME_WIDGET, so midnight reads as 00h00.
     */
    private void setData(Context context, ConfigurationEntity configurationEntity, Article article) {

        // Set Data
        configurationEntity.getRemoteViews().setTextViewText(R.id.widget_date_article, DateTimeUtils.stringFromDate(DateTimeUtils.PATTERN_TIME_WIDGET, article.getPublished()));
        configurationEntity.getRemoteViews().setTextViewText(R.id.widget_title_article, article.getTitle());

        // Imag Background & Logo
        ArrayList<ImageEntity> imgs = new ArrayList<>();

        // Image Background
        setImageURL(imgs);

        // Logo
        setLogoURL(imgs);

        // Set Image
        for (ImageEntity img : imgs){
            // Each load runs through Glide, so a bitmap may reach the widget after
            // pushWidgetUpdate has already sent the text.
            loadBitmap(context, img, configurationEntity);
        }
    }

    private void setImageURL(ArrayList<ImageEntity> imgs){
        // Articles without images keep the placeholder, and only the first image is loaded.
        if (!article.getImages().isEmpty()){
            String url = article.getImages().get(0).getUrl();
            imgs.add(new ImageEntity(R.id.widget_img_article, url, R.drawable.placeholder_square));
        }
    }

    private void setLogoURL(ArrayList<ImageEntity> imgs){
        Realm realm = Realm.getDefaultInstance();

        for (Keyword keyword : article.getKeywords()) {
            // Only the first brand or Twitter keyword is considered: the break ends the loop after
            // it, even when no configuration is stored.
            if (keyword.getRub() == Keyword.KEYWORD_BRAND || keyword.getRub() == Keyword.KEYWORD_TWITTER) {
                ConfigApp configuration = ConfigQuery.findFirst(realm);
                String imageBaseURL = null;
                if (configuration != null) {
                    if (keyword.getRub() == Keyword.KEYWORD_BRAND) {
                        imageBaseURL = configuration.getImageBaseLogoUrl();
                    } else {
                        imageBaseURL = configuration.getImageBaseTweetUrl();
                    }

                    String extension = (keyword.getRub() == Keyword.KEYWORD_BRAND) ? ".png" : ".jpg";
                    // Brand logos use the logo base with .png and tweets use the tweet base with
                    // .jpg, so base B and label L give B/L.png.
                    String imageSelectURL = imageBaseURL.concat("/").concat(keyword.getLabel()).concat(extension);
                    imgs.add(new ImageEntity(R.id.widget_logo, imageSelectURL, R.drawable.logo_menu));
                }
                break;
            }
        }
        // Closed once the loop has queried the configuration and built the logo URL.
        realm.close();
    }

    private void loadBitmap(Context context, final ImageEntity img, ConfigurationEntity configurationEntity){
        // The override asks Glide for a 600 by 400 bitmap, which keeps the image sent through
        // RemoteViews bounded in size.
        GlideApp.with(context.getApplicationContext())
                .asBitmap()
                .override(600, 400)
                .load(img.getUrl())
                .into(getAppWidgetTarget(context, img, configurationEntity));
    }

    private com.bumptech.glide.request.target.AppWidgetTarget getAppWidgetTarget(Context context, ImageEntity img, ConfigurationEntity configurationEntity){
        // The target writes the bitmap into the view with img's id on the shared RemoteViews and
        // updates every widget instance; the override adds nothing beyond the superclass.
        return new com.bumptech.glide.request.target.AppWidgetTarget(
                context,
                img.getId(),
                configurationEntity.getRemoteViews(),
                configurationEntity.getAppWidgetIds()){

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
            }
        };
    }

    private void pushWidgetUpdate(ConfigurationEntity configurationEntity){
        configurationEntity.getRemoteViews().setViewVisibility(R.id.widget_progress_bar, View.INVISIBLE);
        configurationEntity.getAppWidgetManager().updateAppWidget(configurationEntity.getAppWidgetIds(),
                configurationEntity.getRemoteViews());
    }

    private void setActionReceive(Context context, RemoteViews remoteViews, String action, Integer id){
        Intent active = new Intent(context, Widget.class);
        active.setAction(action);
        // Request code 0 with no flags: refresh and next still get separate PendingIntents because
        // their actions differ, and an existing matching PendingIntent is reused unchanged.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
        remoteViews.setOnClickPendingIntent(id, actionPendingIntent);
    }

    private void setActionInvokeArticle(Context context, RemoteViews remoteViews, String type, Parcelable parcelable){
        Intent active = new Intent(context, Widget.class);
        active.setAction(ACTION_WIDGET_INVOKE);
        active.putExtra(INVOKE_TYPE, type);
        active.putExtra(PARCELABLE_DATA, parcelable);
        // FLAG_UPDATE_CURRENT replaces the extras of the existing open intent, so it carries the
        // data of the article drawn last.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the text area and the image open the article.
        remoteViews.setOnClickPendingIntent(R.id.root_view_text, actionPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_img_article, actionPendingIntent);
    }
}
