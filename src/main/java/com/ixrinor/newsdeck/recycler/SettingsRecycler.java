/*
 * Builds settings rows: dividers, headers, plain text, filter entries and notification entries,
 * each wrapper tying a WrapperType ordinal to a layout. Filter entries show a checkbox bound to an
 * item's configFilter and pass changes to ConfigQuery.updateFilter. Notification entries keep
 * their state in the activity's SharedPreferences under a per-tag key, then ask the push sender to
 * refresh its opt-in. Both entry kinds rebind only when a different object instance arrives,
 * detach the old checkbox listener first, and let a tap anywhere on the row toggle the box.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrinor.newsdeck.NewsDeckActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.SettingsItem;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.fragment.SettingsFragment;
import com.smartnsoft.recyclerview.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

public abstract class SettingsRecycler
{
	public static final class SettingsDividerWrapper extends SmartRecyclerViewWrapper<Void>
	{
		public SettingsDividerWrapper()
		{
			super(null, WrapperType.SettingsDivider.ordinal(), R.layout.item_settings_divider);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Void businessObject)
		{
			// There is no business object, so BaseAttributes finds nothing Colorable and leaves
			// the background alone.
			return new BaseRecycler.BaseWrapper.BaseAttributes<>(itemView);
		}
	}

	public static final class SettingsHeaderWrapper extends SmartRecyclerViewWrapper<SettingsItem>
	{
		public SettingsHeaderWrapper(SettingsItem businessObject)
		{
			super(businessObject, WrapperType.SettingsHeader.ordinal(), R.layout.item_settings_header);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, SettingsItem businessObject)
		{
			return new SettingsHeaderAttributes(itemView);
		}

		public static final class SettingsHeaderAttributes extends SmartRecyclerAttributes<SettingsItem>
		{
			private final TextView label;

			private int businessObjectIdentifier = -1;

			public SettingsHeaderAttributes(View itemView)
			{
				super(itemView);
				label = itemView.findViewById(R.id.label);
			}

			@Override
			public void update(Activity activity, SettingsItem businessObject, boolean isAttached)
			{
				final int businessObjectId = System.identityHashCode(businessObject);
				if (businessObjectIdentifier != businessObjectId)
				{
					// The label is set only when a different item instance is bound; the
					// identifier is stored either way.
					label.setText(businessObject.label);
				}
				businessObjectIdentifier = businessObjectId;
			}
		}
	}

	public static final class SettingsEntryWrapper extends SmartRecyclerViewWrapper<SettingsItem>
	{
		public SettingsEntryWrapper(SettingsItem businessObject)
		{
			super(businessObject, WrapperType.SettingsEntry.ordinal(), R.layout.item_settings_entry);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, SettingsItem businessObject)
		{
			return new SettingsEntryAttributes(itemView);
		}

		public static final class SettingsEntryAttributes extends SmartRecyclerAttributes<SettingsItem>
		{
			private final CheckBox checkBox;

			private final TextView label;

			private int businessObjectIdentifier = -1;

			public SettingsEntryAttributes(View itemView)
			{
				super(itemView);
				checkBox = itemView.findViewById(R.id.checkbox);
				label = itemView.findViewById(R.id.label);
			}

			@Override
			public void update(Activity activity, final SettingsItem businessObject, boolean isAttached)
			{
				final int businessObjectId = System.identityHashCode(businessObject);
				if (businessObjectIdentifier != businessObjectId)
				{
					// The box mirrors isExcluded(); an item without a configFilter shows
					// unchecked. The previous item's listener goes first, so that it stores nothing.
					checkBox.setOnCheckedChangeListener(null);
					checkBox.setChecked(businessObject.configFilter != null && businessObject.configFilter.isExcluded());
					// The listener checks configFilter again, because an item without one still
					// gets a working checkbox that simply stores nothing.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
						{
							if (businessObject.configFilter != null)
							{
								ConfigQuery.updateFilter(businessObject.configFilter.getType(), isChecked);
							}
						}
					});

					label.setText(businessObject.label);

					// Tapping anywhere on the row flips the box, so the label is as good a target
					// as the box itself.
					itemView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// setChecked fires the change listener above, so the new state reaches
							// updateFilter there and again in the next step, both times with the
							// same value.
							checkBox.setChecked(!checkBox.isChecked());
							if (businessObject.configFilter != null)
							{
								ConfigQuery.updateFilter(businessObject.configFilter.getType(), checkBox.isChecked());
							}
						}
					});
				}
				businessObjectIdentifier = businessObjectId;
			}
		}
	}

	/**
	 * Unlike the other settings rows, this one extends BaseWrapper, and its attributes inherit the
	 * Colorable background handling.
	 */
	public static final class SettingsTextWrapper extends BaseRecycler.BaseWrapper<String>
	{

		public SettingsTextWrapper(String text)
		{
			super(text, WrapperType.SettingsText.ordinal(), R.layout.item_settings_text);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, String entry)
		{
			return new SettingsTextAttributes(itemView);
		}

		public static final class SettingsTextAttributes extends BaseRecycler.BaseWrapper.BaseAttributes<String>
		{
			private final TextView text;

			public SettingsTextAttributes(View itemView)
			{
				super(itemView);
				text = itemView.findViewById(R.id.text);
			}

			@Override
			public void update(Activity activity, String entry, boolean firstTimeBound)
			{
				// Runs the base background step first; a String is never Colorable, so in practice
				// that step changes nothing.
				super.update(activity, entry, firstTimeBound);
				// findViewById returns null when the layout has no view with id text, and this
				// check keeps update from throwing in that case.
				if (text != null)
				{
					text.setText(entry);
				}
			}
		}
	}

	public static final class NotificationEntryWrapper extends SmartRecyclerViewWrapper<SettingsFragment.NotificationItem>
	{
		public NotificationEntryWrapper(SettingsFragment.NotificationItem businessObject)
		{
			// Reuses the settings entry layout, so it has the same checkbox and label ids, but
			// under its own NotificationSection view type.
			super(businessObject, WrapperType.NotificationSection.ordinal(), R.layout.item_settings_entry);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, SettingsFragment.NotificationItem businessObject)
		{
			return new NotificationEntryAttributes(itemView);
		}

		public static final class NotificationEntryAttributes extends SmartRecyclerAttributes<SettingsFragment.NotificationItem>
		{
			private final CheckBox checkBox;

			private final TextView label;

			private int businessObjectIdentifier = -1;

			public NotificationEntryAttributes(View itemView)
			{
				super(itemView);
				checkBox = itemView.findViewById(R.id.checkbox);
				label = itemView.findViewById(R.id.label);
			}

			@Override
			public void update(Activity activity, final SettingsFragment.NotificationItem businessObject, boolean isAttached)
			{
				final int businessObjectId = System.identityHashCode(businessObject);
				if (businessObjectIdentifier != businessObjectId)
				{
					// The activity must be a NewsDeckActivity; any other activity fails this cast
					// with a ClassCastException.
					final NewsDeckActivity newsDeckActivity = (NewsDeckActivity) activity;
					final SharedPreferences preferences = newsDeckActivity.getPreferences();
					// The key is notifications_ plus the item's tag, with a default of true, so a
					// tag that was never stored shows checked, meaning notifications on.
					boolean enabled = preferences.getBoolean("notifications_" + businessObject.tag, true);
					// The previous tag's listener goes first, so that it writes nothing.
					checkBox.setOnCheckedChangeListener(null);
					checkBox.setChecked(enabled);

					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
						{
							// apply() updates the in-memory preferences at once and writes to disk
							// in the background, so updatePushOptin right after already sees the
							// new value.
							preferences.edit().putBoolean("notifications_" + businessObject.tag, checkBox.isChecked()).apply();
							newsDeckActivity.getAggregate().getPushSender().updatePushOptin();
						}
					});

					label.setText(businessObject.label);

					itemView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// As with filter entries, setChecked triggers the listener, which
							// already saves and refreshes; this handler then saves the same value
							// and refreshes once more.
							checkBox.setChecked(!checkBox.isChecked());
							preferences.edit().putBoolean("notifications_" + businessObject.tag, checkBox.isChecked()).apply();
							newsDeckActivity.getAggregate().getPushSender().updatePushOptin();
						}
					});
				}
				businessObjectIdentifier = businessObjectId;
			}
		}
	}
}
