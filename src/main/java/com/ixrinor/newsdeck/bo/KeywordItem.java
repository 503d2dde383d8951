package com.ixrinor.newsdeck.bo;

import com.ixrinor.newsdeck.bo.realm.Keyword;

/**
 * Pairs a Keyword with an article id.
 */
public class KeywordItem {

    public final Keyword keyword;
    public final long articleId;

    public KeywordItem(Keyword keyword) {
        // Without an article, the id is -1, a value outside normal positive ids.
        this(keyword, -1);
    }

    public KeywordItem(Keyword keyword, long articleId) {
        this.keyword = keyword;
        this.articleId = articleId;
    }

}
