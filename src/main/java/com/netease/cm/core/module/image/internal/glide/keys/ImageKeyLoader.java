/*
 * Glide model loader that turns a KeyGenerator model into the string Glide fetches, by asking the
 * model for a key sized to the requested width and height. The nested factory builds one loader
 * per context and holds nothing to tear down.
 */
package com.netease.cm.core.module.image.internal.glide.keys;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.netease.cm.core.module.image.internal.KeyGenerator;

import java.io.InputStream;

public class ImageKeyLoader extends BaseGlideUrlLoader {

	/**
	 * Glide passes the model untyped here; it must be a KeyGenerator or the cast throws.
	 */
	@Override
	protected String getUrl(Object model, int width, int height) {
		return buildKey((KeyGenerator) model, width, height);
	}

	public ImageKeyLoader(Context context) {
		super(context);
	}

	/**
	 * Subclasses can override this to change how the key is derived from the model and target
	 * size.
	 */
	protected String buildKey(KeyGenerator model, int width, int height) {
		return model.generateKey(width, height);
	}

	public static class ImageKeyLoaderFactory implements ModelLoaderFactory<KeyGenerator, InputStream> {

		@Override
		public ModelLoader<KeyGenerator, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
			return new ImageKeyLoader(context);
		}

		@Override
		public void teardown() {

		}
	}
}
