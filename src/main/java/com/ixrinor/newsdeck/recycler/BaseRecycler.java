/*
 * Shared base types for recycler rows. BaseWrapper hands the library wrapper a business object, a
 * WrapperType ordinal as the view type, and a layout. BaseAttributes paints the row background
 * from a Colorable object. SpacingWrapper is a row with no data that uses those plain attributes,
 * so its update changes nothing.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.view.View;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.Colorable;
import com.smartnsoft.recyclerview.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

public abstract class BaseRecycler
{
	public static abstract class BaseWrapper<T> extends SmartRecyclerViewWrapper<T>
	{
		public BaseWrapper(T businessObject, int type, int layoutId)
		{
			super(businessObject, type, layoutId);
		}

		public static class BaseAttributes<T> extends SmartRecyclerAttributes<T>
		{
			public BaseAttributes(View itemView)
			{
				super(itemView);
			}

			@Override
			public void update(Activity activity, T businessObject, boolean isAttached)
			{
				// Objects that are not Colorable leave the background exactly as it was.
				if (businessObject instanceof Colorable)
				{
					Colorable colorable = (Colorable) businessObject;
					// A color of 0 is a fully transparent color int, so a recycled row drops the
					// tint of the row it showed before.
					if (colorable.getBackgroundColor() != 0)
					{
						itemView.setBackgroundColor(colorable.getBackgroundColor());
					}
					else
					{
						itemView.setBackgroundColor(0);
					}
				}
			}
		}
	}

	public static class SpacingWrapper extends BaseWrapper<Void>
	{
		public SpacingWrapper()
		{
			super(null, WrapperType.Spacing.ordinal(), R.layout.item_spacing);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Void businessObject)
		{
			return new BaseAttributes<>(itemView);
		}
	}
}
