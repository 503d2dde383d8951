package com.ixrinor.newsdeck.bo;

import android.support.annotation.IntDef;

import com.ixrinor.newsdeck.bo.realm.ArticleStatus;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Describes which articles a timeline requests: statuses, keyword ids, an optional date window, a
 * sort order and a search text. The constructor fills the statuses and the final date and order
 * fields from a preset, and callers then add keyword ids or set search. getIdentifier turns this
 * content into a string key, so configurations with equal content give equal keys.
 */
public class TimelineConfiguration
        implements Serializable {

    private static final String ORDER_DESC = "desc";

    public static final int TIMELINE_GLOBAL = 0;
    public static final int TIMELINE_TWITTER = 1;
    public static final int TIMELINE_KEYWORD = 2;
    public static final int TIMELINE_KEYWORD_NOW = 3;
    public static final int TIMELINE_KEYWORD_TWEETS = 4;
    public static final int TIMELINE_SEARCH = 5;

    /**
     * The lists are final but still mutable; keywords starts empty and only callers fill it.
     */
    public final List<Integer> statuses = new ArrayList<>();
    public final List<Long> keywords = new ArrayList<>();

    public final Date before;
    public final Date after;

    public final String orderBy;

    public final int timelinePreset;

    /**
     * Only the TIMELINE_SEARCH identifier reads this field, and it is the one mutable non-list
     * field.
     */
    public String search;

    public TimelineConfiguration(@TimelinePreset int timelinePreset) {
        // TIMELINE_GLOBAL, TIMELINE_SEARCH and any unlisted int all take the default branch, which
        // requests promoted and twitter statuses. The two tweet presets request twitter only.
        switch (timelinePreset) {
            case TIMELINE_KEYWORD_TWEETS:
            case TIMELINE_TWITTER:
                statuses.add(ArticleStatus.STATUS_TWITTER);
                before = null;
                after = null;
                orderBy = null;
                break;
            case TIMELINE_KEYWORD_NOW:
                statuses.add(ArticleStatus.STATUS_NEW);
                // The window runs from local midnight to the moment of construction. It is fixed
                // then and does not grow as time passes.
                before = new Date();
                after = new DateTime().withTimeAtStartOfDay().toDate();
                orderBy = ORDER_DESC;
                break;
            case TIMELINE_KEYWORD:
                statuses.add(ArticleStatus.STATUS_PROMOTED);
                before = null;
                after = null;
                orderBy = null;
                break;
            default:
                statuses.add(ArticleStatus.STATUS_PROMOTED);
                statuses.add(ArticleStatus.STATUS_TWITTER);
                before = null;
                after = null;
                orderBy = null;
                break;
        }
        this.timelinePreset = timelinePreset;
    }

    public String getIdentifier() {
        StringBuilder sb = new StringBuilder();
        // A search key depends only on the lowercased text, so "Paris" and "paris" share a key,
        // and a null search gives "search[]".
        if (this.timelinePreset == TIMELINE_SEARCH) {
            sb.append("search[").append(search != null ? search.toLowerCase() : "").append("]");
        } else {
            // For example, statuses a and b with keywords 12 and 7 and no dates give
            // "statuses[a-b]-keywords[12-7]-before[]-after[]". Order matters, so keywords 7 and 12
            // give a different key.
            sb.append("statuses[");
            for (int i = 0; i < statuses.size(); i++) {
                if (i > 0) {
                    sb.append("-");
                }
                sb.append(statuses.get(i));
            }
            sb.append("]-keywords[");
            for (int i = 0; i < keywords.size(); i++) {
                if (i > 0) {
                    sb.append("-");
                }
                sb.append(keywords.get(i));
            }
            // Dates appear as epoch milliseconds, so each TIMELINE_KEYWORD_NOW instance gets its
            // own key. orderBy is never part of the key.
            sb.append("]-before[").append(before != null ? before.getTime() : "");
            sb.append("]-after[").append(after != null ? after.getTime() : "");
            sb.append("]");
        }
        return sb.toString();
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TIMELINE_GLOBAL, TIMELINE_TWITTER, TIMELINE_KEYWORD, TIMELINE_KEYWORD_NOW, TIMELINE_KEYWORD_TWEETS, TIMELINE_SEARCH})
    public @interface TimelinePreset {
    }

}
