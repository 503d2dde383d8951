/*
 * Binds a submission picture row. The wrapper ties a PicturesWithIndex to the Pictures view type
 * and its layout. The attributes show the bitmap with rounded corners and turn delete and rotate
 * taps into local broadcasts carrying the picture's index. The receiver of those broadcasts, not
 * this row, changes the list.
 */
package com.ixrinor.newsdeck.recycler;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

public final class ImageRecycler
{
	public static final class SubmissionPicturesAttributes extends SmartRecyclerAttributes<PicturesWithIndex>
	{
		private final ImageView picture;

		private final ImageButton delete;

		private final ImageButton rotate;

		/**
		 * Identity hash of the object last bound; -1 marks that nothing has been bound yet.
		 */
		private int businessObjectIdentifier = -1;

		public SubmissionPicturesAttributes(View itemView)
		{
			super(itemView);
			picture = itemView.findViewById(R.id.picture);
			delete = itemView.findViewById(R.id.delete);
			rotate = itemView.findViewById(R.id.rotate);
		}

		@Override
		public void update(Activity activity, final PicturesWithIndex businessObject, boolean isAttached)
		{
			final int businessObjectId = System.identityHashCode(businessObject);
			// Rebinding the same instance skips building the drawable and the listeners; only a
			// different object rebuilds them.
			if (businessObjectIdentifier != businessObjectId)
			{
				RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), businessObject.bitmap);
				// The radius is in pixels, so the corners look smaller on denser screens.
				imageDrawable.setCornerRadius(20.0f);
				picture.setImageDrawable(imageDrawable);
				delete.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// The index goes under the key businessObject, so whatever receives
						// deletePhotoAction (and rotatePhotoAction below) must read that same key.
						Intent intent = new Intent("deletePhotoAction");
						intent.putExtra("businessObject", businessObject.index);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					}
				});
				rotate.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						Intent intent = new Intent("rotatePhotoAction");
						intent.putExtra("businessObject", businessObject.index);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					}
				});
				// Stored only after both listeners are set, so an object counts as bound once its
				// row is complete.
				businessObjectIdentifier = businessObjectId;
			}
		}
	}

	public static final class SubmissionPicturesWrapper extends SmartRecyclerViewWrapper<PicturesWithIndex>
	{
		public SubmissionPicturesWrapper(PicturesWithIndex businessObject)
		{
			super(businessObject, WrapperType.Pictures.ordinal(), R.layout.item_submission_picture);
		}

		@Override
		protected Object extractNewViewAttributes(Activity activity, View itemView, PicturesWithIndex businessObject)
		{
			return new SubmissionPicturesAttributes(itemView);
		}
	}
}
