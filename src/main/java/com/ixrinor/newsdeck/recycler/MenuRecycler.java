/*
 * Builds the rows of a menu list: a logo, separators, section labels and entries. Each wrapper
 * pairs one WrapperType ordinal with a layout and creates its attributes. Logo and separator rows
 * carry no data and update nothing. Section and entry attributes remember the identity hash of the
 * last bound object and redraw only when a different instance arrives. An entry with an intent
 * either starts an activity or sends that intent as a local broadcast when tapped.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.MenuItem;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

public abstract class MenuRecycler
{
	public static final class MenuLogoWrapper extends SmartRecyclerViewWrapper<Void>
	{
		public MenuLogoWrapper()
		{
			super(null, WrapperType.MenuLogo.ordinal(), R.layout.item_menu_logo);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Void businessObject)
		{
			return new MenuLogoAttributes(itemView);
		}

		public static final class MenuLogoAttributes extends SmartRecyclerAttributes<Void>
		{
			public MenuLogoAttributes(View itemView)
			{
				super(itemView);
			}

			@Override
			public void update(Activity activity, Void businessObject, boolean isAttached)
			{
			}
		}
	}

	public static final class MenuSeparatorWrapper extends SmartRecyclerViewWrapper<Void>
	{
		public MenuSeparatorWrapper()
		{
			super(null, WrapperType.MenuSeparator.ordinal(), R.layout.item_menu_separator);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Void businessObject)
		{
			return new MenuSeparatorAttributes(itemView);
		}

		public static final class MenuSeparatorAttributes extends SmartRecyclerAttributes<Void>
		{
			public MenuSeparatorAttributes(View itemView)
			{
				super(itemView);
			}

			@Override
			public void update(Activity activity, Void businessObject, boolean isAttached)
			{
			}
		}
	}

	public static final class MenuSectionWrapper extends SmartRecyclerViewWrapper<String>
	{
		public MenuSectionWrapper(String label)
		{
			super(label, WrapperType.MenuSection.ordinal(), R.layout.item_menu_section);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, String businessObject)
		{
			return new MenuSectionAttributes(itemView);
		}

		public static final class MenuSectionAttributes extends SmartRecyclerAttributes<String>
		{
			private final TextView label;

			/**
			 * Identity hash of the last bound label string; -1 before any bind.
			 */
			private int businessObjectIdentifier = -1;

			public MenuSectionAttributes(View itemView)
			{
				super(itemView);
				label = itemView.findViewById(R.id.label);
			}

			@Override
			public void update(Activity activity, String businessObject, boolean isAttached)
			{
				final int businessObjectId = System.identityHashCode(businessObject);
				if (businessObjectIdentifier != businessObjectId)
				{
					label.setText(businessObject);
				}
				businessObjectIdentifier = businessObjectId;
			}
		}
	}

	public static final class MenuItemWrapper extends SmartRecyclerViewWrapper<MenuItem>
	{
		public MenuItemWrapper(MenuItem businessObject)
		{
			super(businessObject, WrapperType.MenuItem.ordinal(), R.layout.item_menu_entry);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, MenuItem businessObject)
		{
			return new MenuItemAttributes(itemView);
		}

		public static final class MenuItemAttributes extends SmartRecyclerAttributes<MenuItem>
		{
			private final TextView label;

			private int businessObjectIdentifier = -1;

			public MenuItemAttributes(View itemView)
			{
				super(itemView);
				label = itemView.findViewById(R.id.label);
			}

			@Override
			public void update(final Activity activity, final MenuItem businessObject, boolean isAttached)
			{
				// Same identity check as the section row: rebinding the same MenuItem instance
				// keeps the current label and listener.
				final int businessObjectId = System.identityHashCode(businessObject);
				if (businessObjectIdentifier != businessObjectId)
				{
					// textAllCaps uppercases with the default locale, e.g. a label Settings shows
					// as SETTINGS; otherwise the label is shown as given.
					label.setText(businessObject.textAllCaps ? businessObject.label.toUpperCase() : businessObject.label);
					if (businessObject.intent != null)
					{
						itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// An item with a keyword, or whose intent has ACTION_VIEW, opens
								// an activity; any other intent goes out as a local broadcast, so
								// only in-app receivers see it. For example, a VIEW intent with no
								// keyword still starts an activity.
								if (businessObject.keyword != null || Intent.ACTION_VIEW.equals(businessObject.intent.getAction()))
								{
									activity.startActivity(businessObject.intent);
								}
								else
								{
									LocalBroadcastManager.getInstance(activity).sendBroadcast(businessObject.intent);
								}
							}
						});
					}
					else
					{
						// Clears any listener a recycled view kept from an earlier item that had
						// an intent, so tapping this row does nothing.
						itemView.setOnClickListener(null);
					}
				}
				businessObjectIdentifier = businessObjectId;
			}
		}
	}
}
