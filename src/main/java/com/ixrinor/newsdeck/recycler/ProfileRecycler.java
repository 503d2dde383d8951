/*
 * Adds an add-avatar row whose button sends an addPhotoAction local broadcast, leaving photo
 * picking to whoever receives it.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.ixrinor.newsdeck.R;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

public abstract class ProfileRecycler
{
	public static final class AddAvatarWrapper extends SmartRecyclerViewWrapper<Void>
	{
		public AddAvatarWrapper()
		{
			super(null, WrapperType.AddAvatar.ordinal(), R.layout.add_avatar_item);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, Void businessObject)
		{
			return new AddAvatarAttributes(itemView);
		}
	}

	public static final class AddAvatarAttributes extends SmartRecyclerAttributes<Void>
	{
		private final ImageButton add;

		private int businessObjectIdentifier = -1;

		public AddAvatarAttributes(View itemView)
		{
			super(itemView);
			add = itemView.findViewById(R.id.add);
		}

		@Override
		public void update(final Activity activity, Void businessObject, boolean isAttached)
		{
			// The business object is always null, and identityHashCode(null) is 0. The first
			// update therefore moves the identifier from -1 to 0, and later updates on this view
			// skip setting the listener again.
			final int businessObjectId = System.identityHashCode(businessObject);
			if (businessObjectIdentifier != businessObjectId)
			{
				add.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// The intent carries no extras; the action name alone identifies the
						// request.
						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("addPhotoAction"));
					}
				});
				businessObjectIdentifier = businessObjectId;
			}
		}
	}
}
