/*
 * Binds the rows of a home news feed. Each nested wrapper pairs a business object with a
 * wrapper-type ordinal and a layout, and its attributes holder fills that layout in update and
 * wires the row's clicks. Most clicks start TimelineActivity with a TimelineConfiguration, or open
 * an article URL in a custom tab that falls back to WebViewActivity. Trends rows and article rows
 * host a nested SmartRecyclerAdapter whose keyword wrappers are rebuilt on each update. Article
 * rows read Realm through a default instance that update opens first and closes last, and report
 * bookmark and AMP clicks as local broadcasts tagged with the row's intent category.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.ixrinor.newsdeck.LinkedArticlesActivity;
import com.ixrinor.newsdeck.NewsDeckActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.SignInActivity;
import com.ixrinor.newsdeck.TimelineActivity;
import com.ixrinor.newsdeck.VideoPlayerActivity;
import com.ixrinor.newsdeck.WebViewActivity;
import com.ixrinor.newsdeck.YoutubePlayerActivity;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.KeywordItem;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.TitleItem;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleFlag;
import com.ixrinor.newsdeck.bo.realm.ArticleImage;
import com.ixrinor.newsdeck.bo.realm.ArticleVideo;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.DateTimeUtils;
import com.ixrinor.newsdeck.util.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.droid4me.support.v7.widget.SmartAppCompatImageView;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import main.java.com.smartnsoft.chromecustomtabhelper.ChromeCustomTabHelper;
import main.java.com.smartnsoft.chromecustomtabhelper.ChromeCustomTabHelper.CustomTabBuilder;
import main.java.com.smartnsoft.chromecustomtabhelper.ChromeCustomTabHelper.OnCustomFallbackListener;

/**
 * Only a namespace for the wrapper classes below; it holds no state and is never instantiated
 * here.
 */
public abstract class HomeRecycler {

	/**
	 * A row with no business object, so null is passed as the object and Void is the type
	 * parameter; the layout alone supplies its content.
	 */
	public static final class HomeNavWrapper extends BaseRecycler.BaseWrapper<Void> {

		public HomeNavWrapper() {
			super(null, WrapperType.HomeNav.ordinal(), R.layout.item_home_nav);
		}

		@Override
		protected Object extractNewViewAttributes(final Activity activity, final View view, final Void businessObject) {
			return new HomeNavAttributes(view);
		}

		/**
		 * Holds the two navigation views that update wires to timelines.
		 */
		public static final class HomeNavAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<Void> {

			private final View timeline;
			private final View twitter;

			public HomeNavAttributes(final View view) {
				super(view);
				timeline = view.findViewById(R.id.timeline);
				twitter = view.findViewById(R.id.twitter);
			}

