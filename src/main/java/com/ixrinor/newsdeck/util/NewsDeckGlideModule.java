package com.ixrinor.newsdeck.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty app module, so Glide runs with its default options.
 */
public class NewsDeckGlideModule extends AppGlideModule {
}
