/*
 * Lets Glide's annotation processor generate the app's Glide API with default options.
 */
package com.ixrinor.newsdeck.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class NewsDeckGlideModule extends AppGlideModule {
}
