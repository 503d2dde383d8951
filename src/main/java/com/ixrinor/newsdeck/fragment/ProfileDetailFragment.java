/*
 * Shows the signed-in user's profile as an avatar slideshow, title, name, location and birthday,
 * and opens an edit screen from a toolbar item. Views are bound only from the local
 * ProfileDataQuery subscription made in onResume. The network requests in
 * onRetrieveBusinessObjects and refreshProfileData never bind their results to the views
 * themselves. Every subscription goes into the shared subscriptions container, which onPause
 * clears. onResume then rebuilds the query subscription and restarts any refresh that was still
 * spinning.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrinor.newsdeck.PhotoFullscreenActivity;
import com.ixrinor.newsdeck.ProfileEditActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.realm.Avatar;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.data.query.ProfileDataQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.GetUserOptionsRequest;
import com.ixrinor.newsdeck.ws.request.GetUserProfileOrMemberRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.support.v7.widget.SmartAppCompatImageView;
import com.smartnsoft.droid4me.widget.SmartPageIndicator;
import com.smartnsoft.droid4me.widget.SmartViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "my_profile")
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.profile_details_fragment, fragmentTitleIdentifier = R.string.my_profile, homeAsBack = true)
public final class ProfileDetailFragment extends NewsDeckFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Request code for the edit screen; onActivityResult refreshes only when a result with this
	 * code comes back as RESULT_OK.
	 */
	public final static int UPDATE_PROFILE_REQUEST_CODE = 1;

	private TextView title;

	private TextView name;

	private TextView location;

	private TextView birthday;

	private SwipeRefreshLayout swipeRefreshLayout;

	private SmartViewPager viewPager;

	private SmartPageIndicator pageIndicator;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other results leave the screen as it is. onActivityResult runs before
		// onResume, so a refresh started here already holds a subscription, and onResume's
		// hasSubscriptions check keeps it from starting a second one.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPDATE_PROFILE_REQUEST_CODE:
				refreshProfileData();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the modify item never appears.
		setHasOptionsMenu(true);
		swipeRefreshLayout = rootView.findViewById(R.id.refresh);
		viewPager = rootView.findViewById(R.id.viewPager);
		pageIndicator = rootView.findViewById(R.id.pageIndicator);
		name = rootView.findViewById(R.id.name);
		title = rootView.findViewById(R.id.title);
		location = rootView.findViewById(R.id.location);
		birthday = rootView.findViewById(R.id.birthday);
		// The swipe gesture is off, so the layout serves only as a progress spinner.
		// refreshProfileData drives it, and onResume reads its refreshing flag to spot a refresh
		// that was dropped.
		swipeRefreshLayout.setEnabled(false);
		getAggregate().setToolbarTitle(getString(R.string.my_profile));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A refresh that onPause dropped before it answered starts again.
		if (swipeRefreshLayout.isRefreshing() && !subscriptions.hasSubscriptions()) {
			refreshProfileData();
		}
		// Each emission whose user data is non-null rebinds every view and ends the loading state.
		// Emissions without user data are ignored and leave the current display as it is.
		subscriptions.add(ProfileDataQuery.findFirstAsync(realm, AuthManager.getCurrentUserId()).subscribe(new Action1<ProfileData>() {
			@Override
			public void call(ProfileData profileData) {
				if (profileData.getUserData() != null) {
					reloadProfileData(profileData);
				}
			}
		}));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Group, id and order are all 0. The click listener consumes the click, so
		// onOptionsItemSelected never has to recognise this item.
		final MenuItem modify = menu.add(0, 0, 0, R.string.modify);
		modify.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		modify.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				startActivityForResult(new Intent(getContext(), ProfileEditActivity.class), UPDATE_PROFILE_REQUEST_CODE);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's home arrow behaves like the back button; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
		return result;
	}

	@Override
	public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
		super.onRetrieveBusinessObjects();
		// Runs on the io scheduler and ignores success emissions through Actions.empty(). The
		// fetched profile can reach the views only through the query subscription, while errors
		// are handed to ActivityController and logged.
		final Subscription subscription = new GetUserProfileOrMemberRequest(AuthManager.getCurrentUserId())
				.asObservable()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(Actions.empty(), new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ActivityController.getInstance().handleException(false, getContext(), ProfileDetailFragment.this, throwable);
						if (Smartable.log.isErrorEnabled()) {
							Smartable.log.error("Can not retrieve the Profile data", throwable);
						}
					}
				});
		subscriptions.add(subscription);
	}

	@Override
	public void onFulfillDisplayObjects() {
	}

	@Override
	public void onPause() {
		// Subscriptions started in onResume and by a refresh are dropped here. They are created
		// again on the next resume, which also restarts a refresh left unanswered.
		super.onPause();
		if (subscriptions != null) {
			subscriptions.clear();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot indicator in step with swipes; the other two pager callbacks are unused.
		pageIndicator.setSelection(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * MRS and MR map to their own strings. Any other value, null included, falls through to the
	 * miss string.
	 */
	public static final int computeUserTitle(UserTitle userTitle) {
		return (userTitle == UserTitle.MRS) ? R.string.mrs : ((userTitle == UserTitle.MR) ? R.string.mr : R.string.miss);
	}

	/**
	 * Example: a birthday of 15/03/1990 seen on 10/03/2024 gives 33, because yearsBetween counts
	 * only whole years. MR picks born_h and any other title, null included, picks born_f. A null
	 * date returns an empty string.
	 */
	public String computeUserBirthday(Date userBirthday, UserTitle userTitle) {
		String result = "";
		if (userBirthday != null) {
			String birthdayDate = new SimpleDateFormat("dd/MM/yyyy").format(userBirthday);
			final int age = Years.yearsBetween(new DateTime(userBirthday), DateTime.now()).getYears();
			final int bornId = userTitle == UserTitle.MR ? R.string.born_h : R.string.born_f;
			result = getString(bornId, birthdayDate, age);
		}
		return result;
	}

	/**
	 * Examples: ("Paris", "France") gives "Paris, France", ("", "France") gives "France",
	 * ("Paris", null) gives "Paris". Two empty values give "", which bindBasisInformation replaces
	 * with the italic unknown text.
	 */
	public String computeUserLocation(String userCity, String userCountry) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(userCity)) {
			builder.append(userCity);
		}
		if (!TextUtils.isEmpty(userCountry)) {
			if (builder.length() != 0) {
				builder.append(", ");
			}
			builder.append(userCountry);
		}
		return builder.toString();
	}

	/**
	 * The profile request is chained into the options request, and flatMap starts one options
	 * request for each profile emission. onCompleted fires only after both finish. The spinner is
	 * turned on before subscribing and turned off on either completion or error.
	 */
	private void refreshProfileData() {
		final long currentUserId = AuthManager.getCurrentUserId();
		swipeRefreshLayout.setRefreshing(true);
		final Subscription subscription = new GetUserProfileOrMemberRequest(currentUserId)
				.asObservable()
				.flatMap(new Func1<ProfileData, Observable<Long>>() {
					@Override
					public Observable<Long> call(ProfileData profileData) {
						return new GetUserOptionsRequest(currentUserId).asObservable();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SmartSubscriber<Long>() {
					@Override
					public void onCompleted() {
						swipeRefreshLayout.setRefreshing(false);
						// This runs on the main thread because of observeOn, and it reads the
						// stored profile again rather than using anything emitted by the chain.
						final ProfileData profileData = ProfileDataQuery.findFirst(realm, currentUserId);
						getAggregate().getPushSender().updateUser(ProfileDetailFragment.this.getContext(), profileData);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (Smartable.log.isErrorEnabled()) {
							Smartable.log.error("Cannot retrieve the profile data", e);
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				});
		subscriptions.add(subscription);
	}

	private void reloadProfileData(final ProfileData profileData) {
		// Avatars are bound first, and showLoading(false) comes last, once every view holds data.
		bindAvatars(extractAvatars(profileData));
		bindBasisInformation(profileData.getUserData());
		showLoading(false);
	}

	private void bindBasisInformation(final UserData userData) {
		name.setText(userData.getUsername());
		// A null title hides the view rather than letting computeUserTitle fall back to the miss
		// string.
		if (userData.getTitleEnum() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(computeUserTitle(userData.getTitleEnum()));
		} else {
			title.setVisibility(View.GONE);
		}
		final String userLocation = computeUserLocation(userData.getCity(), userData.getCountry());
		if (!TextUtils.isEmpty(userLocation)) {
			location.setText(userLocation);
		} else {
			// Location and birthday share this placeholder: the unknown string plus a hair space,
			// with the italic span covering the whole text.
			SpannableString spannableString = new SpannableString(getString(R.string.unknown) + getString(R.string.hair_space));
			spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);
			location.setText(spannableString);
		}
		// computeUserBirthday would return an empty string for a null date; checking here shows
		// the italic placeholder instead.
		if (userData.getBirthday() != null) {
			birthday.setText(computeUserBirthday(userData.getBirthday(), userData.getTitleEnum()));
		} else {
			SpannableString spannableString = new SpannableString(getString(R.string.unknown) + getString(R.string.hair_space));
			spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);
			birthday.setText(spannableString);
		}
	}

	private void bindAvatars(List<Avatar> avatars) {
		// An empty list gets one Avatar with a null URL, so the pager still has one page, which
		// shows the placeholder. This changes the caller's list, which extractAvatars always
		// creates fresh.
		if (avatars.isEmpty()) {
			final Avatar defaultAvatar = new Avatar();
			defaultAvatar.setUrl(null);
			avatars.add(defaultAvatar);
		}
		final ProfileAvatarsSlideshowViewPagerAdapter adapter = new ProfileAvatarsSlideshowViewPagerAdapter(avatars);
		viewPager.setAdapter(adapter);
		// Removing before adding keeps repeated binds, one per query emission, from registering
		// this fragment more than once.
		viewPager.removeOnPageChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		pageIndicator.setPagesCount(adapter.getCount(), R.drawable.viewpager_indicator,
				getResources().getDimensionPixelSize(R.dimen.dimen6dip));
		pageIndicator.setSelection(0);
		// INVISIBLE rather than GONE hides the dots for a single page while keeping their space in
		// the layout.
		pageIndicator.setVisibility(adapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Slots are read first, second, third and null ones are skipped, so a profile with only a
	 * third avatar yields a one-element list. The result is a new mutable ArrayList that
	 * bindAvatars may add to.
	 */
	public static List<Avatar> extractAvatars(ProfileData profile) {
		final List<Avatar> newAvatars = new ArrayList<>();
		if (profile.getAvatarFirst() != null) {
			newAvatars.add(profile.getAvatarFirst());
		}
		if (profile.getAvatarSecond() != null) {
			newAvatars.add(profile.getAvatarSecond());

		}
		if (profile.getAvatarThird() != null) {
			newAvatars.add(profile.getAvatarThird());

		}
		return newAvatars;
	}

	private final static class ProfileAvatarsSlideshowViewPagerAdapter extends PagerAdapter {

		private final List<Avatar> avatars;

		private ProfileAvatarsSlideshowViewPagerAdapter(List<Avatar> avatars) {
			this.avatars = avatars;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated without a parent and then added by hand. It is returned as the
			// page key, which isViewFromObject matches by identity and destroyItem removes.
			final View slideshowItemView = LayoutInflater.from(container.getContext()).inflate(R.layout.profile_avatar_slideshow_item, null);
			final SmartAppCompatImageView avatar = slideshowItemView.findViewById(R.id.avatar);
			avatar.setRatio(0.5625f);
			// A null or empty list gives a null avatar, which downloadAvatar turns into the
			// placeholder; getCount reports one page for a null list.
			final Avatar currentAvatar = (avatars == null || avatars.isEmpty()) ? null : avatars.get(position);
			downloadAvatar(currentAvatar, avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(v.getContext(), PhotoFullscreenActivity.class);
					// The fullscreen screen receives the tapped URL plus every URL in pager order,
					// including a null URL from the default avatar.
					intent.putExtra("currentPhotoUrlExtra", currentAvatar.getUrl());
					intent.putExtra("businessObject", extractAvatarsUrls(avatars));
					v.getContext().startActivity(intent);
				}
			});
			container.addView(slideshowItemView);
			return slideshowItemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null list still produces one page, matching the null handling in instantiateItem.
			return avatars == null ? 1 : avatars.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private ArrayList<String> extractAvatarsUrls(List<Avatar> avatars) {
			ArrayList<String> urls = new ArrayList<>();
			if (avatars != null) {
				for (Avatar avatar : avatars) {
					urls.add(avatar.getUrl());
				}
			}
			return urls;
		}

		private void downloadAvatar(Avatar currentAvatar, final SmartAppCompatImageView avatar) {
			Glide
					.with(avatar.getContext())
					.asBitmap()
					.load((currentAvatar == null || TextUtils.isEmpty(currentAvatar.getUrl())) ? null : currentAvatar.getUrl())
					.apply(new RequestOptions()
					.centerCrop()
					.placeholder(R.drawable.ic_placeholder_profile))
					.into(new BitmapImageViewTarget(avatar) {
						@Override
						protected void setResource(Bitmap resource) {
							// Each decoded bitmap is wrapped in a rounded drawable with a 20-pixel
							// corner radius before it is shown, replacing the target's default
							// direct bitmap set.
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(avatar.getResources(), resource);
							circularBitmapDrawable.setCornerRadius(20.0f);
							avatar.setImageDrawable(circularBitmapDrawable);
						}
					});
		}
	}
}
