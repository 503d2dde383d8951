package com.ixrinor.newsdeck.bo;

/**
 * The data of a bookmark toggle answer: present (an object) when the article is now bookmarked,
 * null when the bookmark was removed. Only its presence is read.
 */
public class BookmarkResult {

}