			/**
			 * The listeners are set on every bind so that they capture the activity passed to this
			 * call, not one from an earlier bind.
			 */
			@Override
			public void update(final Activity activity, final Void businessObject, final boolean selected) {
				super.update(activity, businessObject, selected);
				// Both buttons build the same intent under "timelineConfigurationExtra" and differ
				// only in the TimelineConfiguration mode constant.
				timeline.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						final TimelineConfiguration timelineConfiguration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_GLOBAL);
						activity.startActivity(new Intent(activity, TimelineActivity.class).putExtra("timelineConfigurationExtra", timelineConfiguration));
					}

				});
				twitter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						final TimelineConfiguration timelineConfiguration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_TWITTER);
						activity.startActivity(new Intent(activity, TimelineActivity.class).putExtra("timelineConfigurationExtra", timelineConfiguration));
					}

				});
			}

		}

	}

	/**
	 * A section header row showing an optional icon and a title in the item's colour.
	 */
	public static final class TitleWrapper extends BaseRecycler.BaseWrapper<TitleItem> {
		public TitleWrapper(TitleItem businessObject) {
			super(businessObject, WrapperType.Title.ordinal(), R.layout.item_title);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, TitleItem businessObject) {
			return new TitleAttributes(convertView);
		}

		/**
		 * Caches the icon and title views of item_title for reuse across binds.
		 */
		public static final class TitleAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<TitleItem> {

			private final ImageView icon;
			private final TextView title;

			public TitleAttributes(View convertView) {
				super(convertView);
				this.icon = convertView.findViewById(R.id.icon);
				this.title = convertView.findViewById(R.id.title);
			}

			@Override
			public void update(Activity activity, TitleItem businessObject, boolean highlight) {
				super.update(activity, businessObject, highlight);
				// A positive icon is treated as a drawable resource id; zero or less hides the
				// icon.
				if (businessObject.icon > 0) {
					icon.setImageResource(businessObject.icon);
					// The filter is cleared when no colour is given, so a tint left by an earlier
					// item bound to this recycled view does not carry over.
					if (businessObject.foregroundColor != 0) {
						icon.setColorFilter(businessObject.foregroundColor);
					} else {
						icon.setColorFilter(null);
					}
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
				title.setText(businessObject.title);
				// A foregroundColor of 0 means "not set" and selects the shared foreground colour,
				// so a fully transparent colour cannot be requested here.
				title.setTextColor(businessObject.foregroundColor != 0 ? businessObject.foregroundColor : ContextCompat.getColor(activity, R.color.foreground));
			}

		}

	}

	/**
	 * A "more" link row that reuses TitleItem: title is the link text and keywordId picks the
	 * keyword timeline to open.
	 */
	public static final class MoreWrapper extends BaseRecycler.BaseWrapper<TitleItem> {
		public MoreWrapper(TitleItem businessObject) {
			super(businessObject, WrapperType.More.ordinal(), R.layout.item_more);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, TitleItem businessObject) {
			return new MoreAttributes(convertView);
		}

		/**
		 * Caches the link view; the layout may lack it, and then update does nothing.
		 */
		public static final class MoreAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<TitleItem> {

			private final TextView more;

			public MoreAttributes(View convertView) {
				super(convertView);
				this.more = convertView.findViewById(R.id.more);
			}

			@Override
			public void update(Activity activity, TitleItem businessObject, boolean highlight) {
				super.update(activity, businessObject, highlight);
				// A null view means the inflated layout has no R.id.more, and the row stays blank.
				if (more != null) {
					more.setText(businessObject.title);
					more.setTextColor(businessObject.foregroundColor != 0 ? businessObject.foregroundColor : ContextCompat.getColor(activity, R.color.colorPrimary));
					// Only a positive keywordId shows the link; for example, keywordId 0 hides it
					// and sets no listener.
					if (businessObject.keywordId > 0) {
						more.setVisibility(View.VISIBLE);
						more.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final TimelineConfiguration configuration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
								configuration.keywords.add(businessObject.keywordId);
								activity.startActivity(new Intent(activity, TimelineActivity.class).putExtra("timelineConfigurationExtra", configuration));
							}

						});
					} else {
						more.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * A keyword chip row, coloured by the keyword's rub; the Keyword constructor wraps the keyword
	 * in a KeywordItem.
	 */
	public static final class KeywordWrapper extends BaseRecycler.BaseWrapper<KeywordItem> {

		/**
		 * The KeywordItem here is built from the keyword alone, while the other constructor also
		 * accepts an item carrying an article id, as the duplicates chip needs.
		 */
		public KeywordWrapper(Keyword keyword) {
			super(new KeywordItem(keyword), WrapperType.Keyword.ordinal(), R.layout.item_keyword);
		}

		public KeywordWrapper(KeywordItem businessObject) {
			super(businessObject, WrapperType.Keyword.ordinal(), R.layout.item_keyword);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, KeywordItem businessObject) {
			return new KeywordAttributes(convertView);
		}

		/**
		 * Binds one chip: background and label colour from the rub, and a click that opens either
		 * the keyword's timeline or the article's linked articles.
		 */
		public static final class KeywordAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<KeywordItem> {

			private final TextView label;

			public KeywordAttributes(View convertView) {
				super(convertView);
				this.label = convertView.findViewById(R.id.label);
			}

			@Override
			public void update(final Activity activity, final KeywordItem keywordItem, boolean highlight) {
				super.update(activity, keywordItem, highlight);
				final Keyword keyword = keywordItem.keyword;
				// getBackgroundColor returns 0 when no rub-specific colour applies.
				final int backgroundColor = getBackgroundColor(activity, keyword.getRub());
				// An opaque ARGB colour has its top bit set and so is negative as an int, while 0
				// means no colour was found and falls back to the keyword_bg drawable.
				if (backgroundColor < 0) {
					itemView.setBackgroundColor(backgroundColor);
				} else {
					itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.keyword_bg));
				}
				// The listener reads the keyword captured during this bind, so it has to be set
				// again on every bind of a recycled view.
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The duplicates chip carries no timeline; it opens LinkedArticlesActivity
						// with the articleId stored in the KeywordItem, which is set only for the
						// chip that ArticleAttributes adds.
						if (keyword.getRub() != Keyword.KEYWORD_DUPLICATES) {
							final TimelineConfiguration configuration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
							configuration.keywords.add(keyword.getUid());
							activity.startActivity(new Intent(activity, TimelineActivity.class).putExtra("timelineConfigurationExtra", configuration));
						} else {
							activity.startActivity(new Intent(activity, LinkedArticlesActivity.class).putExtra("articleIdExtra", keywordItem.articleId));
						}
					}

				});
				label.setText(keyword.getLabel());
				label.setTextColor(getForegroundColor(activity, keyword.getRub()));
			}

			/**
			 * Maps a rub to an opaque colour: brand and duplicates have their own resources, and
			 * any other rub yields 0.
			 */
			@ColorInt
			private int getBackgroundColor(final Activity activity, final int rub) {
				// Zero stays the sentinel when no case of the switch matches.
				int colorResId = 0;
				switch (rub) {
					case Keyword.KEYWORD_BRAND:
						colorResId = R.color.keyword_background_brand;
						break;
					case Keyword.KEYWORD_DUPLICATES:
						colorResId = R.color.keyword_background_duplicates;
						break;
				}
				// Returns a resolved colour, not a resource id, so callers can pass it straight to
				// setBackgroundColor.
				return colorResId != 0 ? ContextCompat.getColor(activity, colorResId) : 0;
			}

			/**
			 * Brand and duplicates chips get the inverted label colour to stand out on their
			 * coloured backgrounds; every other rub falls back to keyword_label.
			 */
			@ColorInt
			private int getForegroundColor(final Activity activity, final int rub) {
				int colorResId = 0;
				switch (rub) {
					case Keyword.KEYWORD_BRAND:
					case Keyword.KEYWORD_DUPLICATES:
						colorResId = R.color.keyword_label_inverted;
						break;
				}
				// Unlike the background, this never returns 0, because a label colour is always
				// needed.
				return colorResId != 0 ? ContextCompat.getColor(activity, colorResId) : ContextCompat.getColor(activity, R.color.keyword_label);
			}

		}

	}

	/**
	 * A row of trending keyword chips; the whole list is one business object and turns into one
	 * nested adapter.
	 */
	public static final class TrendsWrapper extends BaseRecycler.BaseWrapper<List<Keyword>> {

		/**
		 * Kept so that extractNewViewAttributes can give the nested adapter an inflater for its
		 * chip rows.
		 */
		private LayoutInflater layoutInflater;

		public TrendsWrapper(List<Keyword> businessObject, final LayoutInflater layoutInflater) {
			super(businessObject, WrapperType.Trends.ordinal(), R.layout.item_trends);
			this.layoutInflater = layoutInflater;
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, List<Keyword> businessObject) {
			return new TrendsAttributes(convertView, activity, layoutInflater);
		}

		/**
		 * Owns a nested RecyclerView laid out by ChipsLayoutManager and fills it with a
		 * TrendWrapper for each keyword.
		 */
		public static final class TrendsAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<List<Keyword>> {

			private final RecyclerView recyclerView;
			private final ChipsLayoutManager layoutManager;
			private final SmartRecyclerAdapter recyclerAdapter;

			/**
			 * Reused across binds; update clears it before refilling, so chips from an earlier
			 * bind of this view are not kept.
			 */
			private final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

			public TrendsAttributes(View convertView, Activity activity, LayoutInflater layoutInflater) {
				super(convertView);
				this.recyclerView = convertView.findViewById(R.id.recyclerView);

				// Scrolling is disabled so the chips sit inside the parent row rather than
				// scrolling on their own.
				this.layoutManager = ChipsLayoutManager
					.newBuilder(activity)
					.setScrollingEnabled(false)
					.build();
				// Without an activity or an inflater the adapter stays null, and update then skips
				// filling the chips.
				this.recyclerAdapter = activity != null && layoutInflater != null ? new SmartRecyclerAdapter(activity, layoutInflater) : null;

				if (recyclerView != null) {
					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setHasFixedSize(true);
					recyclerView.addItemDecoration(new KeywordDecoration());
					if (recyclerAdapter != null) {
						recyclerView.setAdapter(recyclerAdapter);
					}
				}


			}

			@Override
			public void update(Activity activity, List<Keyword> businessObject, boolean highlight) {
				super.update(activity, businessObject, highlight);

				final Realm realm = Realm.getDefaultInstance();


				if (recyclerView != null && recyclerAdapter != null) {
					// The list handed to setWrappers is this same instance, so it is cleared and
					// refilled in place, then notifyDataSetChanged redraws every chip.
					wrappers.clear();
					for (final Keyword keyword : businessObject) {
						final SmartRecyclerViewWrapper<?> wrapper = new TrendWrapper(keyword);
						wrappers.add(wrapper);
					}
					recyclerAdapter.setWrappers(wrappers);
					recyclerAdapter.notifyDataSetChanged();
				}

				realm.close();
			}

		}

	}

	/**
	 * A trend chip: like KeywordWrapper but with its own layout and no rub-based colours.
	 */
	public static final class TrendWrapper extends BaseRecycler.BaseWrapper<KeywordItem> {

		public TrendWrapper(Keyword keyword) {
			super(new KeywordItem(keyword), WrapperType.Trend.ordinal(), R.layout.item_trend);
		}

		public TrendWrapper(KeywordItem businessObject) {
			super(businessObject, WrapperType.Trend.ordinal(), R.layout.item_trend);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, KeywordItem businessObject) {
			return new TrendAttributes(convertView);
		}

		/**
		 * Sets only the label and the click; the colours come from item_trend.
		 */
		public static final class TrendAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<KeywordItem> {

			private final TextView label;

			public TrendAttributes(View convertView) {
				super(convertView);
				this.label = convertView.findViewById(R.id.label);
			}

			@Override
			public void update(final Activity activity, final KeywordItem keywordItem, boolean highlight) {
				super.update(activity, keywordItem, highlight);
				final Keyword keyword = keywordItem.keyword;
				// Same routing as KeywordAttributes: a keyword timeline for ordinary rubs,
				// LinkedArticlesActivity for the duplicates rub.
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (keyword.getRub() != Keyword.KEYWORD_DUPLICATES) {
							final TimelineConfiguration configuration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
							configuration.keywords.add(keyword.getUid());
							activity.startActivity(new Intent(activity, TimelineActivity.class).putExtra("timelineConfigurationExtra", configuration));
						} else {
							activity.startActivity(new Intent(activity, LinkedArticlesActivity.class).putExtra("articleIdExtra", keywordItem.articleId));
						}
					}

				});
				label.setText(keyword.getLabel());
			}

		}

	}

	/**
	 * An article row whose wrapper type, layout and attributes class all follow from articleStyle.
	 */
	public static final class ArticleWrapper extends BaseRecycler.BaseWrapper<ArticleItem> {

		// Article styles: 1 = big, 2 = tweet, 3 = bookmark, anything else = default
		private static int getWrapperType(int articleStyle) {
			// Each style gets its own ordinal, so big and bookmark rows keep distinct types even
			// though they share a layout.
			switch (articleStyle) {
				case ArticleItem.ARTICLE_BIG:
					return WrapperType.ArticleBig.ordinal();
				case ArticleItem.ARTICLE_BOOKMARK:
					return WrapperType.ArticleBookmark.ordinal();
				case ArticleItem.ARTICLE_TWEET:
					return WrapperType.ArticleTweet.ordinal();
				default:
					return WrapperType.Article.ordinal();
			}
		}

		/**
		 * Big and bookmark share item_article_big; the bookmark date is shown or hidden later in
		 * update, not through the layout.
		 */
		private static int getLayout(int articleStyle) {
			switch (articleStyle) {
				case ArticleItem.ARTICLE_BIG:
				case ArticleItem.ARTICLE_BOOKMARK:
					return R.layout.item_article_big;
				case ArticleItem.ARTICLE_TWEET:
					return R.layout.item_article_tweet;
				default:
					return R.layout.item_article;
			}
		}

		private final LayoutInflater layoutInflater;
		/**
		 * Kept so that extractNewViewAttributes can pick the attributes class without reading the
		 * business object again.
		 */
		private final int articleStyle;

		public ArticleWrapper(Article article, int articleStyle, final LayoutInflater layoutInflater) {
			super(new ArticleItem(article, articleStyle), getWrapperType(articleStyle), getLayout(articleStyle));
			this.articleStyle = articleStyle;
			this.layoutInflater = layoutInflater;
		}

		public ArticleWrapper(ArticleItem businessObject, final LayoutInflater layoutInflater) {
			super(businessObject, getWrapperType(businessObject.articleStyle), getLayout(businessObject.articleStyle));
			this.articleStyle = businessObject.articleStyle;
			this.layoutInflater = layoutInflater;
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, ArticleItem businessObject) {
			// Tweet rows get ArticleTweetAttributes, which passes a null activity and inflater to
			// its parent, so they get no keyword chips; every other style gets the full
			// ArticleAttributes.
			return articleStyle == ArticleItem.ARTICLE_TWEET ? new ArticleTweetAttributes(convertView) : new ArticleAttributes(convertView, activity, layoutInflater);
		}

		@Override
		protected long getId(ArticleItem businessObject) {
			// The article identifier serves as the row id; -1 is returned when there is no item or
			// no article.
			return businessObject != null && businessObject.article != null ? businessObject.article.getIdentifier() : -1;
		}

		/**
		 * Binds a standard article row: image, brand or Twitter logo, title margins, bookmark
		 * date, video play button, bookmark star and keyword chips. Several views are optional,
		 * and update null-checks those that a layout may omit.
		 */
		public static class ArticleAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<ArticleItem> {

			/**
			 * Reused by each bind for the keyword chips; cleared before it is refilled.
			 */
			private final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

			protected final SmartAppCompatImageView image;
			protected final ImageView logo;
			protected final TextView date;
			protected final TextView title;
			private final View contentContainer;
			private final View playContainer;
			private final ViewGroup bookmarkContainer;
			private final ImageButton bookmark;

			private final ImageView lightning;

			private final RecyclerView keywords;
			private final LinearLayoutManager layoutManager;
			/**
			 * Null when the constructor got no activity or inflater, as for tweet rows; update
			 * then leaves the chips alone.
			 */
			private final SmartRecyclerAdapter recyclerAdapter;

			public ArticleAttributes(View convertView, Activity activity, LayoutInflater layoutInflater) {
				super(convertView);

				this.image = convertView.findViewById(R.id.image);
				this.logo = convertView.findViewById(R.id.logo);
				this.date = convertView.findViewById(R.id.date);
				this.title = convertView.findViewById(R.id.title);

				this.contentContainer = convertView.findViewById(R.id.contentContainer);
				this.playContainer = convertView.findViewById(R.id.playContainer);
				this.bookmarkContainer = convertView.findViewById(R.id.bookmarkContainer);
				this.bookmark = convertView.findViewById(R.id.bookmark);

				this.lightning = convertView.findViewById(R.id.lightning);

				this.keywords = convertView.findViewById(R.id.keywords);

				this.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
				// Both the activity and the inflater are required; the layout manager is created
				// regardless.
				this.recyclerAdapter = activity != null && layoutInflater != null ? new SmartRecyclerAdapter(activity, layoutInflater) : null;

				if (keywords != null) {
					keywords.setLayoutManager(layoutManager);
					keywords.setHasFixedSize(true);
					keywords.addItemDecoration(new KeywordDecoration());
					if (recyclerAdapter != null) {
						keywords.setAdapter(recyclerAdapter);
					}
				}

			}

			@Override
			public void update(Activity activity, ArticleItem businessObject, boolean highlight) {
				super.update(activity, businessObject, highlight);

				// The Realm instance is used for config, favourite and keyword lookups within this
				// call and is closed at its end.
				final Realm realm = Realm.getDefaultInstance();

				final Article article = businessObject.article;

				// An article with a non-empty AMP URL counts as "lightning": the icon shows, and
				// the AMP URL is the one opened.
				final boolean isLightning = !TextUtils.isEmpty(article.getExtUrlAmp());
				if (lightning != null) {
					lightning.setVisibility(isLightning ? View.VISIBLE : View.GONE);
					lightning.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View view) {
							// Only a broadcast is sent, carrying this row's intentFilterCategory
							// so that a receiver can tell which row's AMP icon was tapped.
							LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AMPDetailsAction").addCategory(ArticleAttributes.this.intentFilterCategory));
						}

					});
				}

				// For example, AMP "a" and external "e" give "a"; AMP empty and external "e" give
				// "e".
				final String articleUrl = isLightning ? article.getExtUrlAmp() : article.getExtUrl();

				contentContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// With neither URL set the tap does nothing and nothing is logged.
						if (!TextUtils.isEmpty(articleUrl)) {
							((NewsDeckActivity) activity).getAggregate().getAnalyticsSender().logEvent("article_actions", "open_article",
								!TextUtils.isEmpty(businessObject.article.getExtUrlAmp()) ? businessObject.article.getExtUrlAmp() : businessObject.article.getExtUrl());
							// The builder gets only the URL and the primary colour; if the custom
							// tab cannot be shown, the fallback listener opens the same URL in
							// WebViewActivity with the article title.
							final CustomTabBuilder customTabBuilder = new CustomTabBuilder(null, null, null, articleUrl, ContextCompat.getColor(activity, R.color.colorPrimary));
							ChromeCustomTabHelper.getInstance().openUrl(activity, ChromeCustomTabHelper.FallbackType.Custom, customTabBuilder, new OnCustomFallbackListener() {

								@Override
								public void onCustomFallback(String url) {
									final Intent intent = new Intent(activity, WebViewActivity.class);
									intent.putExtra("pageUrlExtra", articleUrl);
									intent.putExtra("screenTitleExtra", article.getTitle());
									activity.startActivity(intent);
								}

							});
						}
					}

				});

				// The first keyword with rub 2 or 3 drives the logo and ends the loop. Without one,
				// the logo is hidden.
				logo.setVisibility(View.GONE);
				for (final Keyword keyword : article.getKeywords()) {
					if (keyword.getRub() == Keyword.KEYWORD_BRAND || keyword.getRub() == Keyword.KEYWORD_TWITTER) {
						logo.setVisibility(View.VISIBLE);
						// Without a ConfigApp no image is loaded, yet the logo stays visible and
						// shows whatever it held before.
						final ConfigApp configApp = ConfigQuery.findFirst(realm);
						if (configApp != null) {
							final String baseURL = (keyword.getRub() == Keyword.KEYWORD_BRAND ?
								configApp.getImageBaseLogoUrl() :
								configApp.getImageBaseTweetUrl());
							final String suffix = keyword.getRub() == Keyword.KEYWORD_BRAND ? ".png" : ".jpg";
							// The URL is base + "/" + label + suffix; for example, a brand keyword
							// with base B and label L gives "B/L.png", and a Twitter keyword gives
							// "B/L.jpg" with the tweet base.
							final String imageURL = baseURL.concat("/").concat(keyword.getLabel()).concat(suffix);
							GlideApp.with(activity).load(imageURL).
								placeholder(R.drawable.placeholder_square)
								.listener(new RequestListener<Drawable>() {

									@Override
									public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
										// A failed logo download hides the logo; returning false
										// lets Glide still apply its own error handling to the
										// target.
										logo.setVisibility(View.GONE);
										return false;
									}

									@Override
									public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
										return false;
									}

								}).into(logo);
						}
						break;
					}
				}

				title.setText(article.getTitle());
				MarginLayoutParams titleLayoutParams = (MarginLayoutParams) title.getLayoutParams();
				// The title gets its full margins when no image is shown above it, when a video is
				// present, or for the big style; otherwise the margins are 0. For example, one
				// image, no video and default style give 0 and 0.
				if (article.getImages().isEmpty() || !article.getVideos().isEmpty() || businessObject.articleStyle == ArticleItem.ARTICLE_BIG) {
					titleLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.article_title_margin_bottom);
					titleLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.article_title_margin_top);
				} else {
					titleLayoutParams.bottomMargin = 0;
					titleLayoutParams.topMargin = 0;
				}
				title.setLayoutParams(titleLayoutParams);

				// Only the first image is loaded.
				if (!article.getImages().isEmpty()) {
					final ArticleImage articleImage = article.getImages().get(0);
					GlideApp.with(activity).load(articleImage.getUrl()).placeholder(R.drawable.placeholder).listener(new RequestListener<Drawable>() {

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							// A failed main image collapses the image, logo and date, and restores
							// the title margins through the overridable hook.
							onMainImageLoadFailed(activity);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}

					}).into(image);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(article.getVideos().isEmpty() ? View.GONE : View.VISIBLE);
					// A video without images shows the placeholder, not the picture of the row's
					// previous article.
					GlideApp.with(activity).load((String) null).placeholder(R.drawable.placeholder).into(image);
					// When there are no images, the logo is hidden even if a brand or Twitter
					// keyword showed it above.
					logo.setVisibility(View.GONE);
				}

				if (date != null) {
					final String publishedDate = DateTimeUtils.stringFromDate(activity.getString(R.string.Article_datePattern), article.getPublished());
					date.setText(publishedDate);
					// The date is always set but shown only for the bookmark style.
					date.setVisibility(businessObject.articleStyle == ArticleItem.ARTICLE_BOOKMARK ? View.VISIBLE : View.GONE);
				}

				if (playContainer != null) {
					playContainer.setVisibility(article.getVideos().isEmpty() ? View.GONE : View.VISIBLE);
					playContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The click reads the first video; the button is hidden when the list
							// is empty, so this runs only while a video exists.
							final ArticleVideo articleVideo = article.getVideos().get(0);
							if (articleVideo != null) {
								// A type of exactly "youtube" goes to the YouTube player, and any
								// other type, null included, goes to the generic video player.
								if ("youtube".equals(articleVideo.getType())) {
									Intent youtubePlayerIntent = new Intent(activity, YoutubePlayerActivity.class);
									youtubePlayerIntent.putExtra("youtubeUrlExtra", articleVideo.getUrl());
									activity.startActivity(youtubePlayerIntent);
								} else {
									Intent videoPlayerIntent = new Intent(activity, VideoPlayerActivity.class);
									videoPlayerIntent.putExtra("urlExtra", articleVideo.getUrl());
									activity.startActivity(videoPlayerIntent);
								}
							}
						}

					});
				}

				if (bookmarkContainer != null && bookmark != null) {
					// The star shows the favourite state stored in Realm at bind time.
					bookmark.setImageResource(ArticleQuery.isArticleFavorite(realm, businessObject.article.getIdentifier()) ? R.drawable.ic_star_on : R.drawable.ic_star_off);
					bookmarkContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unauthenticated users get a sign-in dialog instead, and no event or
							// broadcast is sent.
							if (AuthManager.isAuthenticated()) {
								//send event add bookmark
								sendBatchEvent(((NewsDeckActivity) activity), "faved_article", businessObject.article);
								((NewsDeckActivity) activity).getAggregate().getAnalyticsSender().logEvent("article_actions", "faved_article",
									!TextUtils.isEmpty(businessObject.article.getExtUrlAmp()) ? businessObject.article.getExtUrlAmp() : businessObject.article.getExtUrl());

								// The star is set to the opposite of the stored favourite state,
								// so it flips at once on tap.
								bookmark.setImageResource(ArticleQuery.isArticleFavorite(realm, businessObject.article.getIdentifier()) ? R.drawable.ic_star_off : R.drawable.ic_star_on);

								// The broadcast carries the article id and this row's intent
								// category; this method makes no change to the stored favourite
								// itself.
								final Intent boorkmarkAction = new Intent("boorkmarkAction");
								boorkmarkAction.putExtra("articleIdExtra", businessObject.article.getIdentifier());
								boorkmarkAction.addCategory(ArticleAttributes.this.intentFilterCategory);
								LocalBroadcastManager.getInstance(activity).sendBroadcast(boorkmarkAction);
							} else {
								generateAlertDialogWithSignInButton(R.string.you_must_register_to_be_able_to_bookmark, activity);
							}
						}

					});
				}

				// One chip per article keyword, in the order getKeywords returns them.
				if (keywords != null && recyclerAdapter != null) {
					wrappers.clear();
					for (final Keyword keyword : article.getKeywords()) {
						final SmartRecyclerViewWrapper<?> wrapper = new KeywordWrapper(keyword);
						wrappers.add(wrapper);
					}
					// Duplicate articles get one extra chip at the end, built from the duplicates
					// keyword and carrying this article's id, so that tapping it opens the linked
					// articles.
					if (article.getFlagEnum() == ArticleFlag.DUPLICATE) {
						final SmartRecyclerViewWrapper<?> wrapper = new KeywordWrapper(new KeywordItem(KeywordQuery.findFirst(realm, Keyword.KEYWORD_DUPLICATES_UID), article.getIdentifier()));
						wrappers.add(wrapper);
					}
					recyclerAdapter.setWrappers(wrappers);
					recyclerAdapter.notifyDataSetChanged();
				}

				// Closed here; any later use of this realm instance happens in click listeners,
				// after this point.
				realm.close();

			}

			/**
			 * A dialog with OK, which only dismisses it, and a sign-in button that starts
			 * SignInActivity; the Context must be able to host a dialog.
			 */
			public void generateAlertDialogWithSignInButton(int messageId, final Context activity) {
				new AlertDialog.Builder(activity)
					.setTitle(activity.getResources().getString(R.string.whoops))
					.setMessage(activity.getResources().getString(messageId))
					.setNeutralButton(activity.getResources().getString(R.string.ok), null)
					.setPositiveButton(activity.getResources().getString(R.string.common_signin_button_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(activity, SignInActivity.class));
						}
					}).show();
			}

			/**
			 * Overrides must call super; the base hides the image, logo and date and gives the
			 * title the same full margins as the no-image case.
			 */
			@CallSuper
			protected void onMainImageLoadFailed(final Activity activity) {
				image.setVisibility(View.GONE);
				logo.setVisibility(View.GONE);
				if (date != null) {
					date.setVisibility(View.GONE);
				}
				MarginLayoutParams titleLayoutParams = (MarginLayoutParams) title.getLayoutParams();
				titleLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.article_title_margin_bottom);
				titleLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.article_title_margin_top);
				title.setLayoutParams(titleLayoutParams);
			}

			/**
			 * One push event per keyword, labelled with its keyword (a null keyword gives a null
			 * label); an article with no keywords, or a null list, gives a single unlabelled
			 * event.
			 */
			private void sendBatchEvent(NewsDeckActivity activity, String tag, Article article) {
				if (article.getKeywords() != null && !article.getKeywords().isEmpty()) {
					for (final Keyword keyword : article.getKeywords()) {
						activity.getAggregate().getPushSender().logEvent(tag, keyword != null ? keyword.getLabel() : null);
					}
				} else {
					activity.getAggregate().getPushSender().logEvent(tag);
				}
			}
		}

		/**
		 * Binds a tweet row: it runs the standard bind, then reworks the images, the
		 * linked-article card, the title text and the visibility of the logo and date.
		 */
		public static class ArticleTweetAttributes extends ArticleAttributes {

			private final View bigImageContainer;
			private final SmartAppCompatImageView bigImage;
			private final View linkContainer;
			private final SmartAppCompatImageView linkImage;
			private final TextView linkTitle;
			private final View contentLogoSpace;

			public ArticleTweetAttributes(View convertView) {
				// Null activity and inflater leave the parent's adapter null, so tweet rows never
				// fill keyword chips.
				super(convertView, null, null);
				this.bigImageContainer = convertView.findViewById(R.id.bigImageContainer);
				this.bigImage = convertView.findViewById(R.id.bigImage);
				this.linkContainer = convertView.findViewById(R.id.linkContainer);
				this.linkImage = convertView.findViewById(R.id.linkImage);
				this.linkTitle = convertView.findViewById(R.id.linkTitle);
				this.contentLogoSpace = convertView.findViewById(R.id.contentLogoSpace);
			}

			@Override
			public void update(final Activity activity, final ArticleItem articleItem, boolean highlight) {
				super.update(activity, articleItem, highlight);
				final Article article = articleItem.article;

				// Without video, the small image shows only when there are images and no linked
				// article; for example, one image and a linked article hide it and show
				// contentLogoSpace.
				if (article.getVideos().isEmpty()) {
					image.setVisibility(!article.getImages().isEmpty() && article.getLinkedArticle() == null ? View.VISIBLE : View.GONE);
					bigImageContainer.setVisibility(View.GONE);
					// contentLogoSpace is always shown exactly when the small image is hidden.
					contentLogoSpace.setVisibility(!article.getImages().isEmpty() && article.getLinkedArticle() == null ? View.GONE : View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
					if (!article.getImages().isEmpty()) {
						final ArticleImage articleImage = article.getImages().get(0);
						GlideApp.with(activity).load(articleImage.getUrl()).placeholder(R.drawable.placeholder).into(bigImage);
						bigImageContainer.setVisibility(View.VISIBLE);
						contentLogoSpace.setVisibility(View.GONE);
					} else {
						bigImageContainer.setVisibility(View.GONE);
						contentLogoSpace.setVisibility(View.VISIBLE);
					}
				}

				// The linked-article card shows its title, its first image if it has one, and a
				// click that opens its preferred URL.
				if (article.getLinkedArticle() != null) {
					linkContainer.setVisibility(View.VISIBLE);
					MarginLayoutParams linkLayoutParams = (MarginLayoutParams) linkContainer.getLayoutParams();
					// The card's top margin is the plain one when no image is shown above, as with
					// no images or a video, and the "with image" one otherwise.
					linkLayoutParams.topMargin = (article.getImages().isEmpty() || !article.getVideos().isEmpty() ?
						activity.getResources().getDimensionPixelSize(R.dimen.article_tweet_link_margin_top) :
						activity.getResources().getDimensionPixelSize(R.dimen.article_tweet_link_margin_top_with_image));
					linkContainer.setLayoutParams(linkLayoutParams);
					linkTitle.setText(article.getLinkedArticle().getTitle());

					if (!article.getLinkedArticle().getImages().isEmpty()) {
						linkImage.setVisibility(View.VISIBLE);
						final ArticleImage linkedArticleImage = article.getLinkedArticle().getImages().get(0);
						GlideApp.with(activity).load(linkedArticleImage.getUrl()).placeholder(R.drawable.placeholder).into(linkImage);
					} else {
						linkImage.setVisibility(View.GONE);
					}

					linkContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// As for the main article, the AMP URL wins over the external one;
							// with neither set the tap does nothing.
							final String openUrl = !TextUtils.isEmpty(article.getLinkedArticle().getExtUrlAmp()) ? article.getLinkedArticle().getExtUrlAmp() : article.getLinkedArticle().getExtUrl();
							if (!TextUtils.isEmpty(openUrl)) {
								CustomTabBuilder customTabBuilder = new CustomTabBuilder(null, null, null, openUrl, ContextCompat.getColor(activity, R.color.colorPrimary));
								ChromeCustomTabHelper.getInstance().openUrl(activity, ChromeCustomTabHelper.FallbackType.Custom, customTabBuilder, new OnCustomFallbackListener() {

									@Override
									public void onCustomFallback(String url) {
										Intent intent = new Intent(activity, WebViewActivity.class);
										intent.putExtra("pageUrlExtra", openUrl);
										intent.putExtra("screenTitleExtra", article.getTitle());
										activity.startActivity(intent);
									}

								});
							}
						}

					});

				} else {
					linkContainer.setVisibility(View.GONE);
				}

				// Tweet rows always show the logo, whatever the parent decided.
				logo.setVisibility(View.VISIBLE);

				// The title and content are joined with a space, and only the title's characters
				// are coloured; for example, title "Hi" and content "yo" give "Hi yo" with
				// characters 0 to 2 coloured.
				final Spannable spannable = new SpannableString(article.getTitle().concat(" ").concat(article.getContent()));
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.twitter_darkblue)), 0, article.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(spannable);

				// The tweet layout is assumed to include a date, and it is always shown, unlike
				// the parent's bookmark-only rule.
				date.setVisibility(View.VISIBLE);

			}

		}

	}

	/**
	 * A plain text row whose business object is the string to show.
	 */
	public static final class TextWrapper extends BaseRecycler.BaseWrapper<String> {

		public TextWrapper(String businessObject) {
			super(businessObject, WrapperType.Text.ordinal(), R.layout.item_text);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View convertView, String businessObject) {
			return new TextAttributes(convertView);
		}

		public static final class TextAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<String> {

			private final TextView text;

			public TextAttributes(View convertView) {
				super(convertView);
				this.text = convertView.findViewById(R.id.text);
			}

			@Override
			public void update(Activity activity, String businessObject, boolean highlight) {
				super.update(activity, businessObject, highlight);
				// A layout without R.id.text hides the whole row rather than show it empty.
				if (text != null) {
					itemView.setVisibility(View.VISIBLE);
					text.setText(businessObject);
				} else {
					itemView.setVisibility(View.GONE);
				}
			}

		}

	}

}
