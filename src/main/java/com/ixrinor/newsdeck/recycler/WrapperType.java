/*
 * Lists the row kinds. Wrappers pass each constant's ordinal as the view type, so reordering
 * changes every numeric type and any id derived from it.
 */
package com.ixrinor.newsdeck.recycler;

public enum WrapperType
{
	AddAvatar,
	Article,
	ArticleBig,
	ArticleBookmark,
	ArticleTweet,
	HomeNav,
	Keyword,
	Loading,
	MenuLogo,
	MenuItem,
	MenuSeparator,
	MenuSection,
	More,
	Pictures,
	Spacing,
	SettingsDivider,
	SettingsEntry,
	SettingsHeader,
	SettingsText,
	NotificationSection,
	TimelineBig,
	TimelineTitle,
	TimelineTweet,
	Text,
	Title,
	Trend,
	Trends
}
