/*
 * Builds timeline rows: a title row, article rows in a big or a tweet style, and a loading row.
 * TimelineWrapper maps its style to both the view type and the layout. It then picks either
 * HomeRecycler's tweet attributes or the big-style TimelineAttributes, which hide the date when an
 * article has no image. The loading row broadcasts its intent whenever it is updated.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.TitleItem;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class TimelineRecycler
{
	public static final class TimelineTitleWrapper extends BaseRecycler.BaseWrapper<TitleItem>
	{
		public TimelineTitleWrapper(TitleItem businessObject)
		{
			super(businessObject, WrapperType.TimelineTitle.ordinal(), R.layout.item_timeline_title);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, TitleItem businessObject)
		{
			// Binding is shared with HomeRecycler's title rows; only the view type and layout
			// differ here.
			return new HomeRecycler.TitleWrapper.TitleAttributes(itemView);
		}
	}

	public static final class TimelineWrapper extends BaseRecycler.BaseWrapper<ArticleItem>
	{
		@Retention(RetentionPolicy.SOURCE)
		@IntDef(flag = true, value = {TIMELINE_BIG, TIMELINE_TWEET})
		public @interface TimelineStyle {}

		public static final int TIMELINE_BIG = 0;

		public static final int TIMELINE_TWEET = 1;

		private final int timelineStyle;

		/**
		 * Kept only to pass to TimelineAttributes, whose parent ArticleAttributes takes it in its
		 * constructor.
		 */
		private final LayoutInflater layoutInflater;

		public TimelineWrapper(ArticleItem businessObject, @TimelineStyle int style, LayoutInflater layoutInflater)
		{
			// The style is resolved by static helpers because super must run before any field is
			// set.
			super(businessObject, getWrapperType(style), getLayout(style));
			this.timelineStyle = style;
			this.layoutInflater = layoutInflater;
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, ArticleItem businessObject)
		{
			if (timelineStyle == TIMELINE_TWEET)
			{
				return new HomeRecycler.ArticleWrapper.ArticleTweetAttributes(itemView);
			}
			else
			{
				return new TimelineAttributes(itemView, activity, layoutInflater);
			}
		}

		private static int getWrapperType(int timelineStyle)
		{
			switch (timelineStyle)
			{
				case TIMELINE_BIG:
					return WrapperType.TimelineBig.ordinal();
				case TIMELINE_TWEET:
				default:
					return WrapperType.TimelineTweet.ordinal();
			}
		}

		private static int getLayout(int timelineStyle)
		{
			switch (timelineStyle)
			{
				case TIMELINE_BIG:
					return R.layout.item_timeline_article_big;
				case TIMELINE_TWEET:
				default:
					return R.layout.item_timeline_article_tweet;
			}
		}

		public static class TimelineAttributes extends HomeRecycler.ArticleWrapper.ArticleAttributes
		{
			public TimelineAttributes(View itemView, Activity activity, LayoutInflater layoutInflater)
			{
				super(itemView, activity, layoutInflater);
			}

			@Override
			public void update(Activity activity, ArticleItem businessObject, boolean isAttached)
			{
				super.update(activity, businessObject, isAttached);
				final Article article = businessObject.article;
				// After the parent binds, the date shows only when the article has at least one
				// image; zero images hides it.
				date.setVisibility(article.getImages().isEmpty() ? View.GONE : View.VISIBLE);
			}

			@Override
			protected void onMainImageLoadFailed(Activity activity)
			{
				super.onMainImageLoadFailed(activity);
				// Also hides the date when the main image fails to load, matching the no-image
				// case.
				date.setVisibility(View.GONE);
			}
		}
	}

	public static final class LoadingWrapper extends BaseRecycler.BaseWrapper<Intent>
	{
		public LoadingWrapper(Intent businessObject)
		{
			super(businessObject, WrapperType.Loading.ordinal(), R.layout.item_loading);
		}

		@Override
		protected long getId(Intent businessObject)
		{
			// Every loading row gets the same id, the Loading ordinal, whatever its intent, so the
			// list treats any loading row as one stable item.
			return WrapperType.Loading.ordinal();
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Intent businessObject)
		{
			return new LoadingAttributes(itemView);
		}

		public static final class LoadingAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<Intent>
		{
			public LoadingAttributes(View itemView)
			{
				super(itemView);
			}

			@Override
			public void update(Activity activity, Intent businessObject, boolean isAttached)
			{
				// Does not call super, so no background is applied. A null intent makes the row
				// inert; any other intent is broadcast on each update.
				if (businessObject != null)
				{
					LocalBroadcastManager.getInstance(activity).sendBroadcast(businessObject);
				}
			}
		}
	}
}
